/*
 * Reads drawables, colors, dimensions, bitmaps and asset files out of another installed package by
 * name. exist must be called first: it records the package in defPackage, clears the cached asset
 * descriptor and creates a package context. Each resource getter answers with a fallback until
 * that context exists. The instance is a lazily created shared singleton, so the package chosen by
 * the latest exist call applies to every caller. The drawable, color, dimension and bitmap getters
 * resolve names with getIdentifier and treat id 0 as not found.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class RemoteThemeTool {

    public static RemoteThemeTool instance;

    public Context context;

    public String defPackage;

    public AssetFileDescriptor assetFileDescriptor;

    public static RemoteThemeTool instance() {
        if (instance == null) {
            instance = new RemoteThemeTool();
        }
        return instance;
    }

    public boolean exist(Context context, String defPackage) {
        this.assetFileDescriptor = null;
        this.defPackage = defPackage;
        return createContext(context, defPackage);
    }

    /**
     * Both false cases leave this.context unchanged, so a context made for an earlier package
     * stays in place. The first false case is an empty name and the second is a package that is
     * not installed.
     */
    private boolean createContext(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            this.context = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            return true;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public Drawable getDrawable(String resName) {
        if (this.context == null) {
            return null;
        }
        try {
            // Resources are fetched from the package manager on each call rather than kept. An
            // OutOfMemoryError while loading is swallowed after a gc hint and yields null.
            Resources res = context.getPackageManager().getResourcesForApplication(defPackage);
            int id = res.getIdentifier(resName, "drawable", defPackage);
            if (id != 0) {
                return res.getDrawable(id);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return null;
    }

    public int getColor(String resName) {
        if (this.context == null) {
            // Color.WHITE is the fallback in every failure case, matching ThemeResource.getColor.
            return Color.WHITE;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(defPackage);
            int id = res.getIdentifier(resName, "color", defPackage);
            if (id != 0) {
                return res.getColor(id);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return Color.WHITE;
    }

    public float getDimen(String resName) {
        if (this.context == null) {
            // -1 marks a missing dimension. The PinTheme getters switch to their defaults for any
            // non-positive value.
            return -1;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(defPackage);
            int id = res.getIdentifier(resName, "dimen", defPackage);
            if (id != 0) {
                return res.getDimension(id);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return -1;
    }

    public Bitmap getBitmap(String resName) {
        if (this.context == null) {
            return null;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(defPackage);
            int id = res.getIdentifier(resName, "drawable", defPackage);
            if (id != 0) {
                return BitmapFactory.decodeResource(res, id);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return null;
    }

    public AssetFileDescriptor openAssetFd(String path) {
        // The first descriptor opened after exist is returned for later calls, whatever path they
        // pass, until exist clears it. A null context throws inside the try block, is caught by
        // the general Exception handler, and gives null.
        if(assetFileDescriptor != null) {
            return assetFileDescriptor;
        }
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(defPackage);
            this.assetFileDescriptor = res.getAssets().openFd(path);
            return this.assetFileDescriptor;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
