/*
 * Shows a live camera preview in a TextureView clipped to an oval. When the surface texture
 * becomes available, the view opens a camera and attaches the texture. It then picks a preview
 * size near the view's aspect ratio, sets the display orientation from the default display's
 * rotation, and starts the preview. When the texture is destroyed, the view stops and releases
 * that camera. The camera and cameraId fields carry state between these callbacks. The outline
 * provider reads the facing field only when it builds the outline, so setFacing just reinstalls
 * the provider and requests layout.
 */
package com.coloros.screenrecorder.record.view;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.util.Logger;
import com.coloros.screenrecorder.record.event.RecordAction;
import com.coloros.screenrecorder.record.event.RecordController;
import com.coloros.screenrecorder.record.event.RecordEvent;

import java.io.IOException;
import java.util.List;

/**
 * 基于TextureView实现的相机镜头显示视图
 */
public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {

    private Logger logger = Logger.getLogger("CameraView");
    /**
     * Index chosen by openCamera and reused by setCameraDisplayOrientation; it stays 0 when no
     * front camera is found, so camera 0 is opened.
     */
    private int cameraId;
    private Camera camera;

    private Context context;

    /**
     * Only equality with Camera.CameraInfo.CAMERA_FACING_FRONT matters, in OvalOutlineProvider;
     * setFacing stores 1 for front and 2 otherwise.
     */
    private int facing;

    private Camera.Size mPreviewSize;
    /**
     * Set only by the three-argument constructor and called when opening the camera fails.
     */
    private CameraWindow.OnCameraErrorListener mErrorListener;


    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registering itself as the surface listener ties the camera's lifetime to the texture's, and
     * outline clipping makes the preview oval.
     */
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        this.context = context;
        setOutlineProvider(new OvalOutlineProvider());
        setClipToOutline(true);
    }

    public CameraView(Context context, int cameraFacing, CameraWindow.OnCameraErrorListener errorListener) {
        // Chains through the XML constructor so the listener and clipping are installed; facing
        // can be set afterwards because the outline reads it lazily.
        this(context, null);
        this.facing = cameraFacing;
        this.mErrorListener = errorListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        // On failure the listener is told and the method returns with camera still null, so
        // onSurfaceTextureDestroyed later returns false.
        try {
            camera = openCamera();
        } catch (RuntimeException error) {
            mErrorListener.onCameraError();
            logger.error("openCamera exception: " + error);
            return;
        }

        // A failure here is only logged; parameters are still applied and the preview is still
        // started.
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            logger.error("setPreviewTexture exception: " + e);
        }
        setAlpha(1.0F);

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes == null) {
            return;
        }

        // The larger side is passed as width, so the target ratio is never below 1; a 300x400 view
        // gives viewWidth 400, viewHeight 300, ratio 1.333.
        mPreviewSize = chooseBestPreviewSize(previewSizes, Math.max(width, height), Math.min(width, height));
        if (mPreviewSize == null) {
            return;
        }

        // Size is applied before orientation and startPreview, and only if a size was chosen.
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        camera.setParameters(parameters);
        setCameraDisplayOrientation(context, cameraId, camera);
        try {
            camera.startPreview();
        } catch (Exception e) {
            logger.error("startPreview exception: " + e.getMessage());
        }
        logger.info("onSurfaceTextureAvailable mPreviewSize = [" + mPreviewSize.width + ","
                + mPreviewSize.height + "]");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * Returns true only after the camera is released; with false, TextureView leaves releasing the
     * SurfaceTexture to the caller.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            return false;
        }
        try {
            // The camera field is cleared only when stop and release both succeed.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (RuntimeException e) {
            logger.info("stopPreview exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    /**
     * 切换预览轮廓的方向并重新布局
     */
    public void setFacing(boolean isFront) {
        facing = isFront ? 1 : 2;
        // Reinstalling the provider and requesting layout lets the oval be rebuilt with the new
        // facing.
        setOutlineProvider(new OvalOutlineProvider());
        requestLayout();
    }

    /**
     * Scans every camera and keeps the first front-facing index; Camera.open throws
     * RuntimeException on failure, which the caller catches.
     */
    private Camera openCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return Camera.open(cameraId);
    }

    /**
     * Absolute tolerance on the width/height ratio for the first search pass.
     */
    private static final double MAX_ASPECT_RATIO_DELTA = 0.1;

    /**
     * Two passes: first among sizes within the ratio tolerance, then, if none qualify, among all
     * sizes, each keeping the height closest to viewHeight, with ties going to the earlier entry.
     * Example for a 400x300 view: 1280x720 fails the ratio, and 640x480 (off by 180) loses to
     * 320x240 (off by 60). It returns null only for a null or empty list.
     */
    private Camera.Size chooseBestPreviewSize(
            List<Camera.Size> candidates, int viewWidth, int viewHeight) {
        if (candidates == null) {
            return null;
        }

        Camera.Size previewSize = null;
        // If viewHeight is 0 the ratio is infinite or NaN, no size passes the first loop, and the
        // relaxed pass decides.
        double targetRatio = viewWidth / (double) viewHeight;
        // Find a preview size with adequate ratio closest to the targetH.
        double minH = Double.MAX_VALUE;
        for (Camera.Size size : candidates) {
            double ratio = size.width / (double) size.height;
            if (Math.abs(ratio - targetRatio) <= MAX_ASPECT_RATIO_DELTA) {
                if (Math.abs(size.height - viewHeight) < minH) {
                    previewSize = size;
                    minH = Math.abs(size.height - viewHeight);
                }
            }
        }

        // Cannot find a bestSize with adequate ratio? Relax the condition then and find the best.
        if (previewSize == null) {
            minH = Double.MAX_VALUE;
            for (Camera.Size size : candidates) {
                if (Math.abs(size.height - viewHeight) < minH) {
                    previewSize = size;
                    minH = Math.abs(size.height - viewHeight);
                }
            }
        }
        return previewSize;
    }

    /**
     * Both fields are written only by setCameraDisplayOrientation; rotation stays -1 until its
     * first complete run.
     */
    private boolean orientationSet = false;
    private int rotation = -1;

    /**
     * Combines the sensor's mounting orientation with the display rotation. Front example: sensor
     * 270, display 0 gives 270, then mirrored to 90. Back example: sensor 90, display 90 gives 0.
     */
    public void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // Returning here posts no event and leaves orientationSet false.
        if (display == null) {
            return;
        }

        int degrees = 0;
        int displayRotation = display.getRotation();
        // The reset event is posted on every call, before the rotation is stored and the
        // orientation applied.
        RecordController.getInstance().post(new RecordEvent(RecordAction.RESET_CAMERA_SIZE));
        rotation = displayRotation;
        switch (displayRotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            // An unknown rotation value leaves degrees at 0.
            default:
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the operand non-negative before the modulo: sensor 90, display 270
            // gives 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(result);
        } catch (Throwable th) {
            logger.error("setDisplayOrientation error: " + th.getMessage());
        }
        logger.info("window display orientation: " + displayRotation);
        logger.info("setCameraDisplayOrientation: " + result);
        orientationSet = true;
    }

    /**
     * Display rotation seen by the last setCameraDisplayOrientation, or -1 before any call.
     */
    public int getRotationWhenSetDisplayOrientation() {
        return rotation;
    }

    public boolean isOrientationSet() {
        return orientationSet;
    }

    /**
     * Inner class because it reads the outer view's context and facing on each outline request.
     */
    public class OvalOutlineProvider extends ViewOutlineProvider {
        OvalOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            logger.info("getOutline");
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int cameraWidth = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_width);
            int cameraHeight = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_height);
            // Half the difference between the two dimension resources is trimmed from each end of
            // one axis.
            int remainOffset = Math.abs(cameraHeight - cameraWidth);
            int outlineLeft, outlineTop, outlineRight, outlineBottom;
            // Front facing trims top and bottom, then cuts the longer side so the oval is a circle
            // anchored at left and top. Example: rect 0,0,200,300 with dimensions 200x260 gives
            // offset 60, top 30 and bottom 270, and the height of 240 is cut to 200, so bottom
            // becomes 230.
            if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                outlineLeft = rect.left;
                outlineTop = rect.top + remainOffset / 2;
                outlineRight = rect.right;
                outlineBottom = rect.bottom - remainOffset / 2;
                int actualWidth = outlineRight - outlineLeft;
                int actualHeight = outlineBottom - outlineTop;
                if (actualHeight > actualWidth) {
                    int adjustHeight = actualHeight - actualWidth;
                    outlineBottom -= adjustHeight;
                } else {
                    int adjustWidth = actualWidth - actualHeight;
                    outlineRight -= adjustWidth;
                }
            } else {
                // Other facings trim left and right instead, then square the result the same way.
                outlineLeft = rect.left + remainOffset / 2;
                outlineTop = rect.top;
                outlineRight = rect.right - remainOffset / 2;
                outlineBottom = rect.bottom;
                int actualWidth = outlineRight - outlineLeft;
                int actualHeight = outlineBottom - outlineTop;
                if (actualWidth > actualHeight) {
                    int adjustWidth = actualWidth - actualHeight;
                    outlineRight -= adjustWidth;
                } else {
                    int adjustHeight = actualHeight - actualWidth;
                    outlineBottom -= adjustHeight;
                }
            }
            outline.setOval(outlineLeft, outlineTop, outlineRight, outlineBottom);
        }
    }
}
