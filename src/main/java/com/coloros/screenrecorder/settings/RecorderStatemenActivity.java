/*
 * Shows the recording instructions and statement page under a toolbar with an up arrow. The header
 * and an extra paragraph change when the device supports internal audio recording. The closing
 * text gets a clickable privacy link that sends an implicit intent to an external statement page.
 * Any options item, including up, closes the screen.
 */
package com.coloros.screenrecorder.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import color.support.design.widget.ColorAppBarLayout;
import color.support.v7.app.AppCompatActivity;
import color.support.v7.widget.Toolbar;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.DeviceCapabilities;
import com.coloros.screenrecorder.log.AppLog;

public class RecorderStatemenActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.statement_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ColorAppBarLayout appBarLayout = findViewById(R.id.abl);
        final ScrollView scrollView = findViewById(R.id.scroll_view);
        // Posted so it runs after layout, when the app bar has a measured height; read directly in
        // onCreate that height would be 0. The scroll view is padded by that height plus the list
        // top padding, and with clipping off its content still draws under the bar while
        // scrolling.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                int startY = appBarLayout.getMeasuredHeight();
                int paddingTop = getResources().getDimensionPixelOffset(R.dimen.listview_top_padding);
                scrollView.setPadding(0, startY + paddingTop, 0, 0);
                scrollView.setClipToPadding(false);
                scrollView.setNestedScrollingEnabled(true);
            }
        });
        appBarLayout.setBlurView(scrollView);

        String title = getString(R.string.instruction_label);
        setTitle(title);

        // Swaps the header text and makes the second content paragraph visible.
        if (DeviceCapabilities.hasInternalRecordFeature(this)) {
            TextView statementHeadTextView = findViewById(R.id.statement_head);
            statementHeadTextView.setText(R.string.instruction_introduction_sys_audio);
            TextView textView = findViewById(R.id.statement_content_2);
            textView.setVisibility(View.VISIBLE);
        }

        TextView statementTailView = findViewById(R.id.statement_tail);

        String text = getString(R.string.instruction_explanation);
        String linkText = getString(R.string.statement_page_privacy_link);
        SpannableString statementTail = null;
        // When the explanation already contains the link text, the span goes on its last
        // linkText.length() characters; otherwise the link text is appended and spanned. Both
        // spans stop one character short: with a 30-character explanation and a 6-character link,
        // the first case spans 24 to 29 and the second spans 30 to 35.
        if (text.contains(linkText)) {
            statementTail = new SpannableString(text);
            statementTail.setSpan(new PrivacyLinkSpan(), text.length() - linkText.length(),
                    text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            statementTail = new SpannableString(text + linkText);
            statementTail.setSpan(new PrivacyLinkSpan(), text.length(),
                    text.length() + linkText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (statementTailView != null) {
            statementTailView.setText(statementTail);
            // The transparent highlight hides the tap flash, and LinkMovementMethod is what routes
            // taps to the span's onClick.
            statementTailView.setHighlightColor(getColor(android.R.color.transparent));
            statementTailView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item finishes the activity, not only home.
        finish();
        return super.onOptionsItemSelected(item);
    }

    final class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public final void onClick(View view) {
            // If no activity answers the action, the start failure is caught and only logged.
            try {
                Intent statementIntent = new Intent("com.coloros.bootreg.activity.statementpage");
                statementIntent.putExtra("statement_intent_flag", 2);
                RecorderStatemenActivity.this.startActivity(statementIntent);
            } catch (Exception e) {
                AppLog.error("start privacy activity failed");
            }
        }

        @Override
        public final void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            tp.setUnderlineText(false);
            tp.setColor(getColor(R.color.span_click_text_color));
        }
    }
}
