package unnamed;

/**
 * Stand-in for the ad SDK's cross-promotion ad texts (never produced: the stand-in never fills).
 */
public interface CpAdAsset {
    String getTitle();

    String getBody();

    String getCallToAction();
}
