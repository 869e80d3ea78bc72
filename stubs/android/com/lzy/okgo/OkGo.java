// Stand-in for OkGo (com.lzy.okgo), the HTTP library's entry point. Only what the app calls:
// init(Application), which gives the download stand-ins a Context for storage, and get(url),
// which builds the GET request handed to OkDownload.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

/** Holds the application context; builds GET requests. */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private volatile Application context;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Called once from Application.onCreate. */
    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** The Application given to init, or null before it. */
    public Context getContext() {
        return context;
    }

    /** A plain GET of url. */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
