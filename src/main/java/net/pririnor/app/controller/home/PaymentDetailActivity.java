/*
 * Loads one withdrawal record by the cashId from the intent and fills the amount, the receiving
 * account and the status from it. The status code decides how many entries are read from
 * acCashLogVoList. It also decides whether the page is restyled before the log timestamps are
 * written into tvOptTime and tvOptTime1.
 */
package net.pririnor.app.controller.home;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.viewModels.PDViewModel;

/**
 * Shows one withdrawal by cashId. paymentSuccess and paymentFail replace the default layout with
 * the final state.
 */
public class PaymentDetailActivity extends ActivityBase{

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSubmit;
    private ImageView ivStatus;
    private TextView tvStatus2;
    private TextView tvStatus3;
    private TextView tvDesc2;
    private TextView tvStatusText;
    private TextView tvCashApplyAmt;
    private LinearLayout llStatus;

    /**
     * tvOptTime shows the first log entry's time. tvOptTime1 shows the second and is filled only
     * for finished withdrawals.
     */
    private TextView tvOptTime ;
    private TextView tvReceiveUserName;
    private TextView tvCaseId;
    private TextView tvOptTime1 ;
    private String cashId;


    @Override
    protected void doInitArgs() {
        cashId = getIntent().getStringExtra("cashId");
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        tvSubmit = $(R.id.tvSubmit);
        ivBack = $(R.id.ivBack);
        ivStatus = findViewById(R.id.ivStatus);
        tvStatus2 = findViewById(R.id.tvStatus2);
        tvStatus3 = findViewById(R.id.tvStatus3);
        tvDesc2 = findViewById(R.id.tvDesc2);
        tvStatusText = findViewById(R.id.tvStatusText);
        tvCashApplyAmt = findViewById(R.id.tvCashApplyAmt);
        llStatus = findViewById(R.id.llStatus);
        tvOptTime = findViewById(R.id.tvOptTime);
        tvReceiveUserName = findViewById(R.id.tvReceiveUserName);
        tvCaseId = findViewById(R.id.tvCaseId);
        tvOptTime1 = findViewById(R.id.tvOptTime1);


        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("提现详情");

        ivBack.setOnClickListener(v -> finish());


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment_detail;
    }

    /**
     * Hides the pending-state texts, leaving only the success image, labels and background.
     */
    private void paymentSuccess(){
        ivStatus.setImageResource(R.mipmap.ti_xian_cheng_gong);
        tvDesc2.setVisibility(View.GONE);
        tvStatus3.setVisibility(View.GONE);
        tvStatus2.setText("提现成功");
        tvStatusText.setText("提现成功");
        llStatus.setBackgroundResource(R.mipmap.tixian_bg_3);
    }
    /**
     * Keeps tvDesc2 visible in the main colour with a fixed failure reason, which doLoadData may
     * then overwrite.
     */
    private void paymentFail(){
        ivStatus.setImageResource(R.mipmap.ti_xian_shi_bai);
        tvStatus3.setVisibility(View.GONE);
        tvDesc2.setText("(账户异常，提现失败）");
        tvDesc2.setTextColor(ContextCompat.getColor(this,R.color.main_color));
        tvStatus2.setText("提现失败");
        tvStatusText.setText("提现失败");
        llStatus.setBackgroundResource(R.mipmap.tixian_bg_4);
    }

    @Override
    protected void doLoadData() {
        if(NetworkUtil.isConnected()){
            UUApi.paymentDetail(cashId, (result, model) -> {
                if(result.equals("success")){
                    // Server amounts are in cents: 12345 is shown as ￥ followed by 123.45, as
                    // formatted by DigitUtil.
                    tvCashApplyAmt.setText("￥"+DigitUtil.formatDigit(DoubleUtil.div(model.cashApplyAmt,100,2)));
                    // The account line starts with a fixed Alipay label, followed by the account
                    // and the name.
                    tvReceiveUserName.setText("支付宝 "+model.receiveAccount+" "+model.receiveUserName);
                    // 10: applied, 98: failed, 99: succeeded
                    switch (model.cashStatus){
                        case 10:
                            PDViewModel.CashLog m = model.acCashLogVoList.get(0);
                            tvOptTime.setText(DateUtil.getMdHms(m.optTime));
                            break;
                        case 98:
                            paymentFail();
                            PDViewModel.CashLog m2 = model.acCashLogVoList.get(0);
                            PDViewModel.CashLog m3 = model.acCashLogVoList.get(1);
                            tvOptTime.setText(DateUtil.getMdHms(m2.optTime));
                            tvOptTime1.setText(DateUtil.getMdHms(m3.optTime));
                            // This must run after paymentFail, or that method's fixed text would
                            // overwrite the remark.
                            tvDesc2.setText(m3.optRemark);
                            break;
                        case 99:
                            paymentSuccess();
                            PDViewModel.CashLog m4 = model.acCashLogVoList.get(0);
                            PDViewModel.CashLog m5 = model.acCashLogVoList.get(1);
                            tvOptTime.setText(DateUtil.getMdHms(m4.optTime));
                            tvOptTime1.setText(DateUtil.getMdHms(m5.optTime));
                            break;
                    }
                    // Shows the id passed in the intent, not a value taken from the response.
                    tvCaseId.setText(cashId);

                }else{
                    // Here this is the activity, because a lambda does not rebind this.
                    HintUtil.showErrorHint(this,model.msg);
                }
            });
        }
    }

}
