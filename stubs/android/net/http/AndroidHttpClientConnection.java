// Compile-only stand-in written for this project: a type that the compile-only android.net.http files name; nothing calls it.
package android.net.http;

public class AndroidHttpClientConnection {
}
