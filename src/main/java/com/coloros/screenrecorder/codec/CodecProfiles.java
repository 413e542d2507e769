package com.coloros.screenrecorder.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

/**
 * Picks the AVC profile for the recording from what the device's encoder reports, so the encoder
 * is never asked for a profile it lacks.
 */
public final class CodecProfiles {
    /** Best compression first; Baseline is what every AVC encoder has. */
    private static final int[] PREFERRED_PROFILES = {
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
            MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline};

    private CodecProfiles() {
    }

    /**
     * The first preferred profile of the first AVC encoder (the one MediaCodec.createEncoderByType
     * picks), with the highest level reported for it; null when there is no such encoder or none
     * of these profiles, so the encoder keeps its default.
     */
    public static MediaCodecInfo.CodecProfileLevel getDefaultProfileLevel() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    continue;
                }
                MediaCodecInfo.CodecProfileLevel[] levels = info.getCapabilitiesForType(type).profileLevels;
                for (int profile : PREFERRED_PROFILES) {
                    MediaCodecInfo.CodecProfileLevel best = null;
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        if (level.profile == profile && (best == null || level.level > best.level)) {
                            best = level;
                        }
                    }
                    if (best != null) {
                        return best;
                    }
                }
                return null;
            }
        }
        return null;
    }
}
