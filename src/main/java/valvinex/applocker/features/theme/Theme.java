/*
 * Holds the description of a lock-screen theme and is the base that PinTheme and PatternTheme
 * extend. Its name builders return empty strings here and are overridden by the subclasses.
 * getTextColor, setThemeBackground and getVideoFileDesc choose a source by resType: THEME_LOCAL
 * reads this app's resources through ThemeResource, and any other value reads the package loaded
 * into RemoteThemeTool. The object is Parcelable and writes and reads its fields in one fixed
 * order.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import unnamed.Logger;

public class Theme implements Parcelable {

    /**
     * Marks a theme whose resources ship inside this app. ThemeManager checks for the value 2000
     * when it needs the theme's package to be installed.
     */
    public static final int THEME_LOCAL = 1000;

    public int id, themeType, resType;

    public String name, packageName;

    public String previewUrl;

    public boolean isNew, isVideo, isLocked;

    public Theme() {
    }

    public String buildPreviewResName() {
        return "";
    }

    public String buildBackgroundName() {
        return "";
    }

    public String buildTextColorName() {
        return "";
    }

    /**
     * A theme named x yields x.mp4, which getVideoFileDesc opens as an asset of the theme package.
     */
    public String buildVideoName() {
        return name + ".mp4";
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getResType() {
        return resType;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isNew() {
        return this.isNew;
    }

    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setThemePreview(Context context, ImageView imageView) {
        // Always reads from this app's resources, whatever resType is. A missing preview gives a
        // primary-color ColorDrawable from ThemeResource.
        imageView.setImageDrawable(ThemeResource.getDrawable(context, buildPreviewResName()));
    }

    public int getTextColor(Context context) {
        if (resType == THEME_LOCAL) {
            return ThemeResource.getColor(context, buildTextColorName());
        } else {
            return RemoteThemeTool.instance().getColor(buildTextColorName());
        }
    }

    @SuppressWarnings("deprecation")
    public void setThemeBackground(Context context, View view) {
        Logger.log("resType; " + this.resType);
        // A missing local background becomes a primary-color ColorDrawable. A missing remote one
        // becomes null, which clears the view's background.
        if (resType == THEME_LOCAL) {
            view.setBackgroundDrawable(ThemeResource.getDrawable(context, buildBackgroundName()));
        } else {
            view.setBackgroundDrawable(RemoteThemeTool.instance().getDrawable(buildBackgroundName()));
        }
    }

    public AssetFileDescriptor getVideoFileDesc() {
        // Local themes return null here. Remote ones go through RemoteThemeTool.openAssetFd, which
        // hands back its cached descriptor if one is already open.
        return resType == THEME_LOCAL ? null : RemoteThemeTool.instance().openAssetFd(buildVideoName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans are stored as bytes, 1 for true and 0 for false. The Parcel constructor reads
        // the nine values back in exactly this order, so adding a field means changing both
        // places.
        out.writeInt(this.id);
        out.writeString(this.name);
        out.writeString(this.packageName);
        out.writeInt(this.themeType);
        out.writeInt(this.resType);
        out.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        out.writeString(this.previewUrl);
        out.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
        out.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        public Theme createFromParcel(Parcel in) {
            return new Theme(in);
        }

        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    public Theme(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.packageName = in.readString();
        this.themeType = in.readInt();
        this.resType = in.readInt();
        this.isNew = in.readByte() != 0;
        this.previewUrl = in.readString();
        this.isVideo = in.readByte() != 0;
        this.isLocked = in.readByte() != 0;
    }
}
