package net.pririnor.app.widget.photolib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.pririnor.app.utils.ImagePickUtil;
import net.pririnor.app.utils.PermissionUtil;

/**
 * Gets one photo from the album or the camera and hands it back decoded. The host activity does
 * not forward onActivityResult: a headless support Fragment added to the activity starts the
 * picker and receives the result. The host must be a FragmentActivity.
 */
public class GetSimplePhotoHelper {

    /** choicePhoto type 1 takes a picture with the camera; any other type picks from the album. */
    private static final int TYPE_CAMERA = 1;

    private static final String FRAGMENT_TAG = "GetSimplePhotoHelper";

    /**
     * Receives the outcome of one choicePhoto call: the photo with the type it was asked with, or
     * a cancel (nothing picked, or the image could not be read).
     */
    public interface OnSelectedPhotoListener {
        void onSelectedPhoto(int superType, SimplePhoto photo);

        void onSelectPhotoCancel();
    }

    private final Activity mActivity;

    private GetSimplePhotoHelper(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A helper bound to activity; keep one per activity.
     */
    public static GetSimplePhotoHelper getPhotoHelperInstance(Activity activity) {
        return new GetSimplePhotoHelper(activity);
    }

    /**
     * Opens the album (type 0) or the camera (type 1; the camera permission is asked first through
     * PermissionUtil, and a refusal ends there without a callback). The camera writes to the
     * app's cache, and the file is deleted once decoded; outDir and maxSide are not used. The
     * listener is called once, on the main thread.
     */
    public void choicePhoto(int type, File outDir, OnSelectedPhotoListener listener, Integer maxSide) {
        FragmentManager fm = ((FragmentActivity) mActivity).getSupportFragmentManager();
        PhotoFragment fragment = (PhotoFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PhotoFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.listener = listener;
        fragment.type = type;
        if (type == TYPE_CAMERA) {
            final PhotoFragment f = fragment;
            PermissionUtil.getInstance().askCamera(granted -> {
                if (granted) {
                    f.openCamera();
                }
            });
        } else {
            fragment.openAlbum();
        }
    }

    /**
     * Headless fragment that starts the picker and turns its result into a SimplePhoto. It keeps
     * the request of the last choicePhoto call only.
     */
    public static class PhotoFragment extends Fragment {

        private static final int REQUEST_ALBUM = 0x5101;
        private static final int REQUEST_CAMERA = 0x5102;

        OnSelectedPhotoListener listener;
        int type;
        private File mCameraFile;

        void openAlbum() {
            start(ImagePickUtil.albumIntent(), REQUEST_ALBUM);
        }

        void openCamera() {
            Context ctx = getActivity();
            if (ctx == null) {
                return;
            }
            mCameraFile = ImagePickUtil.cameraFile(ctx);
            start(ImagePickUtil.cameraIntent(mCameraFile), REQUEST_CAMERA);
        }

        private void start(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                cancel();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_ALBUM && requestCode != REQUEST_CAMERA) {
                return;
            }
            Uri uri = null;
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_ALBUM) {
                    uri = data != null ? data.getData() : null;
                } else if (mCameraFile != null) {
                    uri = Uri.fromFile(mCameraFile);
                }
            }
            Bitmap bitmap = uri != null ? decode(uri) : null;
            if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
                mCameraFile.delete();
                mCameraFile = null;
            }
            OnSelectedPhotoListener l = listener;
            listener = null;
            if (l == null) {
                return;
            }
            if (bitmap != null) {
                l.onSelectedPhoto(type, new SimplePhoto(bitmap));
            } else {
                l.onSelectPhotoCancel();
            }
        }

        private void cancel() {
            OnSelectedPhotoListener l = listener;
            listener = null;
            if (l != null) {
                l.onSelectPhotoCancel();
            }
        }

        /**
         * Decodes the image at uri; null when it cannot be read.
         */
        private Bitmap decode(Uri uri) {
            Context ctx = getActivity();
            if (ctx == null) {
                return null;
            }
            try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
    }
}
