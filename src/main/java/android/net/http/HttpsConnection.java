/*
 * Stub subclass of Connection: the constructor passes nulls to the superclass, then throws, and
 * initializeEngine throws RuntimeException("Stub!"), so nothing here does real work.
 */
package android.net.http;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpHost;

public class HttpsConnection extends Connection {

    protected SslCertificate mCertificate;
    protected AndroidHttpClientConnection mHttpClientConnection;

    HttpsConnection() {
        super((Context) null, (HttpHost) null, (RequestFeeder) null);
        throw new RuntimeException("Stub!");
    }

    public static void initializeEngine(File sessionDir) {
        throw new RuntimeException("Stub!");
    }

}
