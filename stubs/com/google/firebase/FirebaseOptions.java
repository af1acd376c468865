package com.google.firebase;

/**
 * Stand-in for Firebase's options: no project is configured, so the sender id is empty.
 */
public final class FirebaseOptions {

    public String getGcmSenderId() {
        // Fixed empty value; Firebase returns the project's configured sender id.
        return "";
    }
}
