package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

/**
 * A phone maker's system whose own manager decides which apps may start by themselves
 * ("auto-run"); it names the screen where that is allowed.
 */
public class Rom {
    public final String autoRunPackage;
    public final String autoRunActivity;

    public Rom(String autoRunPackage, String autoRunActivity) {
        this.autoRunPackage = autoRunPackage;
        this.autoRunActivity = autoRunActivity;
    }

    public Intent getAutoRunIntent() {
        return new Intent().setComponent(new ComponentName(autoRunPackage, autoRunActivity));
    }

    /** The system this phone runs, or null when it has no auto-run manager. */
    public static Rom detect() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        switch (maker) {
            case "huawei":
            case "honor":
                return new HuaweiRom();
            case "xiaomi":
                return new Rom("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            case "oppo":
                return new Rom("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            case "vivo":
                return new Rom("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            default:
                return null;
        }
    }
}
