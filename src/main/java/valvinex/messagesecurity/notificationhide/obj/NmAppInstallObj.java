package valvinex.messagesecurity.notificationhide.obj;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for one installed app row: its icon, its name, packetName and an on/off switch. The
 * fields are public as well as reachable through accessors.
 */
public class NmAppInstallObj {

    public Drawable appImage;
    public String appName;
    public String packetName;

    public boolean appSwitch;

    public NmAppInstallObj() {
    }

    public Drawable getAppImage() {
        return appImage;
    }

    public String getAppName() {
        return appName;
    }

    public String getPacketName() {
        return packetName;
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

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    /**
     * Sets every field. The no-arg constructor leaves references null and appSwitch false.
     */
    public NmAppInstallObj(
            Drawable appImage,
            String appName,
            String packetName,
            boolean appSwitch) {
        this.appImage = appImage;
        this.appName = appName;
        this.packetName = packetName;
        this.appSwitch = appSwitch;
    }
}
