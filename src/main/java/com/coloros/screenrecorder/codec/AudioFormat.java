package com.coloros.screenrecorder.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * What the audio track is encoded as. Only the codec is chosen by the service; the capture values
 * are those every device must support (44.1 kHz mono 16-bit PCM).
 */
public final class AudioFormat {
    static final int SAMPLE_RATE = 44100;
    static final int CHANNEL_COUNT = 1;
    private static final int BIT_RATE = 96000;

    final String mime;

    public AudioFormat(String mime) {
        this.mime = mime;
    }

    MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mime, SAMPLE_RATE, CHANNEL_COUNT);
        // AAC LC is what MP4 players expect; other codecs ignore the key.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }
}
