// Small replacement of xUtils 2.x written for this project: HTTP over HttpURLConnection on a background
// thread, with the RequestCallBack calls delivered on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    /** connTimeout: connect and read timeout in ms. */
    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /**
     * POST sends the params as an application/x-www-form-urlencoded UTF-8 body; GET appends them to
     * the url. onStart, then onSuccess (status below 300) or onFailure, run on the main looper.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        // send returns nothing in this stub, unlike xUtils, whose send returns an HttpHandler that
        // lets the caller cancel the request.
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            HttpURLConnection conn = null;
            try {
                boolean post = method == HttpRequest.HttpMethod.POST;
                String body = params == null ? "" : params.toFormBody();
                String target = post || body.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + body;
                conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setRequestMethod(method.name());
                if (post) {
                    byte[] bytes = body.getBytes("UTF-8");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(bytes);
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    String msg = conn.getResponseMessage();
                    main.post(() -> callBack.onFailure(new HttpException(code + " " + msg), msg));
                    return;
                }
                final ResponseInfo<T> info = new ResponseInfo<T>((T) readUtf8(conn.getInputStream()));
                main.post(() -> callBack.onSuccess(info));
            } catch (IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    private static String readUtf8(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        in.close();
        return buf.toString("UTF-8");
    }
}
