package net.valvinex.common.latestrelease;

/**
 * Stand-in for the maker's release-check callback.
 */
public interface LatestReleaseCallback {
    void onFetching();

    void onFetchSuccess(LatestReleaseInfo info);

    void onFetchFailure(Throwable throwable);
}
