/*
 * Lets the user pick a picture source and reports the choice through DialogHeadChoseListener as
 * PIC_CAMERA, PIC_ALBUM or a cancel callback. Layout and views are bound in onCreate, which the
 * first show triggers. For that reason showDialog must call show before touching the title view.
 */
package net.pririnor.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.utils.ScreenUtils;

/**
 * This is a picture-source chooser built on a reused layout. tv_famel means camera (PIC_CAMERA) and
 * tv_male means album (PIC_ALBUM).
 */
public class SelPicDialog extends Dialog implements View.OnClickListener {
    /**
     * 选择照相
     */
    public static final int PIC_CAMERA = 200;
    /**
     * 相册选择
     */
    public static final int PIC_ALBUM = 201;
    /**
     * Null until onCreate runs on the first show.
     */
    TextView tv_dialog_title, tv_famel, tv_male, tv_cancle;
    Context context;
    DialogHeadChoseListener dialogHeadChoseListener;

    public SelPicDialog(Context context, DialogHeadChoseListener dialogHeadChoseListener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.dialogHeadChoseListener = dialogHeadChoseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sel_pic);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // 80% of the screen width, for example 864 px on a screen 1080 px wide.
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.80);
        window.setAttributes(p);

        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_famel = findViewById(R.id.tv_famel);
        tv_male = findViewById(R.id.tv_male);
        tv_cancle = findViewById(R.id.tv_cancle);

        tv_famel.setOnClickListener(this);
        tv_male.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        // Default title; showDialog replaces it after show.
        tv_dialog_title.setText("添加图片");
        tv_male.setText("相册");
        tv_famel.setText("相机拍照");

        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // Each branch reports its choice before dismissing, and only one of the three views can
        // match a click.
        if (view == tv_famel) {
            dialogHeadChoseListener.choseHead(PIC_CAMERA);
            dismiss();
        }

        if (view == tv_male) {
            dialogHeadChoseListener.choseHead(PIC_ALBUM);
            dismiss();
        }

        if (view == tv_cancle) {
            // Cancel is reported too, so the caller learns the dialog closed without a choice.
            dialogHeadChoseListener.onChoseHeadCancel();
            dismiss();
        }

    }

    public void showDialog(String message) {
        // Must come before setText. On first display, show runs onCreate, which binds
        // tv_dialog_title and sets the default title that this line then overwrites.
        show();
        tv_dialog_title.setText(message);
    }

    public interface DialogHeadChoseListener {
        void choseHead(int type);

        void onChoseHeadCancel();
    }
}
