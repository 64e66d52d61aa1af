/*
 * Declares the controls for one queued request: cancel, pause, the answer to an SSL error,
 * redirect counting, basic or digest auth setup, and a blocking wait. Every constructor and method
 * body throws a RuntimeException, so the class only fixes the signatures that callers compile
 * against.
 */
package android.net.http;

import android.net.WebAddress;

import java.io.InputStream;
import java.util.Map;

public class RequestHandle {
    /**
     * A public redirect cap of 16. Callers can read it without making an instance, since it is a
     * compile-time constant.
     */
    public static final int MAX_REDIRECT_COUNT = 16;

    public RequestHandle(RequestQueue queue, String url, WebAddress uri, String method,
                          Map<String, String> headers, InputStream bodyProvider, int bodyLength,
                          Request request) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Same as the constructor above, plus the connection to use.
     */
    public RequestHandle(RequestQueue queue, String url, WebAddress uri, String method,
                          Map<String, String> headers, InputStream bodyProvider, int bodyLength,
                          Request request, Connection connection) {
        throw new RuntimeException("Stub!");
    }

    public void cancel() {
        throw new RuntimeException("Stub!");
    }

    public void pauseRequest(boolean pause) {
        throw new RuntimeException("Stub!");
    }

    public void handleSslErrorResponse(boolean proceed) {
        throw new RuntimeException("Stub!");
    }

    public boolean isRedirectMax() {
        throw new RuntimeException("Stub!");
    }

    public int getRedirectCount() {
        throw new RuntimeException("Stub!");
    }

    public void setRedirectCount(int count) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns a boolean and takes the redirect target, the reply's status code and its cache
     * headers.
     */
    public boolean setupRedirect(String redirectTo, int statusCode, Map<String, String> cacheHeaders) {
        throw new RuntimeException("Stub!");
    }

    public void setupBasicAuthResponse(boolean isProxy, String username, String password) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Like setupBasicAuthResponse, plus the digest challenge: realm, nonce, qop, algorithm and opaque.
     */
    public void setupDigestAuthResponse(boolean isProxy, String username, String password, String realm, String nonce, String qop, String algorithm, String opaque) {
        throw new RuntimeException("Stub!");
    }

    public String getMethod() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Static, so a basic-auth value can be computed from a username and password without any
     * request.
     */
    public static String computeBasicAuthResponse(String username, String password) {
        throw new RuntimeException("Stub!");
    }

    public void waitUntilComplete() {
        throw new RuntimeException("Stub!");
    }

    public void processRequest() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Static. The boolean chooses between the proxy and the server form of the authorization
     * header name.
     */
    public static String authorizationHeader(boolean isProxy) {
        throw new RuntimeException("Stub!");
    }
}
