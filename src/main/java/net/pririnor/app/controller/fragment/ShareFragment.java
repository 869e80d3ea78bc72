/*
 * Shows a non-cancelable invite dialog that fetches invite content through UUApi, draws its
 * invited_url as a 540x540 QR code, and offers copy, Umeng share and save-image actions. The
 * fetched ShareViewModel is kept in vm, and each action that needs the link checks it first. Until
 * the fetch succeeds, copy does nothing and share shows an error hint. onResume sizes the window
 * and, one second later, records the decor view and mLlAA sizes. shotScreen refuses to save while
 * those sizes are zero; otherwise it lays out the decor view again so that only its upper part is
 * captured.
 */
package net.pririnor.app.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.pririnor.app.R;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.viewModels.ShareViewModel;

public class ShareFragment extends DialogFragment {
    private static final String TAG = "TAG";
    private Activity mContext;
    private View mView;
    /**
     * Holds the decor view's drawing cache taken by the most recent shotScreen call.
     */
    private Bitmap mBitmap;//位图
    /**
     * Upper section of the dialog layout; its measured height becomes the crop height for saved
     * images.
     */
    private LinearLayout mLlAA;
    /**
     * Invite content from UUApi, null until getInviteContent reports success; copy, share and the
     * QR code all depend on it.
     */
    private ShareViewModel vm;

    /**
     * Sizes recorded by the delayed task in onResume; while any of them is still 0, shotScreen
     * returns false without writing a file.
     */
    private int width = 0;
    private int height = 0;
    private int viewheight = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        mContext = getActivity();
    }

    /**
     * Creates the fragment with an empty arguments bundle; no invite data is passed in, because it
     * is fetched when the dialog is built.
     */
    public static ShareFragment newInstance() {
        Bundle args = new Bundle();
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_share, null);
        ImageView ivQR = view.findViewById(R.id.ivQR);
        ImageView ivClear = view.findViewById(R.id.iv_clear);
        LinearLayout llWeiXin = view.findViewById(R.id.weixin);
        LinearLayout llFriend = view.findViewById(R.id.friend);
        LinearLayout llQQ = view.findViewById(R.id.qq);
        LinearLayout llQQKongJian = view.findViewById(R.id.qqkongjian);
        LinearLayout llFuZhi = view.findViewById(R.id.fuzhi);
        mLlAA = view.findViewById(R.id.llAA);
        // Long-pressing the QR image saves the captured dialog area and reports the outcome in a
        // toast; returning false leaves the event unconsumed.
        ivQR.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (shotScreen(mContext)) {
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "图片保存失败！", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        // Fetches invite content asynchronously; only a "success" status stores the model and
        // draws the QR code, so on failure the image stays empty and vm stays null.
        UUApi.getInviteContent((s, vm) -> {
            if (s.equals("success")) {
                this.vm = vm;
                createQR(vm.invited_url, ivQR, 540, 540);
            }
        });
        llFuZhi.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // With no invite data yet, nothing is copied, no toast appears and the dialog
                // stays open.
                boolean copy = vm != null && copy(vm.invited_url);
                if (copy) {
                    Toast.makeText(mContext, "复制成功!", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });
        // Each share tile dismisses the dialog right after starting the share, even when vm is
        // null; in that case shareByUmeng shows the error hint instead of sharing.
        llWeiXin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                shareByUmeng(mContext, SHARE_MEDIA.WEIXIN);
                dismiss();
            }
        });
        llFriend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                shareByUmeng(mContext, SHARE_MEDIA.WEIXIN_CIRCLE);
                dismiss();
            }
        });
        llQQ.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                shareByUmeng(mContext, SHARE_MEDIA.QQ);
                dismiss();
            }
        });
        llQQKongJian.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                shareByUmeng(mContext, SHARE_MEDIA.QZONE);
                dismiss();
            }
        });
        ivClear.setOnClickListener((view1) -> {
            dismiss();
        });
        builder.setView(view);
        // Back presses and outside taps cannot close the dialog, so it closes only through the
        // close icon, a share tile or a successful copy.
        setCancelable(false);//设置对话框外不可点击
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on the decor view's drawing cache so that shotScreen can read it as a bitmap.
        Window window = getDialog().getWindow();
        window.getDecorView().setDrawingCacheEnabled(true);
        window.getDecorView().buildDrawingCache();
    }

    @Override
    public void onResume() {
        // Sets the window to 83% of the screen width with a content-wrapping height and a
        // transparent background; for example, a 1080 px wide screen gives (int) 896.4 = 896.
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window win = getDialog().getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = (int) (dm.widthPixels * 0.83);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes((WindowManager.LayoutParams) params);

        // measure the laid-out dialog once it has been drawn
        win.getDecorView().postDelayed(() -> {
            // The one-second delay lets layout finish first; a long-press before this task runs
            // finds zeros and fails.
            width = win.getDecorView().getWidth();
            height = mLlAA.getHeight();
            viewheight = win.getDecorView().getHeight();
        },1000);
        // Stored for shotScreen, which lays out this view again to crop the capture.
        mView = win.getDecorView();
        super.onResume();
    }

    /*
     * Saves the upper part of the dialog as an image into Pictures/Screenshots.
     */
    public boolean shotScreen(Activity activity) {
        // Any size still at 0 means the delayed measurement in onResume hasn't run yet, so nothing
        // is saved.
        if (height == 0 || width == 0 || viewheight == 0) {
            return false;
        }
        // The target is Pictures/Screenshots under external storage, and it is created with mkdir
        // when missing.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator + "Screenshots";
        File path1 = new File(path);
        if (!path1.exists()) {
            path1.mkdir();
        }
        // Names the file by the current time in milliseconds, so successive saves get distinct
        // names.
        String file = System.currentTimeMillis() + ".png";
        File imageFile = new File(path1, file);

        // The decor view is laid out to mLlAA's height so the cache holds only the upper part.
        // After the save, whether or not it succeeded, it is laid out again at the full viewheight.
        mView.layout(0, 0, width, height);
        mView.buildDrawingCache();
        mBitmap = mView.getDrawingCache();
        FileOutputStream fos = null;
        boolean isSuccess;
        try {
            fos = new FileOutputStream(imageFile);
            // compress reports whether the PNG was written; that value becomes the method's result
            // once the stream is closed and the media scanner is notified.
            isSuccess = mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
            fos.flush();
            fos.close();
            // Broadcasts a media-scanner request for the new file so that gallery apps can list
            // it.
            Uri uri = Uri.fromFile(imageFile);
            activity.getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mView.layout(0, 0, width, viewheight);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Puts copyStr on the system clipboard as plain text; any exception becomes false, so the
     * caller skips its toast and dismiss.
     */
    private boolean copy(String copyStr) {
        try {
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", copyStr);
            cm.setPrimaryClip(mClipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Encodes url as a QR code of widthPix by heightPix pixels and shows it in imageView; on
     * WriterException the image is left as it was.
     */
    private void createQR(String url, ImageView imageView, int widthPix, int heightPix) {
        try {
            {
                QRCodeWriter writer = new QRCodeWriter();
                Map<EncodeHintType, String> map = new HashMap<EncodeHintType, String>();
                // The UTF-8 character set hint makes non-ASCII characters in the link encode as
                // UTF-8 bytes.
                map.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPix, heightPix, map);
                // Pixels are stored row by row at y * widthPix + x, e.g. x=3, y=2 at width 540
                // gives index 1083. Set modules are black and all others white.
                int[] pixels = new int[widthPix * heightPix];
                //二维矩阵转为一维像素数组
                for (int y = 0; y < heightPix; y++) {
                    for (int x = 0; x < widthPix; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * widthPix + x] = Color.BLACK;
                        } else {
                            pixels[y * widthPix + x] = Color.WHITE;
                        }
                    }
                }
                // An ARGB_8888 bitmap is filled from the pixel array with a stride of widthPix,
                // matching the row-by-row layout above.
                Bitmap zxingBitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
                zxingBitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
                imageView.setImageBitmap(zxingBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    //分享公用方法
    private void shareByUmeng(Activity mContext, SHARE_MEDIA platform) {
        // Without loaded invite data, this shows an error hint and shares nothing.
        if (vm == null) {
            HintUtil.showErrorHint(mContext, "分享失败");
            return;
        }
// 链接的分享
        UMWeb web = new UMWeb(vm.invited_url);
        web.setTitle(vm.invited_title);//标题
        web.setDescription(vm.invited_content);//描述
        UMImage image = new UMImage(mContext, vm.invited_img);
        web.setThumb(image);  //缩略图
        // Opens the share for the given platform with a link card built from vm; the callback only
        // reports the outcome as toasts, and onStart does nothing.
        new ShareAction(mContext)
                .withText("")
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        // The error toast appends the throwable's message to the failure text.
                        Toast.makeText(mContext, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
                    }
                }).share();
    }

    /**
     * 把两个位图覆盖合成为一个位图，中间图标居中、小
     * @param firstBitmap
     * @param secondBitmap
     * @return
     */
    private Bitmap addPic(Bitmap firstBitmap, Bitmap secondBitmap) {
        // A null base returns null and a null overlay returns the base unchanged; otherwise a new
        // bitmap of the base's size is drawn.
        if (firstBitmap == null) {
            return null;
        }
        if (secondBitmap == null) {
            return firstBitmap;
        }
        // 获取图片的宽高
        int width = firstBitmap.getWidth();
        int height = firstBitmap.getHeight();
        int swidth = secondBitmap.getWidth();
        int sheight = secondBitmap.getHeight();

        // This scale factor makes the overlay one fifth of the base width; for example, a 540 px
        // base and a 100 px overlay give sx = 1.08, so the overlay is drawn 108 px wide.
        float sx =  (float)width*1.0f/5.0f/(float)swidth;

        // 创建一个bitmap
        Bitmap newb = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas cv = new Canvas(newb);

            // draw src into
            cv.drawBitmap(firstBitmap, 0, 0, null);

            // Scaling around the base's centre keeps the overlay, drawn at the centred offset
            // below, centred after scaling.
            cv.scale(sx,sx,width/2,height/2);

            // draw watermark into
            cv.drawBitmap(secondBitmap,(width-swidth)/2,(height-sheight)/2, null);

            cv.save();
            cv.restore();

        } catch (Exception e) {
            return null;
        }
        return newb;
    }
}
