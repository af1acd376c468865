package unnamed;

import java.util.Map;

/**
 * Stand-in for the ad SDK's cross-promotion ad content (never produced: the stand-in never fills).
 */
public interface CpAdData {
    Map<String, CpAdAsset> getAssets();

    String getIconUrl();

    String getImageUrl();
}
