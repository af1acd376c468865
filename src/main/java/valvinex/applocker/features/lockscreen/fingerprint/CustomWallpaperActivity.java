/*
 * Lets the user pick a gallery image, position it in a zoomable view over the current lock-screen
 * wallpaper, and save exactly what is visible as a custom wallpaper. onCreate shows the current
 * wallpaper and opens the picker at once. The result comes back under request code 2017, is
 * decoded in loadPickedImage and placed in photoView. Apply works only once an image has loaded:
 * it captures photoView through its drawing cache, writes it as a JPEG to getWallpaperFile, and
 * then stores wallpaper index 50000 to mark that file as the one in use.
 */
package valvinex.applocker.features.lockscreen.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import valvinex.applocker.R;
import valvinex.applocker.pref.Prefs;
import valvinex.applocker.views.LockScreenClock;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapUtils;
import valvinex.messagesecurity.utils.ParallelAsyncTaskMS;

public class CustomWallpaperActivity extends AppCompatActivity implements View.OnClickListener{

    public LockScreenClock clockView;
    public PhotoView photoView;
    public View container;
    public AlphaAnimation blinkAnimation;
    /**
     * This is set only after a picked image decodes, and it guards Apply so an empty view is never
     * saved.
     */
    public boolean wallpaperSelected = false;

    /**
     * Prefers the app's external files directory and falls back to internal storage when that is
     * unavailable. The file name is fixed, so each save overwrites the previous crop.
     */
    public static File getWallpaperFile(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        externalFilesDir.mkdirs();
        return new File(externalFilesDir, "Croped");
    }

    public final void bindViews() {
        container = findViewById(R.id.fl_container);
        photoView = findViewById(R.id.imageViewTouch);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_re_selected).setOnClickListener(this);
        findViewById(R.id.tv_apply).setOnClickListener(this);
        clockView = findViewById(R.id.clockView);
    }

    /**
     * Fades from fully opaque to transparent over 1300 ms and then reverses, repeating forever as
     * a continuous blink.
     */
    public final void initBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(1300L);
        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
    }


    /**
     * Captures what photoView currently shows, including the user's zoom and pan, which is why
     * loadPickedImage turns on the drawing cache. Nothing happens if the cache is null.
     */
    public final void saveCroppedBitmap() {
        photoView.buildDrawingCache();
        Bitmap bitmap = photoView.getDrawingCache();
        if (bitmap != null) {
            // The task saves a copy, since the drawing cache is recycled when the finished screen
            // is detached.
            bitmap = bitmap.copy(bitmap.getConfig(), false);
            new ParallelAsyncTaskMS<Bitmap, Void, Void>() {
                @Override
                public Void doInBackground(Bitmap... bitmaps) {
                    Bitmap bitmap = bitmaps[0];
                    if (bitmap != null && !bitmap.isRecycled()) {
                        File wallpaperFile = getWallpaperFile(CustomWallpaperActivity.this);
                        if (wallpaperFile == null) {
                            return null;
                        }
                        try {

                            if (!wallpaperFile.exists()) {
                                wallpaperFile.createNewFile();
                            }
                            try (FileOutputStream fileOutputStream = new FileOutputStream(wallpaperFile)) {
                                // If compress fails the method returns early and leaves the
                                // wallpaper preference unchanged.
                                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                                    return null;
                                }
                            }
                            // The lock screen is pointed at the picture only once it is written.
                            Prefs.setPreLockScreenWallpaperIndex(CustomWallpaperActivity.this, 50000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return null;
                }
            }.execute(bitmap);
        }
    }

    public void loadWallpaper() {
        int wallpaperIndex = Prefs.getWallpaperIndex(this);
        String url = wallpaperIndex == 50000 ? "file://" + getWallpaperFile(this).getAbsolutePath() : "file:///android_asset/wallpapers/wallpaper_" + wallpaperIndex + ".webp";
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(url);
        // Skipping the memory cache forces a fresh decode, so a crop rewritten at the same path is
        // not served from an earlier in-memory copy. SIZE_ORIGINAL loads the image at full size.
        requestBuilder
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try {
                            container.setVisibility(View.VISIBLE);
                            container.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2017 matches the request in pickImage. A cancelled pick or missing data leaves the view
        // as it is.
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == 2017 && intent.getData() != null) {
            try {
                loadPickedImage(intent.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_apply) {
            if (wallpaperSelected) {
                // The save runs as a separate task, so finish is called without waiting for the
                // file to be written.
                saveCroppedBitmap();
                finish();
            }
        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_re_selected) {
            pickImage();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Portrait orientation is locked on every release except API 26, where the requested
        // orientation is left alone.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_custom_wallpaper);
        bindViews();
        initBlinkAnimation();
        loadWallpaper();
        // The picker opens straight away, over the current wallpaper that was loaded just before.
        pickImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clockView != null) {
            clockView.removeCallbacks();
            clockView = null;
        }
    }

    public final void loadPickedImage(Uri uri) {
        new ParallelAsyncTaskMS<Uri, Void, Bitmap>() {
            @Override
            public Bitmap doInBackground(Uri... uris) {
                // The same target size is passed as both width and height to the sampled decode.
                int targetSize = BitmapUtils.getTargetSize(getApplicationContext());
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getApplicationContext(), uris[0], targetSize, targetSize);
                if (bitmap != null) {
                    return bitmap;
                }
                // Retry once after freeing memory
                System.gc();
                return BitmapUtils.decodeSampledBitmap(getApplicationContext(), uris[0], targetSize, targetSize);
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                // If both decode attempts fail, the screen closes rather than leaving nothing to
                // apply.
                if (bitmap == null) {
                    CustomWallpaperActivity.this.finish();
                } else {
                    wallpaperSelected = true;
                    container.setVisibility(View.VISIBLE);
                    // Clears the old wallpaper background so only the picked image shows behind
                    // the controls.
                    container.setBackground(null);
                    // The drawing cache must be on for saveCroppedBitmap to capture the view, and
                    // CENTER_CROP fills the frame before any zoom.
                    photoView.setDrawingCacheEnabled(true);
                    photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photoView.setImageBitmap(bitmap);
                }
            }
        }.execute(uri);
    }

    public final void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 2017);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
