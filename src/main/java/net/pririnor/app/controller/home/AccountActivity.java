/*
 * Account screen that shows the session phone number, offers logout behind a confirmation dialog,
 * and opens IDCardDialog for identity verification. Verification status is loaded through UUApi in
 * doLoadData and reloaded whenever an Otto REFRESH_VERIFY_DATA event arrives. The result switches
 * between the verified block (rlId) and the unverified row (llIdNo).
 */
package net.pririnor.app.controller.home;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.widget.dialog.IDCardDialog;
import net.pririnor.app.widget.dialog.TipDialog;

public class AccountActivity extends ActivityBase {
    private Toolbar mToolbar;
    private TextView tvSubmit;//安全退出
    private TextView tvWeixin;
    private TextView tvId;//认证
    private TextView tvNumber;
    private ImageView ivclose;
    private TextView tvPhone;
    private TextView tvPhone1;
    private LinearLayout llIdNo;
    private RelativeLayout rlId;
    private TextView tv5;
    private TextView tv4;
    private TextView tv3;


    @Override
    protected void doInitArgs() {
        isWhiteTitle = false;
    }

    @Override
    protected void doInitView() {
        mToolbar = findViewById(R.id.toolbar);
        tvWeixin = findViewById(R.id.tvWeixin);
        tvId = findViewById(R.id.tvId);
        tvNumber = findViewById(R.id.tvNumber);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvPhone1 = findViewById(R.id.tvPhone1);
        tvPhone = findViewById(R.id.tvPhone);
        ivclose = findViewById(R.id.ivclose);
        llIdNo = findViewById(R.id.llIdNo);
        rlId = findViewById(R.id.rlId);
        tv4 = findViewById(R.id.tv4);
        tv3 = findViewById(R.id.tv3);
        tv5 = findViewById(R.id.tv5);


        tvSubmit.setText("安全退出");
        tvSubmit.setOnClickListener(view -> {
            // Logout clears MSession only after the user confirms, then closes the screen;
            // cancelling leaves the session and the screen as they are.
            new TipDialog(this, "确定退出当前账号吗？", R.string.confirm, R.string.cancel, new TipDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    MSession.clear();
                    finish();
                }

                @Override
                public void onCancel() {

                }
            }).show();
        });
        tvNumber.setOnClickListener(view -> {
        });
        // Opens IDCardDialog for submitting identity details.
        tvId.setOnClickListener(view -> {
            new IDCardDialog(this)
                    .show();
        });
        tvWeixin.setOnClickListener(view -> {
        });
        tvPhone.setText("" + MSession.phone);
        tvPhone1.setText("" + MSession.phone);
        ivclose.setOnClickListener(view -> finish());
    }

    @Override
    protected void doLoadData() {
        getdata();
    }


    /**
     * Loads verification status; doLoadData and the event handler both call it, so both paths
     * update the same views.
     */
    private void getdata() {
        UUApi.getUserAuthentication((s, model) -> {
            if (s.equals("success")) {
                // A non-empty subUserName counts as verified, and the block shows the user name,
                // the ID number and the createTime date formatted by DateUtil.getyMd; otherwise
                // only the unverified row is shown.
                if (!TextUtils.isEmpty(model.subUserName)) {
                    rlId.setVisibility(View.VISIBLE);
                    llIdNo.setVisibility(View.GONE);
                    tv4.setText("" + model.userName);
                    tv5.setText("" + model.subIdCardNo);
                    tv3.setText("" + DateUtil.getyMd(model.createTime) + "    实名认证通过");
                } else {
                    rlId.setVisibility(View.GONE);
                    llIdNo.setVisibility(View.VISIBLE);
                }
            } else {
                // On a failed request, the server message is shown only when it is non-empty, and
                // the views keep their current visibility.
                if (!TextUtils.isEmpty(model.msg)) {
                    HintUtil.showErrorHint(this, model.msg);
                }
            }

        });


    }


    /**
     * Otto delivers this only while the activity is registered on the bus. A REFRESH_VERIFY_DATA
     * event reloads the verification status. Other codes are ignored.
     */
    @Subscribe
    public void onEventBase(EventBase event) {
        if (event.code == EventBase.REFRESH_VERIFY_DATA) {
            getdata();
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account;
    }
}
