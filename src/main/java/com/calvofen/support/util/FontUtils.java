/*
 * Font helpers for bold text and size limits. Bold is faked on the Paint when
 * VersionUtils.getVersionCode() is below 12 and otherwise set as the sans-serif-medium typeface,
 * for both Paint and TextView; scaleFontSize undoes the system font scale on a size and applies a
 * capped ratio chosen by font level.
 */
package com.calvofen.support.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

public final class FontUtils {

    // 各字体级别对应的文字放大率
    public final static float[] SCALE_RATIOS = { 0.9f, 1f, 1.1f, 1.25f, 1.45f,
            1.65f };

    // 设置 paint 是否粗体：版本低于 12 时使用 setFakeBoldText，否则使用字体方式
    public static void setPaintBold(Paint paint, boolean bold) {
        if (paint != null) {
            if (VersionUtils.getVersionCode() < 12) {
                paint.setFakeBoldText(bold);
            } else {
                // 使用 "sans-serif-medium" 字体来表现粗体
                paint.setTypeface(bold ? Typeface.create("sans-serif-medium",
                        Typeface.NORMAL) : Typeface.DEFAULT);
            }
        }
    }

    // 按字体级别限制字号的放大倍数
    public static float scaleFontSize(float baseDimension, float fontScale,
            int fontLevel) {
        if (fontLevel >= 2) { // 级别小于 2 时不做处理
            // Levels above 6, the length of SCALE_RATIOS, are treated as 6 so the default branch's
            // index stays in bounds.
            if (fontLevel > SCALE_RATIOS.length) {
                fontLevel = SCALE_RATIOS.length;
            }
            // baseDimension is expected to already include fontScale; dividing gives the size at
            // scale 1.
            float unscaledSize = baseDimension / fontScale;
            switch (fontLevel) { // 根据级别分别处理
                // Level 2 allows at most 1.1, and only once fontScale reaches 1.1.
                case 2:
                    if (fontScale < 1.1f) {
                        baseDimension = unscaledSize * 1.0f;
                    } else {
                        baseDimension = unscaledSize * 1.1f;
                    }
                    break;
                // Level 3 steps through 1.0, 1.1 and 1.25 at the 1.1 and 1.45 scale thresholds.
                case 3:
                    if (fontScale < 1.1f) {
                        baseDimension = unscaledSize * 1.0f;
                    } else if (fontScale < 1.45f) {
                        baseDimension = unscaledSize * 1.1f;
                    } else {
                        baseDimension = unscaledSize * 1.25f;
                    }
                    break;
                // Levels 4 to 6 cap the scale at SCALE_RATIOS[level - 1]: with base 30, fontScale
                // 1.5 and level 4, the unscaled 20 is multiplied by 1.25, giving 25.
                default:
                    if (fontScale > SCALE_RATIOS[fontLevel - 1]) {
                        baseDimension = unscaledSize * SCALE_RATIOS[fontLevel - 1];
                    } else {
                        baseDimension = unscaledSize * fontScale;
                    }
                    break;
            }
        }
        return baseDimension;
    }

    /**
     * Set the TextView style is bold or not.
     *
     * @param textView The TextView to be set
     * @param isBold Whether set the style is bold
     */
    public static void setTextViewBold(TextView textView, boolean isBold) {
        if (textView != null) {
            if (VersionUtils.getVersionCode() < 12) {
                textView.getPaint().setFakeBoldText(isBold);
            } else {
                textView.setTypeface(isBold ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT);
            }
        }
    }
}
