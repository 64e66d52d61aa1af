package android.net.http;

import java.io.IOException;

import javax.net.ssl.SSLSocket;

/**
 * Every member throws on call, so this class only lets callers compile against these signatures.
 */
public class c {

    c() { throw new RuntimeException("Stub!"); }

    public static c a() { throw new RuntimeException("Stub!"); }

    public o a( i client, SSLSocket sslSocket, String host) throws IOException { throw new RuntimeException("Stub!"); }

    public static o a( byte[][] chain, String authType,String host) throws IOException { throw new RuntimeException("Stub!"); }

    public static void b() { throw new RuntimeException("Stub!"); }
}
