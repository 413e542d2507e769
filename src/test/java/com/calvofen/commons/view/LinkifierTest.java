/*
 * Checks under Robolectric that Linkifier.addLinks turns a web address, an email address and a
 * phone number into URLSpans, and that with the flag off it removes them. It also checks that
 * LinkedEditText links text set in code and text given as a layout attribute.
 */
package com.calvofen.commons.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkifierTest {
    private static final String TEXT = "See www.example.com, mail bob@example.org or call (650) 555-1234.";

    /** Each link as "covered text=url", in text order. */
    private static List<String> links(Spanned text) {
        // Sorted by span start, so the result does not depend on the order getSpans returns the
        // spans in.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(text::getSpanStart));
        List<String> out = new ArrayList<>();
        for (URLSpan span : spans) {
            out.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + "=" + span.getURL());
        }
        return out;
    }

    @Test
    public void urlsMailAndPhoneNumbersBecomeLinks() {
        List<String> expected = List.of("www.example.com=http://www.example.com",
                "bob@example.org=mailto:bob@example.org", "(650) 555-1234=tel:6505551234");
        Spannable text = new SpannableString(TEXT);
        // The domain inside the address is a URL too, but only the whole address stays linked.
        assertTrue(Linkifier.addLinks(text, true));
        assertEquals(expected, links(text));
        // With the flag off the old links go and none are added.
        assertFalse(Linkifier.addLinks(text, false));
        assertEquals(0, links(text).size());
        // The dashed digit groups here are not taken as a phone number, so nothing is linked and
        // addLinks returns false.
        assertFalse(Linkifier.addLinks(new SpannableString("no links here, 12-34-56"), true));

        // setText on the edit runs the same linking. Without any flag call it yields all three
        // links, so the flag starts out on.
        LinkedEditText edit = new LinkedEditText(RuntimeEnvironment.getApplication());
        edit.setText(TEXT);
        assertEquals(expected, links(edit.getText()));
        // Turning the flag off is followed by a fresh setText, and that new text gets no links.
        edit.setAutoLinkFlag(false);
        edit.setText(TEXT);
        assertEquals(0, links(edit.getText()).size());
        // Text given in the layout is linked too.
        edit = new LinkedEditText(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, TEXT).build());
        assertEquals(expected, links(edit.getText()));
    }
}
