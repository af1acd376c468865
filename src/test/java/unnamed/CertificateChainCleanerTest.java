/*
 * Tests CertificateChainCleaner.cleanChain against a fixed four-certificate chain, using a
 * TrustAnchorFinder that trusts only root. The chain runs in issuer order from the leaf. It is cut
 * at the first certificate that did not issue the one before it, and the anchor that issued the
 * last kept certificate is appended. When no trusted issuer is found, cleanChain throws
 * CertificateException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Before;
import org.junit.Test;

/** chain.pem holds leaf (signed by inter), inter (signed by root), root, and an unrelated self-signed cert. */
public class CertificateChainCleanerTest {

    private X509Certificate leaf, inter, root, other;

    /** Trusts only root. */
    private final TrustAnchorFinder trustsRoot = new TrustAnchorFinder() {
        @Override
        public boolean isTrustAnchor(X509Certificate certificate) {
            // Equality with root is the only test of trust, so other, although self-signed, is
            // never an anchor.
            return certificate.equals(root);
        }

        @Override
        public X509Certificate findTrustAnchor(X509Certificate certificate) {
            // Returns root only for a certificate that root issued, here inter; anything else gets
            // null.
            return CertificateChainCleaner.isIssuedBy(root, certificate) ? root : null;
        }
    };

    @Before
    public void loadChain() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("chain.pem")) {
            // The certificates come back in file order, which the indexes below rely on.
            X509Certificate[] certs = CertificateFactory.getInstance("X.509")
                    .generateCertificates(in).toArray(new X509Certificate[0]);
            leaf = certs[0];
            inter = certs[1];
            root = certs[2];
            other = certs[3];
        }
    }

    @Test
    public void cleanChainAppendsTheAnchorAndDropsWhatFollowsABreak() throws Exception {
        assertArrayEquals(new X509Certificate[] {leaf, inter, root},
                CertificateChainCleaner.cleanChain(new X509Certificate[] {leaf, inter}, trustsRoot));
        assertArrayEquals(new X509Certificate[] {leaf, inter, root},
                CertificateChainCleaner.cleanChain(new X509Certificate[] {leaf, inter, other}, trustsRoot));
    }

    @Test
    public void cleanChainThrowsWithoutAnAnchor() {
        assertThrows(CertificateException.class,
                () -> CertificateChainCleaner.cleanChain(new X509Certificate[] {leaf, other, inter}, trustsRoot));
        // A trusted root that did not issue the certificate before it is dropped and counts for nothing.
        assertThrows(CertificateException.class,
                () -> CertificateChainCleaner.cleanChain(new X509Certificate[] {leaf, root}, trustsRoot));
    }
}
