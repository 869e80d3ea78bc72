// Stand-in for OkGo's GetRequest (com.lzy.okgo.request): a plain HTTP GET of one URL, built by
// OkGo.get and carried out by the OkDownload stand-in.
package com.lzy.okgo.request;

/** A GET request for url; T is the result type (File for downloads). */
public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
