/*
 * Adds a protection-first ordering and package-based identity on top of AppInfo, so sorted lists
 * and hash sets treat one package as one app.
 */
package valvinex.messagesecurity.models;

import valvinex.applocker.models.AppInfo;

/**
 * One launchable app and whether its messages are protected. Protected apps sort first, then by
 * name ignoring case.
 */
public class AppInfoMesageSecurity extends AppInfo {

    public String getAppName() {
        return getName();
    }

    @Override
    public int compareTo(AppInfo other) {
        if (isProtected() != other.isProtected()) {
            // For example, a protected app compared with an unprotected one returns -1 and sorts
            // first; when protection is equal, AppInfo's order decides.
            return isProtected() ? -1 : 1;
        }
        return super.compareTo(other);
    }

    @Override
    public boolean equals(Object o) {
        // Only another AppInfoMesageSecurity can be equal; a plain AppInfo for the same package is
        // not.
        return o instanceof AppInfoMesageSecurity && getPackageName().equals(((AppInfoMesageSecurity) o).getPackageName());
    }

    @Override
    public int hashCode() {
        return getPackageName().hashCode();
    }
}
