package unnamed;

/**
 * Stand-in for the ad SDK's cross-promotion native-ad listener.
 */
public interface pg {
    void onAdLoaded(CpAdLoader loader);

    void onError(CpAdLoader loader, CpAdError error);

    void onAdClicked(og ad);
}
