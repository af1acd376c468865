package valvinex.applocker.models;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the lock lists show it; protected means locked (or to be locked).
 */
public class AppInfo implements Comparable<AppInfo> {

    private String packageName;
    private String name;
    private Drawable appIcon;
    private boolean isProtected;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    @Override
    public int compareTo(AppInfo other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }
}
