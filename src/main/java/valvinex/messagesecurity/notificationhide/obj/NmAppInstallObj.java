package valvinex.messagesecurity.notificationhide.obj;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one installed app row: its icon, its name, packageName and an on/off switch. The
 * fields are public as well as reachable through accessors.
 */
public class NmAppInstallObj {

    public Drawable appImage;
    public String appName;
    public String packageName;

    public boolean appSwitch;

    public NmAppInstallObj() {
    }

    public Drawable getAppImage() {
        return appImage;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAppSwitch() {
        return appSwitch;
    }

    public void setAppImage(Drawable appImage) {
        this.appImage = appImage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSwitch(boolean appSwitch) {
        this.appSwitch = appSwitch;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets every field. The no-arg constructor leaves references null and appSwitch false.
     */
    public NmAppInstallObj(
            Drawable appImage,
            String appName,
            String packageName,
            boolean appSwitch) {
        this.appImage = appImage;
        this.appName = appName;
        this.packageName = packageName;
        this.appSwitch = appSwitch;
    }
}
