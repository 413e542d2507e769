/*
 * Holds one eagerly created shared factory, and each getVideoFrameRateFilter call builds a new
 * VideoFrameRateFilter bound to the given Context.
 */
package com.coloros.screenrecorder.backup.filter;

import android.content.Context;

/**
 * 数据过滤工厂方法
 */

public class DataFilterFactory {
    private static DataFilterFactory instance = new DataFilterFactory();

    private DataFilterFactory() {
    }

    public static DataFilterFactory getInstance() {
        return instance;
    }

    /**
     * 生产视频帧率的变化类
     */
    public DataFilter getVideoFrameRateFilter(Context context) {
        return new VideoFrameRateFilter(context);
    }
}
