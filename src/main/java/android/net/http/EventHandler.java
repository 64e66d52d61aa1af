/*
 * Defines the callbacks a request's consumer receives: status line, certificate, headers, body
 * chunks, end of data, errors, and a yes-or-no answer to an SSL error.
 */
package android.net.http;

/**
 * Callback set for one request; the int constants are zero or negative codes passed to error()
 * as its id.
 */
public interface EventHandler {

	/**
	 * The values run from 0 down to -15 (-0x000f). ERROR_UNSUPPORTED_SCHEME (-10) is listed before
	 * ERROR_FAILED_SSL_HANDSHAKE (-11), so the listing is not in numeric order.
	 */
	public static final int
            OK = 0x0000,
            TOO_MANY_REQUESTS_ERROR = -0x000f,
            FILE_NOT_FOUND_ERROR = -0x000e,
            FILE_ERROR = -0x000d,
            ERROR_BAD_URL = -0x000c,
            ERROR_UNSUPPORTED_SCHEME = -0x000a,
            ERROR_FAILED_SSL_HANDSHAKE = -0x000b,
            ERROR_REDIRECT_LOOP = -0x0009,
            ERROR_TIMEOUT = -0x0008,
            ERROR_IO = -0x0007,
            ERROR_CONNECT = -0x0006,
            ERROR_PROXYAUTH = -0x0005,
            ERROR_AUTH = -0x0004,
            ERROR_UNSUPPORTED_AUTH_SCHEME = -0x0003,
            ERROR_LOOKUP = -0x0002,
            ERROR = -0x0001;

	public abstract void status(int majorVersion, int minorVersion, int code, String reasonPhrase);

	public abstract void certificate(SslCertificate certificate);

	public abstract void data(byte [] data, int len);

	public abstract void error(int id, String description);

	public abstract boolean handleSslErrorRequest(SslError error);

	public abstract void endData();

	public abstract void headers(Headers headers);
}
