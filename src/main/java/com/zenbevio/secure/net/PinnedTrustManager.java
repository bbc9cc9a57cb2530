/*
 * Checks server certificates with the platform's default trust manager for the given key store,
 * then also requires the leaf certificate to match a fixed list of hashes. Client checks and
 * accepted issuers are passed to that delegate unchanged. Every method relies on the delegate set
 * by the constructor.
 */
package com.zenbevio.secure.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

class PinnedTrustManager implements X509TrustManager {

    private X509TrustManager defaultTrustManager = null;
    // hash codes of issuer name + subject name of accepted server certificates
    private static final int[] pinnedHashes = {
            1373588620
    };

    public PinnedTrustManager(KeyStore keyStore) throws KeyStoreException,
            NoSuchAlgorithmException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                .getDefaultAlgorithm());
        tmf.init(keyStore);

        TrustManager[] tms = tmf.getTrustManagers();
        if (tms.length == 0)
            throw new NoSuchAlgorithmException("no trust manager found");
        // Only the first manager the factory returns is used, cast to X509TrustManager.
        this.defaultTrustManager = (X509TrustManager) tms[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (chain == null || chain.length <= 0) {
            throw new CertificateException();
        }

        // Ordinary chain validation runs first; the hash check below only adds a further condition
        // on top of it.
        this.defaultTrustManager.checkServerTrusted(chain, authType);

        // Only the leaf certificate (index 0) is checked. Its id is String.hashCode of the issuer
        // DN followed directly by the subject DN, and it must equal an entry in pinnedHashes or a
        // CertificateException ends the handshake.
        X509Certificate certificate = chain[0];
        X500Principal issuer = certificate.getIssuerX500Principal();
        X500Principal subject = certificate.getSubjectX500Principal();
        int id = new StringBuilder().append(issuer.getName()).append(subject.getName()).toString()
                .hashCode();

        boolean result = false;
        for (int pinnedHash : pinnedHashes) {
            if (pinnedHash == id) {
                result = true;
            }
        }

        if (result == false) {
            throw new CertificateException();
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }

}
