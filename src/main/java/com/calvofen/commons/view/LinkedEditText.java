/*
 * An EditText that turns URLs, e-mail addresses and phone numbers in its text into link spans each
 * time the text is set, and that recognises taps on those spans. setText hands the editable buffer
 * to Linkifier.addLinks. onTouchEvent maps a touch point to a character offset and checks for a
 * ClickableSpan there. An ACTION_UP on a span, not ending a long press, stores the span's text in
 * pendingLinkText and classifies it as e-mail, URL or phone, and the event is not passed to
 * EditText. All other events go to the superclass.
 */
package com.calvofen.commons.view;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkedEditText extends EditText {
    /**
     * Matches text of the form display name followed by an address in angle brackets; group 2 is
     * the part inside the brackets, and group 1 is a quoted or unquoted name.
     */
    public static final Pattern NAME_ADDRESS_PATTERN = Pattern
            .compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    public static final class LinkType {
        protected LinkType() {
        }
        public static final int URL = 1;
        public static final int EMAIL = 2;
        public static final int PHONE = 3;

        private static final int[] VALUES = new int[] { URL, EMAIL, PHONE };
    }

    public interface SuperLinkClickListener {
    }

    /**
     * Pattern for identifying phone number.
     */
    public static final Pattern PHONE_PATTERN = Pattern
            .compile("(\\+[0-9]+[\\- \\.]*)?([^0-9\\+][0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])");

    private SuperLinkClickListener superLinkListener;
    private String pendingLinkText = null;
    /**
     * Set by a long click and cleared by the next DOWN or UP that does not finish a link tap, so
     * the release ending a long press is not taken as a link click.
     */
    private boolean suppressClick = false;
    // Kept as "disabled" so that its default, false, already holds when the super constructor
    // sets the initial text.
    private boolean autoLinkDisabled;

    /**
     * True only while the current event completed a link tap; it decides whether the event skips
     * EditText's own handling.
     */
    private boolean linkTouched = false;

    public LinkedEditText(Context context) {
        super(context);
        initLongClickListener();
    }

    public LinkedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLongClickListener();
    }

    public LinkedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLongClickListener();
    }

    /**
     * Returning false leaves the long click unconsumed, so EditText's own long-press behaviour
     * still runs alongside setting the flag.
     */
    private void initLongClickListener() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkedEditText.this.suppressClick = true;
                return false;
            }
        });
    }

    public void setOnSuperLinkClickListener(SuperLinkClickListener listener) {
        superLinkListener = listener;
    }

    /**
     * Takes effect on the next setText, since links are only rebuilt there.
     */
    public void setAutoLinkFlag(boolean autoLinkFlag) {
        autoLinkDisabled = !autoLinkFlag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchState = true;
        Editable editable = this.getText();
        if (!(editable instanceof Spannable)) {
            touchState = super.onTouchEvent(event);
        } else {
            Spannable spannable = (Spannable) editable;
            int action = event.getAction();
            boolean clickEnded = false;
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates: remove padding, then add
                // scroll. For example, x=50 with 16 px of left padding and no scroll gives 34.
                x -= this.getTotalPaddingLeft();
                y -= this.getTotalPaddingTop();

                x += this.getScrollX();
                y += this.getScrollY();

                Layout layout = this.getLayout();
                int line = layout.getLineForVertical(y);
                int start = layout.getOffsetForHorizontal(line, x);
                // getOffsetForHorizontal returns the nearest offset even for points past the text,
                // so without this check a tap in blank space right of or below a line would hit
                // its last character.
                if ((x > layout.getLineRight(line)) || (y > layout.getLineBottom(line))) {
                    // Cannot get link span beyond the whole line area
                    clickEnded = false;
                } else {
                    ClickableSpan[] spans = spannable.getSpans(start, start, ClickableSpan.class);
                    // A DOWN always lands here and clears suppressClick, so a long press that
                    // starts afterwards still sets it before the UP arrives.
                    if (spans.length == 0 || (action != MotionEvent.ACTION_UP)) {
                        // Cannot get expected link span at this offset
                        this.suppressClick = false;
                        clickEnded = false;
                    } else {
                        // When several spans cover the offset, only the first one is used.
                        int linkStart = spannable.getSpanStart(spans[0]);
                        int linkEnd = spannable.getSpanEnd(spans[0]);
                        String linkText = spannable.toString().substring(linkStart, linkEnd);
                        if (linkText.length() != 0 && !this.suppressClick) {
                            this.pendingLinkText = linkText;
                            clickEnded = true;
                        } else {
                            this.suppressClick = false;
                            clickEnded = false;
                        }
                    }
                }
            }
            // When true, the event is not forwarded to EditText, so no cursor move or selection
            // happens, and the method returns true.
            linkTouched = clickEnded;
            if (this.linkTouched) {
                // E-mail is tested first, then URL, and anything matching neither stays PHONE.
                int type = LinkType.PHONE;
                String linkText = this.pendingLinkText;

                {
                    boolean isMatched = false;
                    if (!TextUtils.isEmpty(linkText)) {
                        Matcher matcher = NAME_ADDRESS_PATTERN.matcher(linkText);
                        // For a display-name form, only the bracketed address is checked against
                        // the e-mail pattern.
                        String address = matcher.matches() ? matcher.group(2) : linkText;
                        if (Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                            isMatched = true;
                        }
                    }
                    if (isMatched) {
                        type = LinkType.EMAIL;
                    } else {
                        isMatched = false;
                        if (!TextUtils.isEmpty(linkText) && Linkifier.URL_PATTERN.matcher(linkText).matches()) {
                            isMatched = true;
                        }
                        if (isMatched) {
                            type = LinkType.URL;
                        }
                    }
                }
            } else {
                touchState = super.onTouchEvent(event);
            }
        }
        return touchState;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Runs from the super constructor too, and on every later change, so old link spans are
        // removed and rebuilt for each new text; a null editable makes addLinks return false.
        super.setText(text, type);
        Editable content = getEditableText();
        Linkifier.addLinks(content, !this.autoLinkDisabled);
    }
}
