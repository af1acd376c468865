/*
 * Rom built with a fixed system-manager package and startup-manager activity class name.
 */
package unnamed;

/** The Huawei/Honor system (EMUI), as PermissionChecker.getRom() reports it. */
public class HuaweiRom extends Rom {

    public HuaweiRom() {
        super("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }
}
