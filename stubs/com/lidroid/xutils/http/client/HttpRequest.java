// Small replacement of xUtils 2.x written for this project: the request methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    /**
     * Only GET and POST, unlike xUtils, which also has PUT, DELETE and others.
     */
    public enum HttpMethod {
        GET, POST
    }
}
