package net.pririnor.app.widget.photolib;

import android.graphics.Bitmap;

/**
 * A photo picked through GetSimplePhotoHelper, already decoded.
 */
public class SimplePhoto {

    public Bitmap bitmap;

    public SimplePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
