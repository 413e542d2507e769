/*
 * Exercises the support helpers under Robolectric, one test per area: the cubic Bezier
 * interpolator and its clamp latch, file-size text in two locales, font-size capping and fake
 * bold, drawable tinting and theme lookups, and the collapse animation. Two checks start
 * MainActivity to see a helper's effect inside a real dialog.
 */
package com.calvofen.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvofen.support.animator.BezierInterpolator;
import com.calvofen.support.util.DrawableUtils;
import com.calvofen.support.util.FileSizeFormatter;
import com.calvofen.support.util.FontUtils;
import com.calvofen.support.util.ThemeUtils;
import com.calvofen.support.widget.CollapseAnimation;
import com.coloros.screenrecorder.MainActivity;
import com.coloros.screenrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SupportLibraryTest {
    /**
     * The Robolectric application, used as the base context for the formatters and views built
     * below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bezierCurveFromStartToEndAndClampLatch() {
        // Control points (0.25, 0.1) and (0.25, 1) with clamping off. The curve runs from (0,0) to
        // (1,1), so the ends give 0 and 1, and the middle lies well past half at 0.8024.
        BezierInterpolator ease = new BezierInterpolator(0.25, 0.1, 0.25, 1, false);
        assertEquals(0f, ease.getInterpolation(0f), 1e-3f);
        assertEquals(0.8024f, ease.getInterpolation(0.5f), 1e-3f);
        assertEquals(1f, ease.getInterpolation(1f), 1e-3f);

        // This curve overshoots 1 in the middle: unclamped it shows, clamped it is held at 1.
        assertEquals(1.0602f, new BezierInterpolator(0.3, 0, 0.2, 1.6, false).getInterpolation(0.5f), 1e-3f);
        // Same overshooting curve with clamping on. x = 0.3 is still below the overshoot, so it
        // gives the plain curve value 0.6878.
        BezierInterpolator clamped = new BezierInterpolator(0.3, 0, 0.2, 1.6, true);
        assertEquals(0.6878f, clamped.getInterpolation(0.3f), 1e-3f);
        assertEquals(1f, clamped.getInterpolation(0.5f), 0f);
        // Latched: an earlier x still gives 1 until x comes back to the start.
        assertEquals(1f, clamped.getInterpolation(0.3f), 0f);
        // Once x is back at 0 the held value is dropped, so the next call at 0.3 reads the curve
        // again and gives 0.6878.
        assertEquals(0f, clamped.getInterpolation(0f), 1e-3f);
        assertEquals(0.6878f, clamped.getInterpolation(0.3f), 1e-3f);
    }

    /**
     * The configuration differs from the app's only in locale, so digits and the decimal separator
     * follow that locale.
     */
    private FileSizeFormatter formatter(Locale locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new FileSizeFormatter(context.createConfigurationContext(config));
    }

    @Test
    public void fileSizesInUnitsForTwoLocalesAndRejectedInput() {
        // Units step by 1024: kb is 1024, mb is 1,048,576, gb is 2^30, tb is 2^40 and pb is 2^50
        // bytes.
        long kb = 1024, mb = kb * kb, gb = mb * kb, tb = gb * kb, pb = tb * kb;
        FileSizeFormatter us = formatter(Locale.US);
        // 999 stays in bytes. 1000 already moves to KB even though 1000 / 1024 is about 0.98, and
        // here it prints as a whole 1 KB.
        assertEquals("0 B", us.formatFileSize(0));
        assertEquals("999 B", us.formatFileSize(999));
        assertEquals("1 KB", us.formatFileSize(1000));
        // 999.5 KB rounds to 1000 KB, which is shown in the next unit.
        assertEquals("1.0 MB", us.formatFileSize(1023500));
        assertEquals("1.5 MB", us.formatFileSize(mb * 3 / 2));
        // mb * 1000 is 1000 / 1024 = 0.977 GB, printed with two decimals as 0.98. As with bytes
        // and KB, a count of 1000 or more moves to the next unit.
        assertEquals("0.98 GB", us.formatFileSize(mb * 1000));
        assertEquals("1.50 GB", us.formatFileSize(gb * 3 / 2));
        // tb * 25 / 2 is exactly 12.5 TB.
        assertEquals("12.5 TB", us.formatFileSize(tb * 25 / 2));
        // pb * 500 stays in PB and prints as a whole 500.
        assertEquals("500 PB", us.formatFileSize(pb * 500));

        FileSizeFormatter german = formatter(Locale.GERMANY);
        // The German locale swaps the decimal point for a comma but keeps each unit's number of
        // decimals.
        assertEquals("1,5 MB", german.formatFileSize(mb * 3 / 2));
        assertEquals("0,98 GB", german.formatFileSize(mb * 1000));
        assertEquals("1,50 GB", german.formatFileSize(gb * 3 / 2));

        // pb * 1000 is about 1.13e18, below Long.MAX_VALUE (about 9.22e18). So the refusal of 1000
        // PB comes from the formatter, not from overflow, just as -1 is refused.
        for (long bad : new long[] {-1, pb * 1000}) {
            // An accepted value reaches fail. A refused one lands in the empty catch, and the loop
            // goes on to the next value.
            try {
                us.formatFileSize(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void fontSizeFollowsScaleUpToCapAndBoldIsFaked() {
        // Below level 2 the size stays as the system scaled it.
        assertEquals(30f, FontUtils.scaleFontSize(30f, 1.5f, 1), 0f);
        // Within a level's cap the size follows the font scale.
        assertEquals(20f, FontUtils.scaleFontSize(20f, 1f, 5), 1e-3f);
        // 24 is 20 at scale 1.2, and it comes back unchanged, so level 5 lets a scale of 1.2
        // through.
        assertEquals(24f, FontUtils.scaleFontSize(24f, 1.2f, 5), 1e-3f);
        // Beyond the cap it stops growing; levels past the last one act as the last one.
        float capped = FontUtils.scaleFontSize(40f, 2f, 5);
        assertTrue(capped > 24f && capped < 40f);
        assertEquals(capped, FontUtils.scaleFontSize(60f, 3f, 5), 1e-3f);
        // Level 6 has a higher cap. Level 9 gives the same as level 6, so 6 is the last level with
        // its own cap.
        assertTrue(FontUtils.scaleFontSize(60f, 3f, 6) > capped);
        assertEquals(FontUtils.scaleFontSize(60f, 3f, 6), FontUtils.scaleFontSize(60f, 3f, 9), 0f);

        // The privacy statement (shown in a listed region) caps its text the same way.
        RuntimeEnvironment.setFontScale(2f);
        // The font scale and the region property are set before setup, which creates, starts and
        // resumes MainActivity, so the statement dialog is built under them.
        ShadowSystemProperties.override("ro.oppo.regionmark", "IN");
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        float size = ((TextView) dialog.findViewById(R.id.color_security_alertdialog_statement)).getTextSize();
        // The assertion puts the text below the system's TD05 size at scale 2 and above half of
        // it, which is the unscaled size when TD05 scales with the font.
        int systemSize = context.getResources().getDimensionPixelSize(R.dimen.TD05);
        assertTrue(size > systemSize / 2f && size < systemSize);

        // The host's version code is below 12, so bold is faked on the paint (recorded here: the
        // host's paint does not keep that flag).
        boolean[] fake = {false};
        // This anonymous TextPaint records the last setFakeBoldText argument in fake[0]; the
        // one-element array lets the inner class write to it.
        TextPaint paint = new TextPaint() {
            @Override
            public void setFakeBoldText(boolean bold) {
                fake[0] = bold;
            }
        };
        // setPaintBold(true) and then setPaintBold(false) must each reach setFakeBoldText, so
        // fake[0] tracks the latest call.
        FontUtils.setPaintBold(paint, true);
        assertTrue(fake[0]);
        FontUtils.setPaintBold(paint, false);
        assertFalse(fake[0]);
        // A TextView whose getPaint returns the recording paint, so a bold change made through the
        // view shows up in fake[0].
        TextView view = new TextView(context) {
            @Override
            public TextPaint getPaint() {
                return paint;
            }
        };
        // The previous call left fake[0] false, so true here can only come from setTextViewBold.
        FontUtils.setTextViewBold(view, true);
        assertTrue(fake[0]);
    }

    @Test
    public void tintThemeAndCollapse() {
        // Tinting mutates first, so a drawable sharing the state stays untinted.
        ColorDrawable blue = new ColorDrawable(0xFF0000FF);
        // sibling is made from blue's constant state before tinting, so it is the drawable that
        // would pick up any tint left in the shared state.
        Drawable sibling = blue.getConstantState().newDrawable();
        ColorStateList pressedRed = new ColorStateList(new int[][] {{android.R.attr.state_pressed}, {}},
                new int[] {0xFFFF0000, 0xFF0000FF});
        Drawable tinted = DrawableUtils.tintDrawable(blue, pressedRed);
        // A tint list with a pressed state makes the tinted drawable stateful, while sibling stays
        // not stateful.
        assertTrue(tinted.isStateful());
        assertFalse(sibling.isStateful());
        // ColorDrawable reports TRANSLUCENT once a tint filter is set. The TRANSLUCENT result
        // shows this plain colour tint took effect, and sibling staying OPAQUE shows it did not
        // spread.
        Drawable green = DrawableUtils.tintDrawable(new ColorDrawable(0xFF0000FF), 0xFF00FF00);
        assertEquals(PixelFormat.TRANSLUCENT, green.getOpacity());
        assertEquals(PixelFormat.OPAQUE, sibling.getOpacity());

        // The app theme leaves the flag unset; a reference resolves to the resource it names.
        assertFalse(ThemeUtils.isOppoTheme(context));
        // A null context gives false rather than throwing.
        assertFalse(ThemeUtils.isOppoTheme(null));
        assertEquals(color.support.v7.appcompat.R.color.material_grey_900,
                ThemeUtils.resolveResourceId(context, color.support.v7.appcompat.R.color.primary_material_dark));

        // The view gets a parent, 100 by 100 layout params and an exact 100 px measure, so the
        // collapse starts from a known height of 100.
        FrameLayout parent = new FrameLayout(context);
        View view = new View(context);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // finished[0] records the onCollapseFinished callback; the array lets the anonymous
        // subclass set it.
        boolean[] finished = {false};
        CollapseAnimation collapse = new CollapseAnimation(view) {
            @Override
            public void onCollapseFinished() {
                finished[0] = true;
            }
        };
        Transformation t = new Transformation();
        // Frames at 100 and 200 ms after a start at 0. The asserts hold only if the duration is
        // over 100 ms (mid-way at the first frame) and at most 200 ms (done at the second).
        collapse.setStartTime(0);
        collapse.getTransformation(100, t);
        int height = view.getLayoutParams().height;
        assertTrue(height > 0 && height < 100);
        assertFalse(finished[0]);
        collapse.getTransformation(200, t);
        // At the end the view is GONE, and the callback has already run.
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(finished[0]);
    }
}
