package android.net.http;

/**
 * Implements every callback of EventHandler, but each body throws, so no instance can be made or used at run
 * time.
 */
public class LoggingEventHandler implements EventHandler {

    /**
     * Because the constructor throws, none of the instance methods below can ever be reached.
     */
    public LoggingEventHandler() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Not part of EventHandler; only callers typed as LoggingEventHandler can call it.
     */
    public void requestSent() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void status(int majorVersion, int minorVersion, int code, String reasonPhrase) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void certificate(SslCertificate certificate) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void error(int id, String description) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean handleSslErrorRequest(SslError error) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void endData() {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void headers(Headers headers) {
        throw new RuntimeException("Stub!");
    }

    /**
     * The parameter is named length here and len in EventHandler; only the type and position must
     * match.
     */
    @Override
    public void data(byte [] data, int length) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Extra method outside EventHandler, taking the new location and whether the move is permanent.
     */
    public void locationChanged(String newLocation, boolean permanent) {
        throw new RuntimeException("Stub!");
    }
}
