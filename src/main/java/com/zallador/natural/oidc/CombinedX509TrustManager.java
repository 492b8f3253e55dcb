/*
 * Chains up to three X509 trust managers into one. A certificate chain is accepted as soon as one
 * of them accepts it, tried in the order tm1, tm2, tm3, and null delegates are skipped. The
 * accepted-issuer list is the three lists joined together.
 */
package com.zallador.natural.oidc;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The Combined X509 Trust Manager
 */
public class CombinedX509TrustManager implements X509TrustManager {
    private final X509TrustManager tm1;
    private final X509TrustManager tm2;
    private final X509TrustManager tm3;

    public CombinedX509TrustManager(X509TrustManager tm1, X509TrustManager tm2, X509TrustManager tm3) {
        this.tm1 = tm1;
        this.tm2 = tm2;
        this.tm3 = tm3;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With no delegates at all, nothing can vouch for the chain, so it fails at once.
        if (tm1 == null && tm2 == null && tm3 == null) {
            throw new CertificateException("No TrustManager available to validate the certificate!");
        }

        // A CertificateException from tm1 or tm2 is swallowed so the next delegate gets a try;
        // other exceptions are not caught and propagate.
        try {
            if (tm1 != null) { tm1.checkClientTrusted(chain, authType); return; }
        } catch (CertificateException ignored) {}

        try {
            if (tm2 != null) { tm2.checkClientTrusted(chain, authType); return; }
        } catch (CertificateException ignored) {}

        // tm3 is the last delegate, so its rejection propagates with its own message instead of
        // being swallowed.
        if (tm3 != null) {
            tm3.checkClientTrusted(chain, authType);
            return;
        }

        // Reached only when tm3 is null and every non-null earlier delegate rejected the chain.
        throw new CertificateException("No valid TrustManager could verify the client certificate.");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Uses the same order and fallback as checkClientTrusted, calling checkServerTrusted on
        // each delegate.
        if (tm1 == null && tm2 == null && tm3 == null) {
            throw new CertificateException("No TrustManager available to validate the server certificate!");
        }

        try {
            if (tm1 != null) { tm1.checkServerTrusted(chain, authType); return; }
        } catch (CertificateException ignored) {}

        try {
            if (tm2 != null) { tm2.checkServerTrusted(chain, authType); return; }
        } catch (CertificateException ignored) {}

        if (tm3 != null) {
            tm3.checkServerTrusted(chain, authType);
            return;
        }

        throw new CertificateException("No valid TrustManager could verify the server certificate.");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Missing delegates contribute empty arrays. The result keeps the order tm1, tm2, tm3 and
        // does not remove duplicates, so 2 + 0 + 3 issuers give an array of 5.
        X509Certificate[] issuers1 = tm1 != null ? tm1.getAcceptedIssuers() : new X509Certificate[0];
        X509Certificate[] issuers2 = tm2 != null ? tm2.getAcceptedIssuers() : new X509Certificate[0];
        X509Certificate[] issuers3 = tm3 != null ? tm3.getAcceptedIssuers() : new X509Certificate[0];

        X509Certificate[] combined = new X509Certificate[
            issuers1.length + issuers2.length + issuers3.length
        ];

        System.arraycopy(issuers1, 0, combined, 0, issuers1.length);
        System.arraycopy(issuers2, 0, combined, issuers1.length, issuers2.length);
        System.arraycopy(issuers3, 0, combined, issuers1.length + issuers2.length, issuers3.length);

        return combined;
    }
}
