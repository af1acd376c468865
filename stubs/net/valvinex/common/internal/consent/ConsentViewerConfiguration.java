package net.valvinex.common.internal.consent;

/**
 * Stand-in for the maker's consent SDK: where the terms and privacy documents are.
 */
public class ConsentViewerConfiguration {
    public boolean zoom;
    public String tosDocument;
    public String policyDocument;

    public ConsentViewerConfiguration useZoom(boolean useZoom) {
        zoom = useZoom;
        return this;
    }

    public ConsentViewerConfiguration withTosDocument(String document) {
        tosDocument = document;
        return this;
    }

    public ConsentViewerConfiguration withPolicyDocument(String document) {
        policyDocument = document;
        return this;
    }
}
