/*
 * Saves a picture from a URL to the device gallery after the user confirms in a dialog. The
 * confirm path starts a worker thread that downloads and decodes the image, then writes it as JPEG
 * into OkDownload's folder. The file is then handed to the UI thread to be registered with
 * MediaStore and deleted. Failures show a hint on the UI thread.
 */
package net.pririnor.app.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.lzy.okserver.OkDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.widget.dialog.TipDialog;

public class SaveUtils {

    private ActivityBase mContext;
    /**
     * Stream fields set on the worker thread during a save and closed there.
     */
    InputStream inputStream;
    BufferedInputStream bufferedInputStream;
    FileOutputStream fos;

    public SaveUtils(ActivityBase context) {
        mContext = context;

    }

    public void save(String url) {
        new TipDialog(mContext, "保存图片至手机", "确定", "取消", new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {

                // The download runs off the UI thread, where Android does not allow network
                // access.
                new Thread(
                        () -> {


                                urlToBitMap(url);


                        }
                ).start();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }


    private void urlToBitMap(String picUrl) {

        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(picUrl);
            URLConnection connection = url.openConnection();
            httpURLConnection = (HttpURLConnection) connection;
            int length = httpURLConnection.getContentLength();
            connection.connect();
            inputStream = connection.getInputStream();
            // Without a length (-1, as with a chunked reply) the default buffer size is used.
            bufferedInputStream = length > 0
                    ? new BufferedInputStream(inputStream, length)
                    : new BufferedInputStream(inputStream);
            // A body that does not decode as an image gives null; then nothing is saved and no
            // hint is shown.
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            inputStream.close();
            if (bitmap != null) {
                saveToAlbum(bitmap, picUrl);
            }
        } catch (Exception e) {
            mContext.runOnUiThread(() -> {
                HintUtil.showErrorHint(mContext, "保存失败");
            });

            e.printStackTrace();
        } finally {
            // The connection is released on success and on failure alike.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }


    private void saveToAlbum(Bitmap mBitmap, String picUrl) {
        // The file name is the URL's last path segment, e.g. a/b/pic.jpg gives pic.jpg, so two
        // URLs ending in the same segment write to the same file.
        String[] split = picUrl.split("/");
        String numName = split[split.length - 1];
        final File file = new File(OkDownload.getInstance().getFolder(), numName);

        try {
            fos = new FileOutputStream(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later the process-wide StrictMode VM policy is replaced by one
                // built from an empty builder, and it stays in effect after this save.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }

            // Quality 100 is the highest JPEG setting; the bitmap is re-encoded as JPEG whatever
            // format it was downloaded in.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(file);
        } catch (IOException e) {
            mContext.runOnUiThread(() -> {
                HintUtil.showErrorHint(mContext, "保存失败");
            });

            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Runs on the UI thread. The image is inserted through insertImage, a row pointing at the file
     * path is added, and a scan broadcast is sent, all before the file is deleted.
     */
    private void onSaveSuccess(File file) {

        mContext.runOnUiThread(() -> {
            try {
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("mime_type", "image/jpeg");
            mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // 通知图库更新
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            file.delete();
            HintUtil.showErrorHint(mContext, "保存成功");
        });
    }

}
