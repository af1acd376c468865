package net.idik.lib.cipher.so;

/**
 * Stand-in for the build-time secrets client: its real values are generated at build time and
 * are not in the repo, so every value is empty.
 */
public final class CipherClient {

    public static String tos() {
        return "";
    }

    public static String policy() {
        return "";
    }

    public static String devKey() {
        return "";
    }
}
