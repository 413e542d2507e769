/*
 * Restores the screen recorder's settings from the XML file written by ScreenRecorderBackupPlugin,
 * driven by the host restore engine's lifecycle callbacks. onPrepare builds the file path under
 * the restore root, onRestore parses the file with a pull parser unless a cancel has already
 * arrived, and onDestroy reports a result chosen by the cancel flag. During parsing, touch,
 * camera, audio, frame-rate and encoding values are written to RecorderSettings as each element is
 * read. Resolution values are only collected into a ScreenRecorderBackupBean and a custom flag.
 * After the document ends, resolutionDataMove converts them using the backup's version and the
 * current device's scheme.
 */
package com.coloros.screenrecorder.backup;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.coloros.screenrecorder.backup.filter.DataFilterFactory;
import com.coloros.screenrecorder.util.AppContext;
import com.coloros.screenrecorder.util.AudioSupportChecker;
import com.coloros.screenrecorder.util.Log;
import com.coloros.screenrecorder.settings.options.FrameRateOptions;
import com.coloros.screenrecorder.settings.base.FrameRateSettings;
import com.coloros.screenrecorder.settings.RecorderSettings;
import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScreenRecorderRestorePlugin extends RestorePlugin {
    private static final String TAG = "SecurityGuardRestorePlugin";
    /**
     * Set by onCancel and never cleared; it is checked only at the start of onRestore, so a cancel
     * that arrives during parsing does not stop the parse.
     */
    private boolean mReCancel = false;

    /**
     * Stays null until onPrepare runs.
     */
    private String mRestoreFilePath;
    private RecorderSettings settingDataManager;

    private Context mContext;

    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler, BREngineConfig engineConfig) {
        this.mContext = context;
        settingDataManager = RecorderSettings.getInstance(context.getApplicationContext());
        super.onCreate(context, pluginHandler, engineConfig);
    }


    @Override
    public Bundle onPreview(Bundle data) {
        Bundle result = new Bundle();
        // Only the item count is reported; unlike the backup side, no preview size is given.
        result.putInt("max_count", 1);
        return result;
    }

    @Override
    public Bundle onPrepare(Bundle data) {
        Log.debug(TAG, " restore onPrepare");
        // Must match the relative path the backup plugin writes, here placed under the restore
        // root instead of the backup root.
        mRestoreFilePath = getBREngineConfig().getRestoreRootPath() + File.separator
                + "Setting" + File.separator
                + "ScreenRecorder" + File.separator + "screenRecorder.xml";
        Log.debug(TAG, " restore restoreFilePath=" + mRestoreFilePath);

        Bundle result = new Bundle();
        result.putInt("max_count", 1);
        return result;
    }

    @Override
    public void onRestore(Bundle data) {
        Log.debug(TAG, " restore onRestore mReCancel=" + mReCancel);
        // Progress below is reported as complete even when parsing was skipped because of a
        // cancel.
        if (!mReCancel) {
            //开始解析
            startXmlParser();
        }
        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putCompletedCount(result, 1);
        getPluginHandler().updateProgress(result);
    }


    @Override
    public void onPause(Bundle data) {
    }

    @Override
    public void onCancel(Bundle data) {
        Log.debug(TAG, "restore onCancel");
        mReCancel = true;
    }

    @Override
    public void onContinue(Bundle data) {

    }

    @Override
    public Bundle onDestroy(Bundle data) {
        Log.debug(TAG, " restore onDestroy");
        // 取消时结果为3，否则为1
        Bundle result = new Bundle();
        // The result reflects only whether onCancel was called; a missing or unparsable file still
        // yields the non-cancel code, because startXmlParser only logs its errors.
        ProgressHelper.putBRResult(result, mReCancel ? 3 : 1);
        ProgressHelper.putMaxCount(result, 1);
        ProgressHelper.putCompletedCount(result, 1);
        return result;
    }

    // 按备份版本和当前设备的分辨率档位，换算恢复后的分辨率和码率档位
    private void resolutionDataMove(int versionId, boolean flagCustomRes, ScreenRecorderBackupBean backupBean) {
        // The branch is chosen by the custom flag read from the file; versionId is 0 when the file
        // had no version_id element, and that value takes the non-version-2 paths.
        if (!flagCustomRes) {
            // A version-2 plain level is kept on a new-scheme device and lowered by one on an
            // old-scheme one: 2 becomes 1, 1 becomes 0, and 0 would become -1, so it falls back to
            // 1.
            if (versionId == 2) {
                if (AudioSupportChecker.isNewResolutionScheme(AppContext.getContext())) {
                    settingDataManager.setResolutionLevel(backupBean.getVideoResolutionState());
                } else {
                    settingDataManager.setResolutionLevel(backupBean.getVideoResolutionState() - 1 >= 0 ? backupBean.getVideoResolutionState() - 1 : 1);
                }
            } else {
                // Any other version keeps its plain level on an old-scheme device and raises it by
                // one on a new-scheme one: 0 becomes 1, 1 becomes 2, and 2 would become 3, so it
                // falls back to 1.
                if (AudioSupportChecker.isNewResolutionScheme(AppContext.getContext())) {
                    settingDataManager.setResolutionLevel(backupBean.getVideoResolutionState() + 1 <= 2 ? backupBean.getVideoResolutionState() + 1 : 1);
                } else {
                    settingDataManager.setResolutionLevel(backupBean.getVideoResolutionState());
                }
            }
        } else {
            // A custom setting always restores as level 3, but the custom levels are shifted only
            // for versions 1 and 2; any other version leaves the current custom levels unchanged.
            settingDataManager.setResolutionLevel(3);
            if (versionId == 2) {
                if (AudioSupportChecker.isNewResolutionScheme(AppContext.getContext())) {
                    settingDataManager.setCustomResolutionLevel(backupBean.getVideoCustomResolutionState());
                    settingDataManager.setCustomBitRateLevel(backupBean.getVideoCustomBitRateState());
                } else {
                    // Version-2 custom values on an old-scheme device move up by one: resolution 0
                    // becomes 1, 1 becomes 2, and 2 falls back to 1; bit rate 3 becomes 4, and 4
                    // falls back to 2.
                    settingDataManager.setCustomResolutionLevel(backupBean.getVideoCustomResolutionState() + 1 > 2 ? 1 : backupBean.getVideoCustomResolutionState() + 1);
                    settingDataManager.setCustomBitRateLevel(backupBean.getVideoCustomBitRateState() + 1 <= 4 ? backupBean.getVideoCustomBitRateState() + 1 : 2);
                }
            } else if (versionId == 1) {
                if (AudioSupportChecker.isNewResolutionScheme(AppContext.getContext())) {
                    // Version-1 custom values on a new-scheme device move down by one: resolution
                    // 1 becomes 0, and 0 falls back to 1; bit rate 1 becomes 0, and 0 falls back
                    // to 2.
                    settingDataManager.setCustomResolutionLevel(backupBean.getVideoCustomResolutionState() - 1 < 0 ? 1 : backupBean.getVideoCustomResolutionState() - 1);
                    settingDataManager.setCustomBitRateLevel(backupBean.getVideoCustomBitRateState() - 1 >= 0 ? backupBean.getVideoCustomBitRateState() - 1 : 2);
                } else {
                    settingDataManager.setCustomResolutionLevel(backupBean.getVideoCustomResolutionState());
                    settingDataManager.setCustomBitRateLevel(backupBean.getVideoCustomBitRateState());
                }
            }
        }
    }

    /**
     * 解析xml标签
     */
    private void startXmlParser() {
        // Declared outside the inner try so the finally block can close whichever of the two was
        // opened.
        FileInputStream fis = null;
        XmlPullParser parser = null;

        try {
            try {
                // The descriptor comes from the restore host, which gives none when the backup set
                // holds no file for this app; there is nothing to restore then. A null encoding
                // lets the parser take it from the XML declaration.
                FileDescriptor descriptor = getFileDescriptor(mRestoreFilePath);
                if (descriptor == null) {
                    return;
                }
                fis = new FileInputStream(descriptor);
                // Stays 0 if the file has no version_id element; resolutionDataMove then skips the
                // custom-level shift and treats a plain level as not version 2.
                int versionId = 0;
                //获取实例对象
                parser = Xml.newPullParser();
                parser.setInput(fis, null);
                ScreenRecorderBackupBean backupBean = new ScreenRecorderBackupBean();
                // False unless the file contains the custom flag element with the text true; it
                // decides which resolutionDataMove branch runs.
                boolean showCustomResolutionState = false;
                //开始遍历
                int eventType = parser.getEventType();
                // Only START_TAG and END_TAG events act; text events, including the indentation
                // whitespace, pass through the loop unused.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // The container elements carry no value and are matched only so they
                            // pass without action.
                            if ("screen_recorder".equals(parser.getName())) {

                            } else if ("id".equals(parser.getName())) {

                            } else if ("version_id".equals(parser.getName())) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next() at the bottom of the loop continues after
                                // the element.
                                versionId = Integer.parseInt(parser.nextText());

                            } else if ("recording_settings_record_touches".equals(parser.getName())) {
                                backupBean.setShowTouchPointsState(Integer.parseInt(parser.nextText()));
                                // Only the value 1 enables the setting; 0 or any other number
                                // disables it.
                                settingDataManager.setShowTouchPoints(backupBean.getShowTouchPointsState() == 1);
                            } else if ("recording_settings_enable_camera".equals(parser.getName())) {
                                backupBean.setShowCameraState(Integer.parseInt(parser.nextText()));
                                settingDataManager.setCameraEnabled(backupBean.getShowCameraState() == 1);

                            } else if ("recording_settings_audio_source".equals(parser.getName())) {
                                backupBean.setAudioSourceState(Integer.parseInt(parser.nextText()));
                                settingDataManager.setAudioSource(backupBean.getAudioSourceState());

                            } else if ("recording_settings_resolution_level".equals(parser.getName())) {
                                // Resolution values are held in the bean and not applied yet,
                                // because their mapping needs the version and the custom flag,
                                // which are only all known once the whole file is read.
                                backupBean.setVideoResolutionState(Integer.parseInt(parser.nextText()));

                            } else if ("recording_settings_custom_resolution_flag".equals(parser.getName())) {
                                showCustomResolutionState = Boolean.parseBoolean(parser.nextText());

                            } else if ("recording_settings_custom_resolution_level".equals(parser.getName())) {
                                backupBean.setVideoCustomResolutionState(Integer.parseInt(parser.nextText()));

                            } else if ("recording_settings_custom_bit_rate_level".equals(parser.getName())) {
                                backupBean.setVideoCustomBitRateState(Integer.parseInt(parser.nextText()));

                            } else if ("recording_settings_frame_rate".equals(parser.getName())) {
                                // The stored rate first goes through the device's frame-rate
                                // filter. Then, on devices without a fixed frame rate that report
                                // no supported rates, a filtered rate of 50 or more that is below
                                // the default is raised to the default; e.g. 50 with a default of
                                // 60 becomes 60, while 30 stays 30.
                                int frameRate = DataFilterFactory.getInstance().getVideoFrameRateFilter(mContext).filter(Integer.parseInt(parser.nextText()));
                                if (!AudioSupportChecker.isFixedFrameRateDevice(mContext)) {
                                    FrameRateOptions frameRateOptions = new FrameRateSettings(mContext);
                                    int defaultFrameRateLevel = frameRateOptions.getDefaultFrameRate(1);
                                    if (frameRateOptions.getSupportedFrameRates().size() == 0 && defaultFrameRateLevel > frameRate && frameRate >= 50) {
                                        frameRate = defaultFrameRateLevel;
                                    }
                                }
                                backupBean.setVideoFrameRate(frameRate);
                                settingDataManager.setFrameRate(backupBean.getVideoFrameRate());
                            } else if ("recording_video_encoding".equals(parser.getName())) {
                                backupBean.setVideoEncoding(Integer.parseInt(parser.nextText()));
                                settingDataManager.setVideoEncoding(backupBean.getVideoEncoding());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("id".equals(parser.getName())) {
                                // Logs the collected values when the id container closes; no
                                // setting is applied here.
                                Log.debug(TAG, " restore backupBean.toString=" + backupBean.toString());
                            }
                            break;
                    }
                    //获取下一个事件
                    eventType = parser.next();
                }
                // Reached only when the loop ends at END_DOCUMENT; if parsing throws, this call is
                // skipped, while settings already applied for earlier elements stay in place.
                resolutionDataMove(versionId, showCustomResolutionState, backupBean);
            } catch (XmlPullParserException | IOException e) {
                // XML and I/O errors are only logged, and onRestore still reports completion.
                Log.debug(TAG, " restore  startXmlParser   Xml  e =" + e.getMessage());

            }
        } finally {
            try {
                // A Closeable parser is closed in place of the stream; otherwise the stream is
                // closed directly.
                if (!(parser instanceof Closeable)) {
                    if (fis != null) {
                        fis.close();
                    }
                } else {
                    ((Closeable) parser).close();
                }
            } catch (IOException closeException) {
                Log.debug(TAG, " restore  startXmlParser   fis.close()  e =" + closeException.getMessage());
            }
        }

    }
}
