/*
 * Holds the recorder's user settings for backup and restore as plain int fields with getters and
 * setters. The full constructor sets eight of the nine fields; video encoding can only be set
 * through its setter and otherwise stays 0. toString prints every field for logging.
 */
package com.coloros.screenrecorder.backup;

public class ScreenRecorderBackupBean {

    /**
     * Camera-overlay and touch-point settings are stored as ints like the rest rather than as
     * booleans.
     */
    private int showCameraState;
    private int showTouchPointsState;
    //音频录制类型
    private int audioSourceState;
    //录制横竖屏类型
    private int videoOrientationState;
    //录制的分辨率
    private int videoResolutionState;
    //是否自定义分辨率
    private int videoCustomResolutionState;
    //是否自定义比特率
    private int videoCustomBitRateState;
    //视频录制帧率
    private int videoFrameRate;
    //视频编码格式
    private int videoEncoding;

    /**
     * Leaves every field at 0, so a bean built this way must be filled through the setters.
     */
    public ScreenRecorderBackupBean() {

    }

    /**
     * Video encoding is not a parameter, so a bean built here keeps encoding 0 until
     * setVideoEncoding is called.
     */
    public ScreenRecorderBackupBean(int showCamera, int showTouch, int audioSource, int
            videoOrientation, int videoResolution, int videoCustomResolution, int videoCustomBitRate, int videoFrameRate) {
        this.showCameraState = showCamera;
        this.showTouchPointsState = showTouch;
        this.audioSourceState = audioSource;
        this.videoOrientationState = videoOrientation;
        this.videoResolutionState = videoResolution;
        this.videoCustomResolutionState = videoCustomResolution;
        this.videoCustomBitRateState = videoCustomBitRate;
        this.videoFrameRate = videoFrameRate;
    }

    public int getShowTouchPointsState() {
        return showTouchPointsState;
    }

    public void setShowTouchPointsState(int showTouchPointsState) {
        this.showTouchPointsState = showTouchPointsState;
    }

    public int getShowCameraState() {
        return showCameraState;
    }

    public void setShowCameraState(int showCameraState) {
        this.showCameraState = showCameraState;
    }

    public int getVideoOrientationState() {
        return videoOrientationState;
    }

    public void setVideoOrientationState(int videoOrientationState) {
        this.videoOrientationState = videoOrientationState;
    }

    public int getVideoResolutionState() {
        return videoResolutionState;
    }

    public void setVideoResolutionState(int videoResolutionState) {
        this.videoResolutionState = videoResolutionState;
    }

    public int getVideoCustomResolutionState() {
        return videoCustomResolutionState;
    }

    public void setVideoCustomResolutionState(int videoCustomResolutionState) {
        this.videoCustomResolutionState = videoCustomResolutionState;
    }

    public int getVideoCustomBitRateState() {
        return videoCustomBitRateState;
    }

    public void setVideoCustomBitRateState(int videoCustomBitRateState) {
        this.videoCustomBitRateState = videoCustomBitRateState;
    }

    public int getAudioSourceState() {
        return audioSourceState;
    }

    public void setAudioSourceState(int audioSourceState) {
        this.audioSourceState = audioSourceState;
    }

    public int getVideoEncoding() {
        return videoEncoding;
    }

    /**
     * This setter is the only way to give videoEncoding a value other than 0.
     */
    public void setVideoEncoding(int videoEncoding) {
        this.videoEncoding = videoEncoding;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    @Override
    public String toString() {
        // Fields are printed in a different order from their declaration, with touch points first,
        // so read log output by name rather than by position.
        return "ScreenRecorderBackupBean{" +
                "showTouchPointsState=" + showTouchPointsState +
                ", showCameraState=" + showCameraState +
                ", audioSourceState=" + audioSourceState +
                ", videoOrientationState=" + videoOrientationState +
                ", videoResolutionState=" + videoResolutionState +
                ", videoCustomResolutionState=" + videoCustomResolutionState +
                ", videoCustomBitRateState=" + videoCustomBitRateState +
                ", videoFrameRate=" + videoFrameRate +
                ", videoEncoding=" + videoEncoding +
                '}';
    }
}
