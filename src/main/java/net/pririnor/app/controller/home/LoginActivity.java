/*
 * Handles phone-number login or registration with an SMS code. getYZM requests a code and starts a
 * 60-second countdown on the code button, and login checks the number and calls loginOrRegister.
 * The response either stores the session and closes the screen or shows a device-change dialog
 * that can resend the request with typeId "1". CheckStatusUtil watches both inputs and enables the
 * submit button through setConfirmButtonStatus. An inviter code read from OpenInstall install data
 * is kept in masterId and sent with each login request.
 */
package net.pririnor.app.controller.home;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.CheckStatusUtil;
import net.pririnor.app.utils.CounterUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.widget.dialog.TipDialog;

/**
 *  登陆
 */
public class LoginActivity extends ActivityBase implements CheckStatusUtil.ConfirmButtonStatusListener{
    private EditText ed_phone, ed_yzm;
    private TextView tv_yzm, tv_submit,tv_xieyi;
    private TextView tvIndex;
    private CheckStatusUtil mJdCheckStatusUtil;//button状态工具类
    /**
     * Set on each login tap and read by loginOrRegister, so a confirmed device-change retry
     * resends the number from the last tap.
     */
    private String phone;
    /**
     * Shared CounterUtil instance: it is configured in doLoadData, started after a code is sent
     * and stopped in onDestroy.
     */
    private CounterUtil util = CounterUtil.getInstance();
    /**
     * Stays null until the install callback finds a code, so a login sent before then carries no
     * masterId.
     */
    String masterId;

    @Override
    protected void doInitArgs() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void doInitView() {
        ed_phone = findViewById(R.id.ed_phone);
        ed_yzm = findViewById(R.id.ed_yzm);
        tv_yzm = findViewById(R.id.tv_yzm);
        tv_submit = findViewById(R.id.tvSubmit);
        tv_xieyi = findViewById(R.id.tv_xieyi);
        tvIndex=  findViewById(R.id.tvIndex);

        tvIndex.setText(getString(R.string.app_name)+" • 玩手机赚钱");
        ed_phone.setText("");
        tv_submit.setText("登录");

        tv_yzm.setOnClickListener(view -> getYZM());
        tv_submit.setOnClickListener(view -> login());

        tv_xieyi.setOnClickListener(view ->
                MNavigation.GoToWeb(this,MSession.userProtocol)
        );

        findViewById(R.id.ivclose).setOnClickListener(view -> {
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);

        });

        mJdCheckStatusUtil = new CheckStatusUtil(this, this);
        mJdCheckStatusUtil.addEd(ed_phone);
        mJdCheckStatusUtil.addEd(ed_yzm);
        mJdCheckStatusUtil.checkStatus();
    }

    @Override
    protected void doLoadData() {
        // The counter runs 60 000 ms in 1 000 ms ticks; a tick with 59 400 ms left shows "59s"
        // because the integer division truncates.
        util.init(60 * 1000, 1000, new CounterUtil.CountTimeListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_yzm.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The button was disabled when the code was requested, and it is enabled here only
                // once the countdown ends.
                tv_yzm.setEnabled(true);
                tv_yzm.setText("重新获取");
            }
        });


        //延迟2秒后在操作
        CallUtil.asynCall(2000,()->
                OpenInstall.getInstall(new AppInstallAdapter() {
                    @Override
                    public void onInstall(AppData appdata) {
                        //获取渠道安装携带的数据
                        appdata.getChannel();
                        // The install data is parsed as JSON and its "code" value becomes
                        // masterId; empty data leaves masterId unchanged.
                        String bindData = appdata.getData();
                        if(!TextUtils.isEmpty(bindData)){
                            JSONObject bindobj= JSONObject.parseObject(bindData);
                            masterId=    bindobj.getString("code");
                        }
                    }
                }));
    }

    private void login() {
        //上报注册统计
        OpenInstall.reportRegister();
        phone = ed_phone.getText().toString();
        String yzm = ed_yzm.getText().toString();
        // Only the phone length is checked here; the code is sent exactly as typed.
        if (phone.length() != 11) {
            HintUtil.showErrorHint(this, "请输入正确的手机号");
            return;
        }
        // Offline taps do nothing visible.
        if (NetworkUtil.isConnected()) {
            loginOrRegister("0", yzm);
        }
    }


    /**
     * @param typeId    默认传 0，确认更换设备后传 1
     * @param captchaNo 实际验证码
     */
    final void  loginOrRegister(String typeId, String captchaNo ) {
        HintUtil.showLoading(this, "正在登录");
        UUApi.loginOrRegister(typeId, phone,masterId, captchaNo, (success, model) -> {
            HintUtil.hideLoading();
            if ("success".equals(success)) {
                int changeDeviceSituation = model.changeDeviceSituation;
                // isLoginOrRegister 1 means the login went through: token, phone and award flag
                // are saved to MSession before the screen closes.
                if(model.isLoginOrRegister==1){
                    MSession.token = model.token;
                    MSession.phone = phone;
                    MSession.isHaveUserRegisterAward = model.isHaveUserRegisterAward;
                    MSession.save();
                    // The RED_PACKET event is posted for every award flag value except 2.
                    if(MSession.isHaveUserRegisterAward!=2){
                        BusProviderUtil.getInstance().post(new EventBase<>(EventBase.RED_PACKET));
                    }
                    finish();
                    overridePendingTransition(0, R.anim.push_bottom_out);
                }else{
                    // Situations 2 and 3 ask for confirmation and resend the same code with typeId
                    // "1", and cancelling does nothing; situations 4 and 5 only show the message,
                    // and any other value shows nothing.
                    if(changeDeviceSituation==2||changeDeviceSituation==3){
                        new TipDialog(this,model.title, model.content, R.string.confirm1, R.string.cancel, new TipDialog.DialogListener() {
                            @Override
                            public void onConfirm() {
                                loginOrRegister("1", captchaNo);
                            }
                            @Override
                            public void onCancel() {
                            }
                        }).show();

                    }else if(changeDeviceSituation==4||changeDeviceSituation==5){
                        new TipDialog(this,model.title, model.content, R.string.confirm1, null).show();
                    }
                }

            } else {
                // A failure with an empty msg shows nothing.
                if (!TextUtils.isEmpty(model.msg)) {
                    HintUtil.showErrorHint(this, model.msg);
                }
            }
        });
    }


    /**
     * 获取验证码
     */
    private void getYZM() {

        String phoneNumber=ed_phone.getText().toString();
        if(TextUtils.isEmpty(phoneNumber)){
            HintUtil.showErrorHint(this, "请输入手机号");
            return;
        }
        if (NetworkUtil.isConnected()) {
            // The button is disabled before the request so a second tap cannot fire. A failure
            // re-enables it, while success leaves it off until the countdown finishes.
            tv_yzm.setEnabled(false);
            HintUtil.showLoading(this, "验证码获取中");
            UUApi.getLoginAndRegisterCode(phoneNumber, (success, base) -> {
                HintUtil.hideLoading();
                if ("success".equals(success)) {
                    HintUtil.showHint(this, "获取验证码成功");
                    util.start();
                } else {
                    if (!TextUtils.isEmpty(base.msg)) {
                        HintUtil.showErrorHint(this, base.msg);
                    }
                    tv_yzm.setEnabled(true);
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same slide-down animation as the close button, and the key event is
        // still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared counter is stopped here because its listener writes to this screen's tv_yzm.
        util.stop();
    }


    @Override
    public void setConfirmButtonStatus(boolean isCanUse) {
        tv_submit.setEnabled(isCanUse);
    }


}
