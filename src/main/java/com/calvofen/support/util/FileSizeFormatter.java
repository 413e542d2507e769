/*
 * Turns a byte count into a short display string from B up to PB, using 1024-based units but
 * switching unit once a value reaches 1000 of the current one. formatFileSize walks a chain of
 * ranges in a loop: each branch rounds the value to its display precision with formatChinese,
 * converts the rounded number back to bytes, and continues the loop when rounding pushed it into
 * the next range, so the next branch reformats it. formatLocale then builds the visible number
 * from the same rounded value.
 */
package com.calvofen.support.util;

import android.content.Context;

import color.support.v7.appcompat.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FileSizeFormatter {
    private Context mContext;
    private String mMoreTimeText = null;
    private String mMostTimeText = null;
    /**
     * Shown in the next unit for 1000 to 1023 of a unit, where 1000/1024 ≈ 0.977 rounds to 0.98;
     * the constructor replaces this literal with a locale-formatted copy.
     */
    private String mFallbackValue = "0.98";
    /**
     * Binary units; GB is 2^30, which still fits the int arithmetic before widening to long.
     */
    private static final long KB = 1024;
    private static final long MB = 1024 * 1024;
    private static final long GB = 1024 * 1024 * 1024;

    /**
     * 构造函数
     *
     * @param c
     */
    public FileSizeFormatter(Context c) {
        // Kept because formatLocale reads the context's current configuration locale on every
        // call.
        mContext = c;
        mMoreTimeText = mContext.getResources().getString(R.string.more_time_download);
        mMostTimeText = mContext.getResources().getString(R.string.most_time_download);
        mFallbackValue = formatLocale(0.98, "0.00");
    }

    /**
     * Rounds half up and uses Locale.CHINA symbols, a period as decimal separator, with no
     * grouping in these patterns, so the result parses back with Long.valueOf or Double.valueOf
     * whatever the device locale is.
     */
    private static String formatChinese(double value, String pattern) {
        DecimalFormat f = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.CHINA));
        f.setRoundingMode(RoundingMode.HALF_UP);
        return f.format(value);
    }

    /**
     * Builds the text the user sees with the configuration locale's separators and DecimalFormat's
     * default HALF_EVEN rounding; apart from the final PB range it is only given values already
     * rounded by formatChinese.
     */
    private String formatLocale(double value, String pattern) {
        return new DecimalFormat(pattern, new DecimalFormatSymbols(mContext.getResources()
                .getConfiguration().locale)).format(value);
    }

    /**
     * 根据文件的大小返回格式化的字符串
     *
     * @param filesize
     *            文件的大小
     * @return 返回格式化的字符串
     * @throws IllegalArgumentException
     *             如果所传的值小于0或超出范围则抛出异常
     */
    public final String formatFileSize(long filesize) throws IllegalArgumentException {
        // 所传的值小于0或超出范围则抛出异常
        String size = "0";
        /**
         * 判断文件的范围,大于多少B则使用哪个大小值除以多少来格式化文件大小；
         * 四舍五入后落入下一个范围时重新判断
         **/
        while (true) {
            /** 范围在 0 B ~ 1000 B **/
            if (0 <= filesize && filesize < 1000) {
                // Whole bytes: rounding an integer to pattern "0" leaves it unchanged, e.g. 999
                // stays "999 B".
                size = formatChinese(filesize, "0");
                filesize = Long.valueOf(size);
                size = formatLocale(Double.valueOf(size), "0");
                /** 范围在 1000 B ~ 1023 B **/
                if (1000 <= filesize && filesize < 1024)
                    continue;
                /** 范围在 0 B ~ 1000 B **/
                else
                    return size + " B";
            }
            /** 范围在 1000 B ~ 1000 KB **/
            else if (1000 * 1.0 <= filesize && filesize < KB * 1000) {
                // KB as a whole number. Example: 1,023,500 bytes / 1024 = 999.51, rounded to
                // "1000", which is 1,024,000 bytes, inside the MB range, so the loop continues and
                // the MB branch shows 1,024,000 / 1,048,576 = 0.977 as "1.0 MB".
                double ret = filesize / (double) KB;
                size = formatChinese(ret, "0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = Long.valueOf(size) * KB;
                size = formatLocale(Double.valueOf(size), "0");
                /** 范围在 1000 KB ~ 100MB **/
                if (KB * 1000 <= filesize && filesize < 100 * Math.pow(KB, 2))
                    continue;
                /** 范围在 1000 B ~ 1000 KB **/
                else
                    return size + " KB";
            }
            /** 范围在 1000 KB ~ 100MB **/
            else if (KB * 1000 <= filesize && filesize < 100 * Math.pow(KB, 2)) {
                // MB with one decimal. Example: 104,850,000 bytes gives 99.993, rounded to
                // "100.0", i.e. 104,857,600 bytes, which reaches the 100 MB range and is shown as
                // "100 MB".
                double ret = filesize / Math.pow(KB, 2);
                size = formatChinese(ret, "0.0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 2));
                size = formatLocale(Double.valueOf(size), "0.0");
                /** 范围在 100MB ~ 1000MB **/
                if ((100 * Math.pow(KB, 2)) <= filesize && filesize < Math.pow(KB, 2) * 1000)
                    continue;
                /** 范围在 1000 KB ~ 100MB **/
                else
                    return size + " MB";
            }
            /** 范围在 100MB ~ 1000MB **/
            else if (100 * Math.pow(KB, 2) <= filesize && filesize < Math.pow(KB, 2) * 1000) {
                // Whole MB from 100 up to 999; a value rounding to 1000 moves on to the branch
                // below.
                double ret = filesize / Math.pow(KB, 2);
                size = formatChinese(ret, "0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 2));
                size = formatLocale(Double.valueOf(size), "0");
                /** 范围在1000MB ~ 1GB **/
                if (Math.pow(KB, 2) * 1000 <= filesize && filesize < Math.pow(KB, 3))
                    continue;
                /** 范围在 100MB ~ 1000MB **/
                else
                    return size + " MB";

            }
            /** 范围在1000MB ~ 1GB **/
            else if (Math.pow(KB, 2) * 1000 <= filesize && filesize < Math.pow(KB, 3)) {
                // This range is not divided further: a value within 1 MB of 1 GB (above
                // 1,072,693,248 bytes) is formatted as exactly 1 GB, giving "1.00 GB", and
                // anything lower shows the fallback, e.g. "0.98 GB".
                if (filesize > GB - 1 * MB) {
                    return formatFileSize((long) Math.pow(KB, 3));
                }
                /** 范围在 1000MB ~ 1023MB **/
                else
                    return mFallbackValue + " GB";
            }
            /** 范围在1 GB ~ 10 GB **/
            else if (Math.pow(KB, 3) <= filesize && filesize < Math.pow(KB, 3) * 10) {
                // GB with two decimals, e.g. 1,610,612,736 bytes is 1.5 GB and shows "1.50 GB";
                // 9.996 GB rounds to "10.00" and continues to the one-decimal branch, which shows
                // "10.0 GB".
                double ret = filesize / Math.pow(KB, 3);
                size = formatChinese(ret, "0.00");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 3));
                size = formatLocale(Double.valueOf(size), "0.00");
                /** 范围在 10GB ~ 100GB **/
                if (Math.pow(KB, 3) * 10 <= filesize && filesize < Math.pow(KB, 3) * 100)
                    continue;
                /** 范围在 1 GB ~ 10 GB **/
                else
                    return size + " GB";
            }
            /** 范围在 10 GB ~ 100 GB **/
            else if (Math.pow(KB, 3) * 10 <= filesize && filesize < Math.pow(KB, 3) * 100) {
                double ret = filesize / Math.pow(KB, 3);
                size = formatChinese(ret, "0.0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 3));
                size = formatLocale(Double.valueOf(size), "0.0");
                /** 范围在 100 GB ~ 1000 GB **/
                if (Math.pow(KB, 3) * 100 <= filesize && filesize < Math.pow(KB, 3) * 1000)
                    continue;
                /** 范围在 10 GB ~ 100 GB **/
                else
                    return size + " GB";
            }
            /** 范围在 100 GB ~ 1000 GB **/
            else if (Math.pow(KB, 3) * 100 <= filesize && filesize < Math.pow(KB, 3) * 1000) {
                // Whole GB; rounding up to 1000 hands the value to the 1000 GB to 1 TB branch.
                double ret = filesize / Math.pow(KB, 3);
                size = formatChinese(ret, "0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 3));
                size = formatLocale(Double.valueOf(size), "0");
                /** 范围在 1000 GB ~ 1 TB **/
                if (Math.pow(KB, 3) * 1000 <= filesize && filesize < Math.pow(KB, 4))
                    continue;
                /** 范围在 100 GB ~ 1000 GB **/
                else
                    return size + " GB";
            }
            /** 范围在 1000 GB ~ 1 TB **/
            else if (Math.pow(KB, 3) * 1000 <= filesize && filesize < Math.pow(KB, 4)) {
                // Same split as the 1000 MB case one unit up: within 1 GB of 1 TB formats as
                // exactly 1 TB, "1.00 TB", otherwise the fallback with TB.
                if (filesize > Math.pow(KB, 3) * KB - 1 * GB) {
                    return formatFileSize((long) Math.pow(KB, 4));
                }
                /** 范围在 1000 GB ~ 1023 GB **/
                else
                    return mFallbackValue + " TB";
            }
            /** 范围在 1 TB ~ 10 TB **/
            else if (Math.pow(KB, 4) <= filesize && filesize < Math.pow(KB, 4) * 10) {
                // The TB branches repeat the GB steps: two decimals below 10 TB, one below 100 TB,
                // whole numbers below 1000 TB, each re-checked after rounding.
                double ret = filesize / Math.pow(KB, 4);
                size = formatChinese(ret, "0.00");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 4));
                size = formatLocale(Double.valueOf(size), "0.00");
                /** 范围在 10 TB ~ 100 TB **/
                if (Math.pow(KB, 4) * 10 <= filesize && filesize < Math.pow(KB, 4) * 100)
                    continue;
                /** 范围在 1 TB ~ 10 TB **/
                else
                    return size + " TB";
            }
            /** 范围在 10 TB ~ 100 TB **/
            else if (Math.pow(KB, 4) * 10 <= filesize && filesize < Math.pow(KB, 4) * 100) {
                double ret = filesize / Math.pow(KB, 4);
                size = formatChinese(ret, "0.0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 4));
                size = formatLocale(Double.valueOf(size), "0.0");
                /** 范围在 100 TB ~ 1000 TB **/
                if (Math.pow(KB, 4) * 100 <= filesize && filesize < Math.pow(KB, 4) * 1000)
                    continue;
                /** 范围在 10 TB ~ 100 TB **/
                else
                    return size + " TB";
            }
            /** 范围在 100 TB ~ 1000 TB **/
            else if (Math.pow(KB, 4) * 100 <= filesize && filesize < Math.pow(KB, 4) * 1000) {
                double ret = filesize / Math.pow(KB, 4);
                size = formatChinese(ret, "0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 4));
                size = formatLocale(Double.valueOf(size), "0");
                /** 范围在 1000 TB ~ 1 PB **/
                if (Math.pow(KB, 4) * 1000 <= filesize && filesize < Math.pow(KB, 5))
                    continue;
                /** 范围在 100 TB ~ 1000 TB **/
                else
                    return size + " TB";
            }
            /** 范围在 1000 TB ~ 1 PB **/
            else if (Math.pow(KB, 4) * 1000 <= filesize && filesize < Math.pow(KB, 5)) {
                // Above 1 PB minus 1 TB the value is shown as "1.00 PB"; from 1000 TB up to there
                // the fallback is used.
                if (filesize > Math.pow(KB, 4) * KB - Math.pow(KB, 4)) {
                    return formatFileSize((long) Math.pow(KB, 5));
                }
                /** 范围在 1000 TB ~ 1023 TB **/
                else
                    return mFallbackValue + " PB";
            }
            /** 范围在 1 PB ~ 10 PB **/
            else if (Math.pow(KB, 5) <= filesize && filesize < Math.pow(KB, 5) * 10) {
                // PB uses the same two-decimal and one-decimal steps as GB and TB.
                double ret = filesize / Math.pow(KB, 5);
                size = formatChinese(ret, "0.00");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 5));
                size = formatLocale(Double.valueOf(size), "0.00");
                /** 范围在 10 PB ~ 100 PB **/
                if (Math.pow(KB, 5) * 10 <= filesize && filesize < Math.pow(KB, 5) * 100)
                    continue;
                /** 范围在 1 PB ~ 10 PB **/
                else
                    return size + " PB";
            }
            /** 范围在 10 PB ~ 100 PB **/
            else if (Math.pow(KB, 5) * 10 <= filesize && filesize < Math.pow(KB, 5) * 100) {
                double ret = filesize / Math.pow(KB, 5);
                size = formatChinese(ret, "0.0");
                /** 格式化过的值赋予filesize，用于范围检查 **/
                filesize = (long) (Double.valueOf(size) * Math.pow(KB, 5));
                size = formatLocale(Double.valueOf(size), "0.0");
                /** 范围在 100PB ~ 1000 PB **/
                if (Math.pow(KB, 5) * 100 <= filesize && filesize < Math.pow(KB, 5) * 1000)
                    continue;
                /** 范围在 10PB ~ 100 PB **/
                else
                    return size + " PB";
            }
            /** 范围在 100 PB ~ 1000 PB **/
            else if (Math.pow(KB, 5) * 100 <= filesize && filesize < Math.pow(KB, 5) * 1000) {
                // No larger unit exists, so the value is formatted once without a re-check. Values
                // at or above 1000 PB, and negative values, match no branch and reach the throw
                // below.
                return formatLocale(filesize / Math.pow(KB, 5), "0") + " PB";
            }
            /** 以上范围都不符合则抛出异常 **/
            else
                throw new IllegalArgumentException("the value of the incoming is wrong");
        }
    }
}
