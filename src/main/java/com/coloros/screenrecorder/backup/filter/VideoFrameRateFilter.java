package com.coloros.screenrecorder.backup.filter;

import android.content.Context;

import com.coloros.screenrecorder.util.AudioSupportChecker;

/**
 * 视频帧率过滤,当检查结果为不支持时,
 * 把60帧的帧率替换为0
 */

public class VideoFrameRateFilter implements DataFilter {

    public final int FRAME_RATE_60 = 60;

    private Context mContext;

    public VideoFrameRateFilter(Context context) {
        this.mContext = context;
    }

    @Override
    public int filter(int data) {
        // Only exactly 60 is rewritten, to 0, and only when
        // AudioSupportChecker.isFrameRate60Unsupported returns true; every other value passes
        // through unchanged.
        if (data == FRAME_RATE_60) {
            if (AudioSupportChecker.isFrameRate60Unsupported(mContext)) {
                return 0;
            }
        }
        return data;
    }
}
