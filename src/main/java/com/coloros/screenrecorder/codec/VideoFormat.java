package com.coloros.screenrecorder.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * What the video track is encoded as. The service picks size, bitrate and codec; the frame rate
 * and key frame spacing are fixed here because the settings of this version do not offer them.
 */
public final class VideoFormat {
    /** Upper rate asked of the encoder; the screen delivers frames only when its content changes. */
    private static final int FRAME_RATE = 30;
    /** One key frame a second keeps seeking in the finished file quick. */
    private static final int I_FRAME_INTERVAL = 1;

    final int width;
    final int height;
    final int bitrate;
    final String mime;
    final MediaCodecInfo.CodecProfileLevel profileLevel;

    /**
     * profileLevel may be null: the encoder then uses its own default profile.
     */
    public VideoFormat(int width, int height, int bitrate, String mime, MediaCodecInfo.CodecProfileLevel profileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.mime = mime;
        this.profileLevel = profileLevel;
    }

    /**
     * The encoder format for a frame of the given size. The size is passed in because the recorder
     * may turn the frame to landscape.
     */
    MediaFormat toMediaFormat(int frameWidth, int frameHeight) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, frameWidth, frameHeight);
        // Frames come from a surface the virtual display draws into, not from byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        // A still screen sends no new frames; repeating the last one keeps the video as long as
        // the recording.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / FRAME_RATE);
        if (profileLevel != null) {
            format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
        }
        return format;
    }
}
