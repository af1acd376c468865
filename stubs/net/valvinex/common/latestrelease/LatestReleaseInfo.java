package net.valvinex.common.latestrelease;

/**
 * Stand-in for the maker's release info (never produced: there is no release server).
 */
public class LatestReleaseInfo {
    public int versionCode;
    public String versionName;
}
