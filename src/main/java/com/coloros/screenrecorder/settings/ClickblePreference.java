/*
 * Preference whose summary text can carry tappable links. On every bind it routes the summary's
 * touches through LinkMovementMethod, which fires ClickableSpan clicks. It also adds a touch
 * listener that shows a pressed state when a press lands inside the summary's current selection
 * and clears it on release or cancel.
 */
package com.coloros.screenrecorder.settings;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvofen.support.preference.ColorPreference;

/**
 * A custom preference class, which provide the ability to make TextView clickable of preference
 */

public class ClickblePreference extends ColorPreference {
    public ClickblePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClickblePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickblePreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Layouts without a summary view get nothing added.
        final TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null) {
            // A transparent highlight keeps a tapped link from getting a coloured selection
            // background.
            summary.setHighlightColor(getContext().getResources().
                    getColor(android.R.color.transparent));
            // LinkMovementMethod lets taps on ClickableSpans in the summary run their click
            // handlers.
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
                    // Strict bounds: with a selection of 10..15, a touch at offset 12 is in range
                    // but offsets 10 and 15 are not; an empty selection never is.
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
                            summary.setPressed(false);
                            // Release and cancel always clear the pressed state, whatever the
                            // range, with a redraw posted 70 ms later.
                            summary.postInvalidateDelayed(70);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event to the TextView and its movement method, so
                    // link clicks still fire; the listener only adds the pressed look.
                    return false;
                }
            });
        }
    }

}
