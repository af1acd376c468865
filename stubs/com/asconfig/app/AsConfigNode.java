package com.asconfig.app;

/**
 * Stand-in for a remote config node: nothing was fetched, so each value is the given default.
 */
public class AsConfigNode {

    public boolean getBool(String key, boolean defaultValue) {
        return defaultValue;
    }

    public String getEString(String key) {
        return "";
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
