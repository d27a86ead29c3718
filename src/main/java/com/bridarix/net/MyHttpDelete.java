package com.bridarix.net;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A DELETE request that may carry a body.
 */
public class MyHttpDelete extends HttpEntityEnclosingRequestBase {

    public MyHttpDelete(String uri) {
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }
}
