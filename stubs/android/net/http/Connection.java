// Compile-only stand-in written for this project: a type that the compile-only android.net.http files name; nothing calls it.
package android.net.http;

import android.content.Context;

import org.apache.http.HttpHost;

public class Connection {
    Connection(Context context, HttpHost host, RequestFeeder requestFeeder) {
        throw new RuntimeException("Stub!");
    }
}
