package unnamed;

import java.security.cert.X509Certificate;

/**
 * Answers which certificates are trusted roots, for CertificateChainCleaner.
 */
public interface TrustAnchorFinder {

    boolean isTrustAnchor(X509Certificate certificate);

    /** The trusted certificate that issued and signed this one, or null. */
    X509Certificate findTrustAnchor(X509Certificate certificate);
}
