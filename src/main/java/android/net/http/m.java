package android.net.http;

import java.io.InputStream;
import java.util.Map;

/**
 * Compile-only stub whose constructors and methods all throw when called.
 */
public class m {
    /**
     * Public constant fixed at 16, readable without an instance.
     */
    public static final int a = 16;

    public m(RequestQueue queue, String url, android.net.a.a listener, String requestFlag,
                          Map<String, String> params, InputStream inputStream, int requestVersion,
                          k retryPolicy) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Same as the constructor above, plus a client of type d.
     */
    public m(RequestQueue queue, String url, android.net.a.a listener, String requestFlag,
                          Map<String, String> params, InputStream inputStream, int requestVersion,
                          k retryPolicy, d baseClient) {
        throw new RuntimeException("Stub!");
    }

    public void a() {
        throw new RuntimeException("Stub!");
    }

    public void a(boolean retryable) {
        throw new RuntimeException("Stub!");
    }

    public void b(boolean shouldCache) {
        throw new RuntimeException("Stub!");
    }

    public boolean b() {
        throw new RuntimeException("Stub!");
    }

    public int c() {
        throw new RuntimeException("Stub!");
    }

    public void a(int priority) {
        throw new RuntimeException("Stub!");
    }

    public boolean a(String url, int statusCode, Map<String, String> headers) {
        throw new RuntimeException("Stub!");
    }

    public void a(boolean enabled, String event, String detail) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Overload taking six strings after the event name.
     */
    public void a(boolean enabled, String event, String first, String second, String third, String fourth, String fifth, String sixth) {
        throw new RuntimeException("Stub!");
    }

    public String d() {
        throw new RuntimeException("Stub!");
    }

    public static String a(String url, String cacheKey) {
        throw new RuntimeException("Stub!");
    }

    public void e() {
        throw new RuntimeException("Stub!");
    }

    public void f() {
        throw new RuntimeException("Stub!");
    }

    public static String c(boolean isShouldCache) {
        throw new RuntimeException("Stub!");
    }
}
