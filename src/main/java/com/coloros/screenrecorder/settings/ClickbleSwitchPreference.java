/*
 * Switch preference with the same link handling as ClickblePreference. On each bind the summary
 * gets LinkMovementMethod so ClickableSpans respond to taps, plus a touch listener that shows a
 * pressed state while a press lands inside the current selection. The switch behaviour itself is
 * inherited unchanged.
 */
package com.coloros.screenrecorder.settings;

import android.content.Context;
import android.preference.ColorSwitchPreference;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A custom preference class, which provide the ability to make TextView clickable of
 *  switch preference
 */

public class ClickbleSwitchPreference extends ColorSwitchPreference {

    public ClickbleSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ClickbleSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Nothing is wired when the bound layout has no summary view.
        final TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            // Transparent highlight so a tapped link shows no selection background colour.
            summary.setHighlightColor(getContext().getResources().
                    getColor(android.R.color.transparent));
            // Routes touches on the summary to ClickableSpan handlers in its text.
            summary.setMovementMethod(LinkMovementMethod.getInstance());
            summary.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    final int startSelection = summary.getSelectionStart();
                    final int endSelection = summary.getSelectionEnd();
                    final float x = event.getX();
                    final float y = event.getY();
                    final int index = summary.getOffsetForPosition(x, y);
                    // Offsets must lie strictly inside a non-empty selection: for 4..9, offset 5
                    // counts and offset 9 does not.
                    final boolean inRange = (startSelection != endSelection)
                            && (index > startSelection) && (index < endSelection);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (inRange) {
                                summary.setPressed(true);
                                summary.invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Pressed state is cleared on every release or cancel, and a redraw is
                            // posted 70 ms later.
                            summary.setPressed(false);
                            summary.postInvalidateDelayed(70);
                            break;
                        default:
                            break;
                    }
                    // False lets the TextView keep handling the touch, so the movement method
                    // still delivers link clicks.
                    return false;
                }
            });
        }

    }
}
