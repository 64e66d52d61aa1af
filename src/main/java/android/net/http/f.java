package android.net.http;

/**
 * Callback set for one request; the int constants are zero or negative codes passed as
 * nativeError.
 */
public interface f {

	/**
	 * Zero is the only non-negative code; all others lie between -15 and -1.
	 */
	public static final int
            o = 0x0000,
            p = -0x000f,
            n = -0x000e,
            m = -0x000d,
            c = -0x000c,
            l = -0x000a,
            e = -0x000b,
            i = -0x0009,
            j = -0x0008,
            f = -0x0007,
            d = -0x0006,
            h = -0x0005,
            b = -0x0004,
            k = -0x0003,
            g = -0x0002,
            a = -0x0001;

	public abstract void a(int nativeError, int httpError, int responseCode, String errorMsg);

	public abstract void a(n certificate);

	public abstract void a(byte [] data, int len);

	public abstract void a(int statusCode, String responseText);

	public abstract boolean a(o responseHandle);

	public abstract void a();

	public abstract void a(g requestInfo);
}
