/*
 * Shows a live front-camera preview in a TextureView clipped to an oval outline. When the surface
 * texture becomes available it opens a camera, picks a preview size close to the view's
 * dimensions, sets the display rotation to match the screen and starts the preview; when the
 * texture is destroyed it stops and releases the camera. setOvalOutline switches which axis the
 * oval is squeezed along, and the screen rotation used for the last orientation update is kept for
 * callers.
 */
package com.coloros.screenrecorder.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

import java.io.IOException;
import java.util.List;

public class CameraView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * Largest allowed difference between a size's width/height ratio and the target ratio for that
     * size to count as a match in chooseOptimalSize.
     */
    private static final double ASPECT_TOLERANCE = 0.1;
    private Camera camera;
    private Size previewSize;
    private int cameraId;
    private boolean previewing = false;
    /**
     * Screen rotation seen in the last setCameraDisplayOrientation call; stays -1 until a preview
     * has been set up.
     */
    private int rotation = -1;
    /**
     * 1 squeezes the oval vertically; any other value, including the initial 0, squeezes it
     * horizontally.
     */
    private int outlineShape;
    private Context context;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
        this.context = context;
        setOutlineProvider(new CameraOutlineProvider());
        setClipToOutline(true);
    }

    public CameraView(Context context, int shape) {
        this(context, null);
        outlineShape = shape;
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            int numberOfCameras = Camera.getNumberOfCameras();

            // When no front-facing camera exists, cameraId keeps its earlier value, 0 at first,
            // and that camera is opened.
            for (int i = 0; i < numberOfCameras; i++) {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }

            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            AppLog.error("openCamera exception: " + e);
            return;
        }
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException t) {
            AppLog.error("setPreviewTexture exception: " + t);
        }
        setAlpha(1);

        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        List<Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return;
        }

        // The longer side is passed as width and the shorter as height, so the target ratio is at
        // least 1 whatever the view's orientation.
        previewSize = chooseOptimalSize(sizes, Math.max(width, height),
                Math.min(width, height));
        if (previewSize == null) {
            return;
        }

        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        setCameraDisplayOrientation(context, cameraId, camera);
        try {
            camera.startPreview();
            // previewing becomes true only if startPreview returns without throwing.
            previewing = true;
        } catch (Exception e) {
            AppLog.error("startPreview exception: " + e);
        }
        AppLog.debug("onSurfaceTextureAvailable mPreviewSize = ["
                + previewSize.width + "," + previewSize.height + "]");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (camera != null) {
            try {
                previewing = false;
                camera.stopPreview();
                camera.release();
                // Returning true lets the TextureView release the surface texture itself; the
                // catch path still releases the camera but returns false.
                return true;
            } catch (RuntimeException e) {
                Log.d("RecordService", "stopPreview exception: " + e);
                camera.release();
            }
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public final void setOvalOutline(boolean oval) {
        outlineShape = oval ? 1 : 2;
        setOutlineProvider(new CameraOutlineProvider());
        requestLayout();
    }

    // Picks the size whose height is closest to h, preferring sizes with an aspect ratio near w / h.
    private static Size chooseOptimalSize(List<Size> sizes, int w, int h) {
        final double targetRatio = (double) w / h;
        if (sizes == null) {
            return null;
        }

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Example: target 400/300 = 1.33 with sizes 640x480, 1280x720 and 320x240; 1280x720 (1.78)
        // is skipped, and 320x240 wins because |240 - 300| = 60 beats |480 - 300| = 180.
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            if (Math.abs(size.height - h) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // When no size is within tolerance, falls back to the height closest to h regardless of
        // ratio; the result is null only for an empty list.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - h) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    private void setCameraDisplayOrientation(Context context, int cameraId,
                                             Camera camera) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(
                "window")).getDefaultDisplay().getRotation();
        // Sent each time the orientation is recomputed, before the new rotation is stored.
        context.sendBroadcast(new Intent("reset_camera_size"));
        this.rotation = rotation;
        int degrees = 0;
        switch (rotation) {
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
            default:
                break;
        }

        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is inverted; e.g. sensor orientation 270 at
            // rotation 0 gives 270, then (360 - 270) % 360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back cameras subtract the screen rotation; adding 360 keeps the value non-negative,
            // e.g. 90 - 270 + 360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(result);
        } catch (Throwable t) {
            AppLog.error("setDisplayOrientation error: " + Log.getStackTraceString(t));
        }
        AppLog.debug("window display orientation: " + rotation);
        AppLog.debug("setCameraDisplayOrientation: " + result);
    }

    public int getRotationWhenSetDisplayOrientation() {
        return this.rotation;
    }

    public final boolean isPreviewing() {
        return previewing;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final class CameraOutlineProvider extends ViewOutlineProvider {
        CameraOutlineProvider() {
        }

        @Override
        public final void getOutline(View view, Outline outline) {
            AppLog.debug("getOutline");
            Rect targetRect = new Rect();
            // Bounds come from the view's visible area in global screen coordinates.
            view.getGlobalVisibleRect(targetRect);
            int rectWidth = context.getResources().getDimensionPixelOffset(R.dimen.camera_view_width);
            // Gap between the configured height and width, made non-negative; the oval is inset by
            // half of it at both ends of one axis, e.g. width 200 and height 260 give 30 on each
            // side.
            int sizeGap = Math.abs(context.getResources().getDimensionPixelOffset(R.dimen.camera_view_height) - rectWidth);
            if (outlineShape == 1) {
                outline.setOval(targetRect.left, targetRect.top + sizeGap / 2,
                        targetRect.right, targetRect.bottom - sizeGap / 2);
                return;
            }

            outline.setOval(targetRect.left + sizeGap / 2, targetRect.top,
                    targetRect.right - sizeGap / 2, targetRect.bottom);
        }
    }
}
