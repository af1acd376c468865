package valvinex.messagesecurity.models;

import android.graphics.drawable.Drawable;

/**
 * One launchable app and whether its messages are protected. Protected apps sort first, then by
 * name ignoring case.
 */
public class AppInfoMesageSecurity implements Comparable<AppInfoMesageSecurity> {
    private String packageName;
    private String name;
    private Drawable appIcon;
    private boolean isProtected;

    public AppInfoMesageSecurity() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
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
    public int compareTo(AppInfoMesageSecurity other) {
        if (isProtected != other.isProtected) {
            return isProtected ? -1 : 1;
        }
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfoMesageSecurity && packageName.equals(((AppInfoMesageSecurity) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
