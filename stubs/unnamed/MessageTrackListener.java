package unnamed;

/**
 * Stand-in for the message-center SDK: the app's hook told about message events.
 */
public interface MessageTrackListener {
    void trackDialogButtonClick(String eventName);

    void trackMessageFirstOpened(String src);

    void trackMessageReceived(String eventName);

    void trackNotificationOpened(String eventName);

    void trackVideoClick(String eventName);
}
