/*
 * Base for the settings preference screens: it sets the shared layout with a toolbar and up arrow,
 * and makes the status bar transparent with layout drawn behind it. After the first layout it pads
 * the preference list below the app bar. OppoRecorderSettings calls super.onCreate first and then
 * replaces these system UI flags.
 */
package com.coloros.screenrecorder.settings;

import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.app.AppCompatPreferenceActivity;
import color.support.v7.widget.Toolbar;

import com.coloros.screenrecorder.R;

public class SettingBaseActivity extends AppCompatPreferenceActivity {
    /**
     * Set in onCreate, so subclasses can use it only after super.onCreate returns.
     */
    protected ContentResolver contentResolver;

    private ColorAppBarLayout appBarLayout;
    private View spacerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentResolver = getContentResolver();

        setContentView(R.layout.recorder_settings_layout);

        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Window win = getWindow();
        if (win != null) {
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.setStatusBarColor(Color.TRANSPARENT);
        }

        appBarLayout = findViewById(R.id.abl);
        // Runs after layout so the app bar's measured height is known. Example: a 150 px bar and
        // 12 px list padding give 162 px of top padding. With clipping off, rows still draw
        // beneath the bar as the list scrolls.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int listViewTopPadding = getResources().getDimensionPixelOffset(R.dimen.listview_top_padding)
                        + appBarLayout.getMeasuredHeight();
                spacerView = new View(SettingBaseActivity.this);
                spacerView.setVisibility(View.INVISIBLE);
                spacerView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, listViewTopPadding));
                getListView().setPadding(0, listViewTopPadding, 0, 0);
                getListView().setClipToPadding(false);
                getListView().smoothScrollByOffset(-listViewTopPadding);
                getListView().setNestedScrollingEnabled(true);
            }
        });

        appBarLayout.setBlurView(getListView());
    }
}
