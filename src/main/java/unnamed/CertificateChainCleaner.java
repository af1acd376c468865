/*
 * Trims a peer's X.509 chain to its leading run of properly linked certificates, then requires a
 * trust anchor. The TrustAnchorFinder is asked to recognise anchors inside that run and to supply
 * a missing one after it. cleanChain calls isIssuedBy for each adjacent pair.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;

public final class CertificateChainCleaner {
  /**
   * Walks the chain while each certificate names and signs its predecessor, and drops everything
   * from the first break. For a chain of 3 where chain[2] did not issue chain[1], the loop stops
   * at i = 2, so the lookup uses chain[1]. An empty array throws ArrayIndexOutOfBoundsException at
   * chain[0].
   */
  public static X509Certificate[] cleanChain(X509Certificate[] chain, TrustAnchorFinder trustAnchorFinder) throws CertificateException {
    LinkedList<X509Certificate> cleaned = new LinkedList<>();
    boolean foundTrustAnchor = trustAnchorFinder.isTrustAnchor(chain[0]);
    cleaned.add(chain[0]);
    int i;
    for (i = 1; i < chain.length; i++) {
      if (!isIssuedBy(chain[i], chain[i - 1])) {
        break;
      }
      if (trustAnchorFinder.isTrustAnchor(chain[i])) {
        foundTrustAnchor = true;
      }
      cleaned.add(chain[i]);
    }
    // After the loop, i - 1 is the last certificate kept, so any anchor found here extends the
    // cleaned chain past it.
    X509Certificate trustAnchor = trustAnchorFinder.findTrustAnchor(chain[i - 1]);
    if (trustAnchor != null) {
      cleaned.add(trustAnchor);
      foundTrustAnchor = true;
    }
    if (!foundTrustAnchor) {
      throw new CertificateException("Didn't find a trust anchor in chain cleanup!");
    }
    return cleaned.toArray(new X509Certificate[cleaned.size()]);
  }

  // true if subject was issued and signed by issuer
  public static boolean isIssuedBy(X509Certificate issuer, X509Certificate subject) {
    if (!issuer.getSubjectX500Principal().equals(subject.getIssuerX500Principal())) {
      return false;
    }
    try {
      subject.verify(issuer.getPublicKey());
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }
}
