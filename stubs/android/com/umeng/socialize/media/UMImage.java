// Stand-in for Umeng's UMImage (com.umeng.socialize.media): an image given by URL, used as the
// thumbnail of a shared link. Android's share chooser takes no thumbnail, so the URL is not kept.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share, given by its URL. */
public class UMImage {

    public UMImage(Context context, String url) {
    }
}
