package dk.dravavia.swanmobile.network;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

/**
 * Holds the app's one shared OkHttp client. Its TLS sockets have TLSv1.2 enabled through
 * Tls12SocketFactory.
 */
public class BasicAuthOkHttpClient {

    private static OkHttpClient client;

    /**
     * Builds the client on first use and hands out the same instance afterwards.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            final OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                final SSLContext context = SSLContext.getInstance("TLSv1.2");
                context.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(context.getSocketFactory()));
            } catch (GeneralSecurityException e) {
                // Without TLSv1.2 the platform's default sockets are used.
            }
            client = builder.build();
        }
        return client;
    }
}
