/*
 * Tied to the window: attaching opens the first front camera, starts a preview into an off-screen
 * texture and schedules one shot 500 ms later; the JPEG callback saves the file, records a row and
 * frees the camera. Detaching cancels a pending shot and frees the camera, and every error path
 * frees it too.
 */
package unnamed;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;

import valvinex.applocker.features.intruder.data.IntruderProvider;

/**
 * Added (1x1) to a lock screen after the N-th wrong try: takes one front-camera photo, saves it as
 * a JPEG, adds a row for it to the intruder provider and raises IntruderProvider.matchCount so the
 * next unlock shows the alert. Without camera permission or a front camera it does nothing.
 */
@SuppressWarnings("deprecation")
public class IntruderCameraView extends View {

    /**
     * Package of the locked app, stored with each photo row.
     */
    public final String packageName;
    public Camera camera;
    public SurfaceTexture previewTexture;
    /**
     * One Runnable instance so removeCallbacks can cancel exactly the posted shot.
     */
    private final Runnable shot = this::takePicture;

    public IntruderCameraView(Context context, String packageName) {
        super(context);
        this.packageName = packageName;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without permission nothing is opened, so a later detach has nothing to free.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            int front = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Takes the lowest-numbered front camera; none found means no photo.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    front = i;
                    break;
                }
            }
            if (front < 0) {
                return;
            }
            // Camera.open can throw when the camera is busy; the catch then frees whatever was
            // already set up.
            camera = Camera.open(front);
            // The preview goes to an off-screen texture; some cameras take no picture without one.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            // Lets exposure settle before the shot.
            postDelayed(shot, 500);
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        try {
            // Only the JPEG callback is given; shutter and raw are null. The camera is released
            // inside it because it must stay open until the data arrives.
            camera.takePicture(null, null, (data, cam) -> {
                savePicture(data);
                releaseCamera();
            });
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void savePicture(byte[] data) {
        Context context = getContext().getApplicationContext();
        // Falls back to the internal files directory when external app storage is unavailable.
        File dir = context.getExternalFilesDir("intruder");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "intruder");
        }
        // The mkdirs result is ignored; a missing directory shows up as the write below failing.
        dir.mkdirs();
        long time = System.currentTimeMillis();
        // The same time value names the file and fills the time column, so row and file can be
        // matched.
        File file = new File(dir, time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            e.printStackTrace();
            // A photo that could not be written gets no row.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(IntruderContract.Entry.COLUMN_PACKAGE_NAME, packageName);
        values.put(IntruderContract.Entry.COLUMN_PATH, file.getAbsolutePath());
        values.put(IntruderContract.Entry.COLUMN_TIME, time);
        try {
            context.getContentResolver().insert(IntruderContract.getContentUri(context), values);
            // Set only after the insert returns without throwing, so a failed insert leaves the
            // count unchanged.
            IntruderProvider.matchCount = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        // Cancels a still-pending shot first, so a release during the 500 ms wait stops the photo.
        removeCallbacks(shot);
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulled even if release threw, so takePicture then finds no camera and a second
            // release does nothing.
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the camera when the lock screen goes away before or without a picture.
        releaseCamera();
    }
}
