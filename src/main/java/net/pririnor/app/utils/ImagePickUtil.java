package net.pririnor.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import net.pririnor.app.widget.dialog.SelPicDialog;

/**
 * 拍照 / 相册选图. show() offers both through SelPicDialog and starts the chosen activity for
 * result (request codes SelPicDialog.PIC_CAMERA = 200, PIC_ALBUM = 201); the host forwards its
 * onActivityResult here.
 */
public class ImagePickUtil implements SelPicDialog.DialogHeadChoseListener {

    private final Activity mActivity;
    private MyDismiss mCancel;
    /** Where the camera writes the photo. */
    private File mCameraFile;

    public ImagePickUtil(Activity activity) {
        mActivity = activity;
    }

    /**
     * Called when the chooser is closed without a choice, or the chosen app cannot be opened.
     */
    public void setCancel(MyDismiss cancel) {
        mCancel = cancel;
    }

    public void show() {
        if (mActivity == null || mActivity.isFinishing()) {
            onChoseHeadCancel();
            return;
        }
        new SelPicDialog(mActivity, this).show();
    }

    @Override
    public void choseHead(int type) {
        Intent intent;
        if (type == SelPicDialog.PIC_CAMERA) {
            mCameraFile = cameraFile(mActivity);
            intent = cameraIntent(mCameraFile);
        } else {
            intent = albumIntent();
        }
        try {
            mActivity.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            onChoseHeadCancel();
        }
    }

    @Override
    public void onChoseHeadCancel() {
        if (mCancel != null) {
            mCancel.dismiss();
        }
    }

    /**
     * Hands the captured (200) or picked (201) image's Uri to cb; null when there is none or the
     * user backed out. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, MyUri cb) {
        if (requestCode != SelPicDialog.PIC_CAMERA && requestCode != SelPicDialog.PIC_ALBUM) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SelPicDialog.PIC_CAMERA && mCameraFile != null && mCameraFile.length() > 0) {
                uri = Uri.fromFile(mCameraFile);
            } else if (data != null) {
                uri = data.getData();
            }
        }
        if (cb != null) {
            cb.getUri(uri);
        }
    }

    /** Picks an image from the album. */
    public static Intent albumIntent() {
        return new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    }

    /** A new file in the app's cache for the camera to write its photo to. */
    public static File cameraFile(Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
    }

    /** Takes a photo into file (a file:// Uri, which MApplication allows). */
    public static Intent cameraIntent(File file) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
    }

    public interface MyDismiss {
        void dismiss();
    }

    public interface MyUri {
        void getUri(Uri uri);
    }
}
