/*
 * Part of the backend replacement (see WtktServer): the TLS side of the proxy for the app's https
 * addresses. The certificate is made at start with the JDK's keytool, and this JVM is told to
 * trust it (javax.net.ssl.trustStore), so the run in this process reaches the server over https.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class Tls {

    static final String HOST = "www.courses.example";
    /** Every server address the app names, as the certificate lists them. */
    private static final String NAMES = "dns:" + HOST + ",dns:www.app-server.example,dns:api.server.example"
            + ",ip:203.0.113.10,ip:203.0.113.1";
    private static final String PASSWORD = "wtkt-server";

    private final SSLContext context;

    Tls() throws Exception {
        File keystore = File.createTempFile("wtkt-server", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=" + NAMES,
                "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // The JDK's TLS classes set themselves up on first use with the EC parameters of the first
        // security provider; under Robolectric that is Conscrypt, which lacks some, so they are set
        // up now, with Conscrypt stepped aside.
        Provider conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    /** The tunnelled socket as the server end of a TLS connection. */
    Socket wrap(Socket socket) throws Exception {
        SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket, HOST, socket.getPort(), true);
        secure.setUseClientMode(false);
        secure.startHandshake();
        return secure;
    }
}
