/*
 * Shared constants: the reload broadcast action, its extra key and trigger value, and the
 * notification id cancelled after deletions.
 */
package valvinex.messagesecurity.notificationhide.common;

public class NmPrefContant {
	public static final String ACTION_INTENT = "com.lib.notificationhide";
	public static final String KEY_INTENT = "notificationhide";
	public static final int VALUE_INTENT = 1;
	public static final int NOTIFICATION_ID = 15123;
}
