/*
 * Shows a custom toast from layout_toast_tip: a square panel with a status icon and text, centered
 * on screen. Callers create it through makeText, which runs the private constructor to build the
 * view and the underlying Toast. Callers then call show, and setGravity can move the toast
 * afterwards.
 */
package net.pririnor.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.pririnor.app.R;
import net.pririnor.app.utils.ScreenUtils;

/**
 * 显示提示信息Toast
 */
public class TipToast {
    /**
     * Status codes passed to makeText; any other value leaves the layout's default image in
     * ivStatus.
     */
    public static final int STATUS_ERROR = 0;
    public static final int STATUS_SUCCESS = 1;
    
    private Toast mToast;
    
    private TipToast(Context context, CharSequence text, int duration, int status) {
        View mBaseView = LayoutInflater.from(context).inflate(R.layout.layout_toast_tip, null);
        TextView tvTip = mBaseView.findViewById(R.id.tvTip);
        ImageView ivStatus = mBaseView.findViewById(R.id.ivStatus);
        LinearLayout llContent = mBaseView.findViewById(R.id.llContent);
        
        tvTip.setText(text);
        if (status == STATUS_ERROR) {
            ivStatus.setImageResource(R.mipmap.tip_error_m);
        } else if (status == STATUS_SUCCESS) {
            ivStatus.setImageResource(R.mipmap.tip_success_m);
        }
        
        double screenWidth = ScreenUtils.getScreenWidth();
        // Scales 220 units of a 750-wide design to the screen. With a width of 1080, 220 * 1.44 =
        // 316.8, and adding 0.5 before truncating rounds it to 317 for both sides.
        double width = 220 * (screenWidth / 750.0);
        int finalWH = (int) (width + 0.5);
        llContent.setLayoutParams(new LinearLayout.LayoutParams(finalWH, finalWH));
        
        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(mBaseView);
        // Centers with zero offsets by default; mToast is already set, so the null check in
        // setGravity passes.
        setGravity(Gravity.CENTER, 0, 0);
    }
    
    public static TipToast makeText(Context context, CharSequence text, int duration, int status) {
        return new TipToast(context, text, duration, status);
    }
    
    /**
     * Show the view for the specified duration.
     */
    public void show() {
        // Any exception from Toast.show is caught and printed, so a failed show never reaches the
        // caller.
        try {
            if (mToast != null) {
                mToast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Set the position of the toast on the screen.
     *
     * @param gravity gravity of the toast
     * @param xOffset horizontal offset
     * @param yOffset vertical offset
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }
}
