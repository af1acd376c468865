package com.asconfig.app;

import android.content.Context;

/**
 * Stand-in for the remote config SDK: no fetch; every node answers with the caller's defaults.
 */
public final class AsConfig {

    private static final AsConfig INSTANCE = new AsConfig();
    private final AsConfigNode node1 = new AsConfigNode();

    public static void initialize(Options options) {
    }

    public static boolean mustFetch() {
        return false;
    }

    public static void fetch() {
    }

    public static AsConfig get() {
        return INSTANCE;
    }

    public AsConfigNode getNode1() {
        return node1;
    }

    public static AsConfigNode getNode(Context context, String name) {
        return new AsConfigNode();
    }

    public static class Options {
        public final Context context;
        public String appCode;

        public Options(Context context) {
            this.context = context;
        }

        public Options appCode(String code) {
            appCode = code;
            return this;
        }
    }
}
