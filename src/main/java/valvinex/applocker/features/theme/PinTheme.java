/*
 * Supplies the PIN-lock look of a theme: key and dot sizes and margins as pixel floats, key
 * drawables set straight into an ImageView, and the preview and text-color names. Each resource
 * read branches on resType, using ThemeResource for THEME_LOCAL and otherwise the RemoteThemeTool
 * singleton, which must already have been pointed at the theme's package by exist. Names come from
 * resourceThemeId, so higher ids can share an earlier PIN theme's assets, while the background
 * keeps the raw id. Each dimension getter treats a missing or non-positive value as absent and
 * substitutes a fixed default.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import valvinex.applocker.R;

import unnamed.ScreenUtils;

public class PinTheme extends Theme {

    private String buildDimenResName(String key) {
        // For id 13 and key dot_size this gives pin_4_dot_size, because 13 % 6 == 1 maps to theme
        // 4.
        return "pin_" + resourceThemeId() + "_" + key;
    }

    private String buildResName(String key) {
        return "pin_" + resourceThemeId() + "_" + key + "_selector";
    }

    // Ids from 9 on may reuse the resources of an earlier pin theme
    private int resourceThemeId() {
        // Worked cases: id 5 stays 5. Id 12 has remainder 0 and maps to 1. Id 13 maps to 4 and id
        // 14 maps to 5. Id 15 has remainder 3 and keeps 15.
        int resourceId = id;
        if (id < 9) {
            return resourceId;
        }
        if (id % 6 == 0) {
            resourceId = 1;
        }
        if (id % 6 == 1) {
            resourceId = 4;
        }
        if (id % 6 == 2) {
            resourceId = 5;
        }
        return resourceId;
    }

    @Override
    public String buildBackgroundName() {
        return "pin_" + id + "_bg";
    }

    @Override
    public String buildPreviewResName() {
        return "pin_" + resourceThemeId() + "_preview";
    }

    @Override
    public String buildTextColorName() {
        return "pin_" + resourceThemeId() + "_text_color";
    }

    public PinTheme(Theme theme) {
        this.id = theme.getId();
        this.name = theme.getName();
        this.packageName = theme.getPackageName();
        this.themeType = theme.getThemeType();
        this.resType = theme.getResType();
        this.previewUrl = theme.getPreviewUrl();
        this.isNew = theme.isNew();
        this.isVideo = theme.isVideo();
        this.isLocked = theme.isLocked();
    }

    public float getDotMargin(Context context) {
        // Both lookups return -1 for a name that does not resolve. A resource whose value really
        // is zero is also caught by the <= 0 test. Either case gives the 6dp default converted to
        // pixels.
        float dotMargin = -1f;
        if (resType == THEME_LOCAL) {
            dotMargin = ThemeResource.getDimens(context, buildDimenResName("dot_margin"));
        } else {
            dotMargin = RemoteThemeTool.instance().getDimen(buildDimenResName("dot_margin"));
        }
        if (dotMargin <= 0) {
            dotMargin = ScreenUtils.dpToPx(context, 6f);
        }
        return dotMargin;
    }

    public float getDotSize(Context context) {
        float dotSize = -1f;
        if (resType == THEME_LOCAL) {
            dotSize = ThemeResource.getDimens(context, buildDimenResName("dot_size"));
        } else {
            dotSize = RemoteThemeTool.instance().getDimen(buildDimenResName("dot_size"));
        }
        if (dotSize <= 0) {
            dotSize = ScreenUtils.dpToPx(context, 10f);
        }
        return dotSize;
    }

    public float getKeySize(Context context) {
        float keySize = -1f;
        // Only this getter wraps its lookup in a try block. Any exception leaves keySize at -1,
        // which the fallback below replaces with the app's default_key_size dimension.
        try {
            if (resType == THEME_LOCAL) {
                keySize = ThemeResource.getDimens(context, buildDimenResName("key_size"));
            } else {
                keySize = RemoteThemeTool.instance().getDimen(buildDimenResName("key_size"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (keySize <= 0) {
            keySize = context.getResources().getDimension(R.dimen.default_key_size);
        }
        return keySize;
    }

    public float getKeyDotMargin(Context context) {
        float keyDotMargin = -1;
        if (resType == THEME_LOCAL) {
            keyDotMargin = ThemeResource.getDimens(context, buildDimenResName("key_dot_margin"));
        } else {
            keyDotMargin = RemoteThemeTool.instance().getDimen(buildDimenResName("key_dot_margin"));
        }
        if (keyDotMargin <= 0) {
            // The key-to-dot and vertical margins share the 12dp default, and the horizontal
            // margin below uses 28dp.
            keyDotMargin = ScreenUtils.dpToPx(context, 12f);
        }
        return keyDotMargin;
    }

    public float getVerticalKeyMargin(Context context) {
        float vKeyMargin = -1;
        if (resType == THEME_LOCAL) {
            vKeyMargin = ThemeResource.getDimens(context, buildDimenResName("v_key_margin"));
        } else {
            vKeyMargin = RemoteThemeTool.instance().getDimen(buildDimenResName("v_key_margin"));
        }
        if (vKeyMargin <= 0) {
            vKeyMargin = ScreenUtils.dpToPx(context, 12f);
        }
        return vKeyMargin;
    }

    public float getHorizontalKeyMargin(Context context) {
        float hKeyMargin = -1;
        if (resType == THEME_LOCAL) {
            hKeyMargin = ThemeResource.getDimens(context, buildDimenResName("h_key_margin"));
        } else {
            hKeyMargin = RemoteThemeTool.instance().getDimen(buildDimenResName("h_key_margin"));
        }
        if (hKeyMargin <= 0) {
            hKeyMargin = ScreenUtils.dpToPx(context, 28f);
        }
        return hKeyMargin;
    }

    /**
     * prefixKey is expanded to pin_<resourceThemeId>_<prefixKey>_selector. A missing local
     * drawable gives a primary-color ColorDrawable, while a missing remote one sets a null
     * drawable.
     */
    public void setDrawable(Context context, ImageView imageView, String prefixKey) {
        if (resType == THEME_LOCAL) {
            imageView.setImageDrawable(ThemeResource.getDrawable(context, buildResName(prefixKey)));
        } else {
            imageView.setImageDrawable(RemoteThemeTool.instance().getDrawable(buildResName(prefixKey)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the same order that the private Parcel constructor reads back, and CREATOR
        // uses that constructor to rebuild the object.
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.packageName);
        out.writeInt(this.themeType);
        out.writeInt(this.resType);
        out.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        out.writeString(this.previewUrl);
    }

    public static final Parcelable.Creator<PinTheme> CREATOR = new Parcelable.Creator<PinTheme>() {
        public PinTheme createFromParcel(Parcel in) {
            return new PinTheme(in);
        }

        public PinTheme[] newArray(int size) {
            return new PinTheme[size];
        }
    };

    private PinTheme(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.packageName = in.readString();
        this.themeType = in.readInt();
        this.resType = in.readInt();
        this.isNew = in.readByte() != 0;
        this.previewUrl = in.readString();
    }
}
