/*
 * Eager singleton with a settable loader slot; getLoader returns null until setLoader has been
 * called, and a later call replaces the earlier loader.
 */
package unnamed;

/**
 * Holds the app's ImageLoadHandler for the ad views.
 */
public final class ImageLoaders {

    private static final ImageLoaders INSTANCE = new ImageLoaders();
    private ImageLoadHandler loader;

    public static ImageLoaders getInstance() {
        return INSTANCE;
    }

    public void setLoader(ImageLoadHandler imageLoader) {
        loader = imageLoader;
    }

    public ImageLoadHandler getLoader() {
        return loader;
    }
}
