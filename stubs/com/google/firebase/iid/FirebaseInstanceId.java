package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id: an id made on the device for this process.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * New per process; Firebase persists it across restarts.
     */
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
