package unnamed;

import android.app.admin.DeviceAdminReceiver;

/** The device administrator behind DeviceAdminHelper (policies in res/xml/device_admin.xml). */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
