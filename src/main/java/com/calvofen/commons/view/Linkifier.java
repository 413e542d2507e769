/*
 * Marks URLs, e-mail addresses and phone numbers in a Spannable with URLSpans. addLinks first
 * strips every existing URLSpan. It then collects candidate LinkSpecs from URL_PATTERN,
 * Patterns.EMAIL_ADDRESS and the phone number library, resolves overlapping candidates, and sets
 * one span per survivor. makeUrl gives each regex match a lowercase scheme prefix, and phone
 * matches become tel: URLs built from the normalised number.
 */
package com.calvofen.commons.view;

import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import com.android.i18n.phonenumbers.PhoneNumberMatch;
import com.android.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Linkifier {
    /**
     * The first entry is the default prefix that makeUrl adds to a match with no recognised
     * scheme, so its position in the array matters.
     */
    private static final String[] recognizedSchemes = new String[] { "http://", "https://",
            "rtsp://", "ftp://" };

    /**
     * Pattern for recognizing a URL in three forms: with an http, https or ftp
     * scheme; without a scheme but starting with www; or a bare domain ending in
     * com, net, cn, me, tw, fr or org. Port and path are optional in the first
     * two forms.
     */
    public static final Pattern URL_PATTERN = Pattern
            .compile("((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|" +
                    "(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|" +
                    "[a-zA-Z0-9-]+?\\.(com|net|cn|me|tw|fr|org)");

    public interface LinkHandler {
    }

    public static final LinkHandler linkHandler = new LinkHandler() {
    };

    /**
     * A candidate link: the target URL and the half-open range [start, end) it covers in the text.
     */
    static final class LinkSpec {
        String url;
        int start;
        int end;
    }

    /**
     * Removes all URL spans from the provided Spannable and, if autoLinkFlag is
     * set, turns URLs, e-mail addresses and phone numbers into clickable links.
     *
     * @param text
     *            Spannable whose text is to be marked-up with links
     * @param autoLinkFlag
     *            Flag to indicate url auto linkify or not.
     *
     * @return True if at least one link is found and applied.
     */
    public static final boolean addLinks(Spannable text, boolean autoLinkFlag) {
        if (text == null) {
            return false;
        }
        // Removal happens even when linking is off, so clearing the flag drops links already
        // present.
        URLSpan[] old = text.getSpans(0, text.length(), URLSpan.class);
        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }
        if (!autoLinkFlag) {
            return false;
        } else {
            boolean hasLinks = false;
            ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
            // Candidates are added in URL, e-mail, phone order; because the later sort is stable,
            // that order decides which one survives when two cover exactly the same range.
            gatherLinks(links, text, URL_PATTERN, recognizedSchemes);
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[] { "mailto:" });
            addPhoneLinks(links, text);

            removeOverlaps(links);
            if (links.size() == 0) {
                hasLinks = false;
            } else {
                for (LinkSpec link : links) {
                    // Exclusive bounds keep text typed at either edge of a link out of its span.
                    text.setSpan(new URLSpan(link.url), link.start, link.end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                hasLinks = true;
            }
            return hasLinks;
        }
    }

    private static final void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern,
            String[] schemes) {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            LinkSpec spec = new LinkSpec();
            // Matcher.end() is exclusive, matching the span end used in setSpan.
            String url = makeUrl(m.group(0), schemes, m);
            spec.url = url;
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
    }

    private static final String makeUrl(String url, String[] prefixes, Matcher m) {
        boolean hasPrefix = false;
        for (int i = 0; i < prefixes.length; i++) {
            if (url.regionMatches(true, 0, prefixes[i], 0, prefixes[i].length())) {
                hasPrefix = true;
                if (!url.regionMatches(false, 0, prefixes[i], 0, prefixes[i].length())) {
                    url = prefixes[i] + url.substring(prefixes[i].length());
                }
                break;
            }
        }
        if (!hasPrefix) {
            url = prefixes[0] + url;
        }
        return url;
    }

    private static final void addPhoneLinks(ArrayList<LinkSpec> links, Spannable s) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The default locale's country is the region for numbers written without a country code;
        // POSSIBLE is the loosest leniency, and Long.MAX_VALUE removes the attempt limit.
        Iterable<PhoneNumberMatch> iterable = phoneUtil.findNumbers(s.toString(), Locale
                .getDefault().getCountry(), PhoneNumberUtil.Leniency.POSSIBLE, Long.MAX_VALUE);
        for (PhoneNumberMatch phoneNumberMatch : iterable) {
            String phoneNumber = phoneNumberMatch.rawString();
            String[] spaceGroups = phoneNumber.split(" ");
            String[] hyphenGroups = phoneNumber.split("-");
            String normalizeNumber = PhoneNumberUtils.normalizeNumber(phoneNumber);
            // Numbers with six or fewer characters after normalisation are skipped, e.g. 12345.
            if (normalizeNumber.length() <= 6) {
                continue;
            }

            // A number whose first space-separated or hyphen-separated group has at most one
            // character is skipped, e.g. 5 12 34 56 78.
            if (spaceGroups != null && spaceGroups.length > 0 && spaceGroups[0].length() <= 1) {
                continue;
            }

            if (hyphenGroups != null && hyphenGroups.length > 0 && hyphenGroups[0].length() <= 1) {
                continue;
            }

            LinkSpec spec = new LinkSpec();

            // The tel: URL uses the normalised number, while the span covers the raw matched text.
            spec.url = "tel:" + normalizeNumber;
            spec.start = phoneNumberMatch.start();
            spec.end = phoneNumberMatch.end();

            links.add(spec);
        }
    }

    private static final void removeOverlaps(ArrayList<LinkSpec> links) {
        // Sorts by start ascending, then by end descending, so the longest of links sharing a
        // start comes first.
        Collections.sort(links, new Comparator<LinkSpec>() {
            public final int compare(LinkSpec a, LinkSpec b) {
                if (a.start < b.start) {
                    return -1;
                }

                if (a.start > b.start) {
                    return 1;
                }

                if (a.end < b.end) {
                    return 1;
                }

                if (a.end > b.end) {
                    return -1;
                }

                return 0;
            }

            public final boolean equals(Object o) {
                return false;
            }
        });

        int len = links.size();
        int i = 0;
        while (i < len - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            int remove = -1;

            // Only adjacent pairs are compared. If b lies inside a, b goes, e.g. a=[0,10) and
            // b=[4,8). Otherwise the shorter one goes, e.g. a=[0,5) and b=[3,12) removes a.
            // Equal-length partial overlaps keep both.
            if ((a.start <= b.start) && (a.end > b.start)) {
                if (b.end <= a.end) {
                    remove = i + 1;
                } else if ((a.end - a.start) > (b.end - b.start)) {
                    remove = i + 1;
                } else if ((a.end - a.start) < (b.end - b.start)) {
                    remove = i;
                }

                if (remove != -1) {
                    links.remove(remove);
                    len--;
                    // The index is not advanced after a removal, so the new neighbour is compared
                    // against the same position.
                    continue;
                }

            }

            i++;
        }
    }
}
