package android.net.http;

/**
 * Implements every callback of f, but each body throws, so no instance can be made or used at run
 * time.
 */
public class j implements f {

    public j() {
        throw new RuntimeException("Stub!");
    }

    public void b() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(int nativeError, int httpError, int responseCode, String errorMsg) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(n certificate) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(int statusCode, String responseText) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean a(o handle) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(g requestInfo) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void a(byte [] data, int length) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Extra method outside f, taking a host and a flag.
     */
    public void a(String host, boolean isEnabled) {
        throw new RuntimeException("Stub!");
    }
}
