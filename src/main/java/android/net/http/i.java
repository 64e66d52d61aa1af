package android.net.http;

import android.content.Context;

import java.io.File;

import org.apache.http.HttpHost;

/**
 * Compile-only stub; the constructor passes nulls to the superclass and then throws.
 */
public class i extends d {

    protected n c;
    protected b d;

    i() {
        super((Context) null, (HttpHost) null, (l) null);
        throw new RuntimeException("Stub!");
    }

    public static void a(File file) {
        throw new RuntimeException("Stub!");
    }

}
