package com.coloros.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.coloros.screenrecorder.device.FloatWindow;
import com.coloros.screenrecorder.device.SdCardFileUtils;
import com.coloros.screenrecorder.device.StorageUtils;
import com.coloros.screenrecorder.interceptor.AbstractInterceptor;
import com.coloros.screenrecorder.interceptor.GuideSettingInterceptor;
import com.coloros.screenrecorder.interceptor.OverlayPermissionInterceptor;
import com.coloros.screenrecorder.interceptor.PermissionStatementInterceptor;
import com.coloros.screenrecorder.interceptor.PrivacyStatementInterceptor;
import com.coloros.screenrecorder.interceptor.RuntimePermissionInterceptor;
import com.coloros.screenrecorder.interceptor.SauUpdateInterceptor;
import com.coloros.screenrecorder.interceptor.SdCardPermissionInterceptor;
import com.coloros.screenrecorder.interceptor.SettingPermissionInterceptor;
import com.coloros.screenrecorder.interceptor.StorageSpaceInterceptor;
import com.coloros.screenrecorder.log.AppLog;

import java.util.ArrayList;

/**
 * The start that the quick-settings tile and "record one more" open. It runs the interceptor chain;
 * the chain's last link asks for screen-capture consent, and consent starts the recorder service.
 * A link that leaves for a system screen comes back through onActivityResult or
 * onRequestPermissionsResult, and the chain then runs again from its start: links already
 * satisfied pass straight on.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_SCREEN_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            runChain();
        }
    }

    private void runChain() {
        new PrivacyStatementInterceptor(new PermissionStatementInterceptor(new RuntimePermissionInterceptor(
                new SettingPermissionInterceptor(new OverlayPermissionInterceptor(new SdCardPermissionInterceptor(
                        new StorageSpaceInterceptor(new SauUpdateInterceptor(new AbstractInterceptor(null) {
                            @Override
                            public boolean intercept(Activity activity) {
                                MediaProjectionManager manager = getSystemService(MediaProjectionManager.class);
                                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
                                return true;
                            }
                        })))))))).intercept(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(getString(RecorderService.permissionResIds.get(permissions[i])));
            }
        }
        // Request code 4 comes from RuntimePermissionInterceptor; a denial ends in the guide dialog,
        // which names the refused permissions by the labels RecorderService shows for them.
        if (requestCode == 4 && !denied.isEmpty()) {
            new GuideSettingInterceptor(denied).intercept(this);
        } else {
            runChain();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                // RecorderService reports the entrance from its own start intent.
                data.putExtra("recorder_entrance", getIntent().getStringExtra("recorder_entrance"));
                FloatWindow.getInstance(getApplicationContext()).startRecorderService(data, resultCode);
            }
            finish();
        } else if (requestCode == 8000 && (resultCode != RESULT_OK || data == null || data.getData() == null)) {
            finish();
        } else {
            // 5 app details, 6 write settings, 7 overlay, 8000 SD card tree: check again from the start.
            if (requestCode == 8000) {
                SdCardFileUtils.saveTreeUri(this, StorageUtils.getExternalSdPath(this), data.getData());
            }
            runChain();
        }
    }
}
