/*
 * Builds a TLS SSLContext that presents a client certificate. The PEM key and chain go into an
 * in-memory key store under the alias "client". A trust store is built only when trust
 * certificates are given; otherwise SSLContext.init receives null trust managers and the platform
 * default is used.
 */
package app.core.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import io.grpc.util.CertificateUtils;

/**
 * TLS context for a client that shows a certificate: the PEM certificate chain and its PKCS#8 PEM private key. The
 * server is checked against the given PEM trust certificates, or against the platform's default trust when there are
 * none.
 */
public final class SslContextHelper {

    private SslContextHelper() {
    }

    public static SSLContext buildSslContext(InputStream trustCertificates, InputStream certificateChain,
            InputStream privateKey) throws GeneralSecurityException, IOException {
        // The empty password protects the key entry, and the same password must be given to the
        // key manager factory to unlock it.
        char[] password = new char[0];
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store instead of reading a file.
        keyStore.load(null, null);
        keyStore.setKeyEntry("client", CertificateUtils.getPrivateKey(privateKey), password,
                CertificateUtils.getX509Certificates(certificateChain));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);

        TrustManager[] trustManagers = null;
        if (trustCertificates != null) {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            X509Certificate[] certificates = CertificateUtils.getX509Certificates(trustCertificates);
            for (int i = 0; i < certificates.length; i++) {
                // Aliases run "trust0", "trust1" and so on, so each certificate gets its own
                // entry.
                trustStore.setCertificateEntry("trust" + i, certificates[i]);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trustStore);
            trustManagers = factory.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // A null random source makes the context use the default SecureRandom.
        context.init(keyManagers.getKeyManagers(), trustManagers, null);
        return context;
    }
}
