/*
 * Shows a red packet for the registration reward and claims it when the packet image is tapped. A
 * tap first runs the login check. If a session token is present, it starts the image's frame
 * animation and calls UUApi.getUserRegisterAward. The response is handled through
 * CallUtil.asynCall, which stops the animation. It then either swaps to the claimed view and
 * records the claim in MSession, or shows the server message.
 */
package net.pririnor.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.ScreenUtils;

/**
 * @Description：红包
 */

public class RedPacketDialog extends Dialog {
    private Activity context;
    /**
     * Reward amount in hundredths, displayed after division by 100.
     */
    private double amount;
    private LoginUtil mLoginUtil;
    /**
     * Held in a field so the response handler can stop the animation that the click started.
     */
    private AnimationDrawable mAnimationDrawable;

    public RedPacketDialog(Activity context, double amount) {
        super(context, R.style.Dialog);
        this.context = context;
        this.amount = amount;
        mLoginUtil = new LoginUtil(context);

        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_red_packet, null);
        ImageView iv = v.findViewById(R.id.red);
        FrameLayout fram = v.findViewById(R.id.fram);
        ImageView close = v.findViewById(R.id.ivclose);
        ImageView ivKonw = v.findViewById(R.id.ivKonw);
        TextView tvRedAmount = v.findViewById(R.id.tvRedAmount);
        RelativeLayout rlLingWan = v.findViewById(R.id.rlLingWan);
        RelativeLayout rlLing = v.findViewById(R.id.rlLing);


        iv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(loggedIn -> {
                    // Closes the dialog when the check reports the user is not logged in.
                    if (!loggedIn) {
                        dismiss();
                    }
                });
                // Without a token the claim is not attempted; the dialog stays open unless the
                // login check closed it.
                if (TextUtils.isEmpty(MSession.token)) {
                    return;
                }

                // Relies on the image's drawable being an AnimationDrawable; the cast fails
                // otherwise.
                mAnimationDrawable = (AnimationDrawable) iv.getDrawable();
                mAnimationDrawable.start();
                UUApi.getUserRegisterAward((status, result) -> {
                    // The result is applied only when CallUtil.asynCall runs this block with 720,
                    // not directly inside the API callback.
                    CallUtil.asynCall(720, () -> {
                        if (mAnimationDrawable != null) {
                            mAnimationDrawable.stop();
                        }
                        if (status.equals("success")) {
                            fram.setBackgroundResource(R.mipmap.pop_red_bg_fm);
                            rlLing.setVisibility(View.GONE);
                            rlLingWan.setVisibility(View.VISIBLE);
                            // Records the claim in the session as value 2 and writes it through
                            // MSession.save().
                            MSession.isHaveUserRegisterAward = 2;
                            MSession.save();
                        } else if (!TextUtils.isEmpty(result.msg)) {
                            HintUtil.showErrorHint(context, result.msg);
                        }
                    });
                });
            }
        });

        // DoubleUtil.div rounds to two places: an amount of 1234 gives 12.34, which is formatted
        // by DigitUtil and prefixed with "￥".
        tvRedAmount.setText("￥" + DigitUtil.formatDigit(DoubleUtil.div(amount, 100.0, 2)));

        ivKonw.setOnClickListener(view -> dismiss());
        close.setOnClickListener(view -> dismiss());

        setContentView(v);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (ScreenUtils.getScreenWidth() * 0.75);
        window.setAttributes(p);


        setCancelable(false);
    }
}
