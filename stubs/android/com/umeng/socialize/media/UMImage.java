// Stand-in for Umeng's UMImage (com.umeng.socialize.media): an image given by URL, used as the
// thumbnail of a shared link.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its URL. */
public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
