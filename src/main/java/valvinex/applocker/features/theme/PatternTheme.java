/*
 * Supplies the pattern-lock look of a theme: each getter builds a resource name from the theme id
 * and reads it from this app's resources through ThemeResource when resType is THEME_LOCAL, or
 * otherwise from an installed theme package through the RemoteThemeTool singleton. Every name
 * except the background goes through resourceThemeId, so higher ids can share an earlier theme's
 * assets. Remote reads only find anything after RemoteThemeTool.exist has been pointed at the
 * theme's package. Instances are built either by copying a plain Theme or by reading a Parcel.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PatternTheme extends Theme {

    private String buildDotBitmapName() {
        return "pattern_" + resourceThemeId() + "_dot";
    }

    private String buildDotColorResName() {
        return "pattern_" + resourceThemeId() + "_dot_color";
    }

    private String buildPathColorResName() {
        return "pattern_" + resourceThemeId() + "_path_color";
    }

    private String buildSelectedBitmapName() {
        return "pattern_" + resourceThemeId() + "_selected";
    }

    // Ids from 9 on may reuse the resources of an earlier pattern theme
    private int resourceThemeId() {
        // Worked cases: id 7 stays 7. Id 15 has 15 % 6 == 3 and maps to 4, so its dot becomes
        // pattern_4_dot. Id 10 maps to 6 and id 11 maps to 9. Id 12 has remainder 0 and keeps 12.
        int resourceId = id;
        if (id < 9) {
            return resourceId;
        }
        if (id % 6 == 3) {
            resourceId = 4;
        }
        if (id % 6 == 4) {
            resourceId = 6;
        }
        if (id % 6 == 5) {
            resourceId = 9;
        }
        return resourceId;
    }

    @Override
    public String buildBackgroundName() {
        // Uses the raw id rather than resourceThemeId, so theme 15 looks for pattern_15_bg even
        // though its other assets come from theme 4.
        return "pattern_" + id + "_bg";
    }

    @Override
    public String buildPreviewResName() {
        return "pattern_" + resourceThemeId() + "_preview";
    }

    @Override
    public String buildTextColorName() {
        return "pattern_" + resourceThemeId() + "_text_color";
    }

    public PatternTheme(Theme theme) {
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

    /**
     * A bitmap that is missing or cannot be loaded comes back as null from either source, so
     * callers have to handle null.
     */
    public Bitmap getDotBitmap(Context context) {
        if (resType == THEME_LOCAL) {
            return ThemeResource.getBitmap(context, buildDotBitmapName());
        } else {
            return RemoteThemeTool.instance().getBitmap(buildDotBitmapName());
        }
    }

    /**
     * Both lookup paths fall back to Color.WHITE when the color name does not resolve, and
     * getPathColor behaves the same way.
     */
    public int getDotColor(Context context) {
        if (resType == THEME_LOCAL) {
            return ThemeResource.getColor(context, buildDotColorResName());
        } else {
            return RemoteThemeTool.instance().getColor(buildDotColorResName());
        }
    }

    public Bitmap getSelectedBitmap(Context context) {
        if (resType == THEME_LOCAL) {
            return ThemeResource.getBitmap(context, buildSelectedBitmapName());
        } else {
            return RemoteThemeTool.instance().getBitmap(buildSelectedBitmapName());
        }
    }

    public int getPathColor(Context context) {
        if (resType == THEME_LOCAL) {
            return ThemeResource.getColor(context, buildPathColorResName());
        } else {
            return RemoteThemeTool.instance().getColor(buildPathColorResName());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor, which reads id, name,
        // packageName, themeType, resType, the isNew byte and previewUrl in this same sequence.
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.packageName);
        out.writeInt(this.themeType);
        out.writeInt(this.resType);
        out.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        out.writeString(this.previewUrl);
    }

    public static final Parcelable.Creator<PatternTheme> CREATOR = new Parcelable.Creator<PatternTheme>() {
        public PatternTheme createFromParcel(Parcel in) {
            return new PatternTheme(in);
        }

        public PatternTheme[] newArray(int size) {
            return new PatternTheme[size];
        }
    };

    public PatternTheme(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.packageName = in.readString();
        this.themeType = in.readInt();
        this.resType = in.readInt();
        this.isNew = in.readByte() != 0;
        this.previewUrl = in.readString();
    }
}
