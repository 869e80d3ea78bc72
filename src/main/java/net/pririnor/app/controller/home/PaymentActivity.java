/*
 * Lets an authenticated user withdraw money. onResume calls getdata, which clears the amount
 * field, checks identity through getUserAuthentication and loads balances into vm through
 * UUApi.getPaymentPageInfo. The submit click checks the typed amount against vm in cents and
 * validates the receiving account's format. It then calls confirmPayment, which sends the request
 * and opens the result screen whether it succeeds or fails. CheckStatusUtil watches the registered
 * fields and enables the submit button through setConfirmButtonStatus. isAuthed and vm are set
 * only by asynchronous callbacks, so the click handler checks them first.
 */
package net.pririnor.app.controller.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.CashAccountModel;
import net.pririnor.app.models.PPModel;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.CheckStatusUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.EditCheckUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.viewModels.PaymentViewModel;
import net.pririnor.app.widget.dialog.IDCardTipDialog;
import net.pririnor.app.widget.dialog.PayConfirmDialog;
import net.pririnor.app.widget.dialog.PayTip1Dialog;
import net.pririnor.app.widget.dialog.TipIconDialog;

public class PaymentActivity extends ActivityBase implements CheckStatusUtil.ConfirmButtonStatusListener{

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSubmit;
    private TextView tvRight;
    private TextView tvAccountBalance;
    private TextView tvCashInMoney;
    private TextView tvHasCashMoney;
    private EditText edCashApplyAmt;
    private EditText edReceiveUserName;
    private EditText edReceiveAccount;
    private TextView tvCashInMinMoney;
    private TextView tvTip;
    private LinearLayout llAccount;

    /**
     * Stays null until the first successful page-info response. The submit and progress buttons
     * test for null before reading it.
     */
    private PaymentViewModel vm;
    CheckStatusUtil mCheckStatusUtil;

    /**
     * Whole units as typed. It is multiplied by 100 wherever it is compared with server amounts or
     * sent.
     */
    private int cashApplyAmt;
    /**
     * Set by the authentication callback and false until that callback answers, so an early tap
     * shows the ID-card dialog.
     */
    private boolean isAuthed;

    @Override
    protected void doInitArgs() {
        // Created here, before doInitView, because doInitView registers the amount field with it.
        mCheckStatusUtil=new CheckStatusUtil(this,this);
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        tvSubmit = $(R.id.tvSubmit);
        ivBack = $(R.id.ivBack);
        tvRight = $(R.id.tvRight);

        tvAccountBalance = findViewById(R.id.tvAccountBalance);
        tvCashInMoney = findViewById(R.id.tvCashInMoney);
        tvHasCashMoney = findViewById(R.id.tvHasCashMoney);
        edCashApplyAmt = findViewById(R.id.edCashApplyAmt);
        edReceiveUserName = findViewById(R.id.edReceiveUserName);
        edReceiveAccount = findViewById(R.id.edReceiveAccount);
        tvCashInMinMoney = findViewById(R.id.tvCashInMinMoney);
        llAccount = findViewById(R.id.llAccount);
        tvTip = findViewById(R.id.tvTip);

        mCheckStatusUtil.addEd(edCashApplyAmt);


        ivBack.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvTitle.setText("提现");
        tvSubmit.setText("立即提现");
        tvRight.setText("提现进度");


        ivBack.setOnClickListener(v -> finish());
        tvSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(!isAuthed){
                    new IDCardTipDialog(PaymentActivity.this).show();
                    return;
                }
                if(vm==null){
                    HintUtil.showErrorHint(PaymentActivity.this, "数据错误");
                    return;
                }
                String cashApplyAmt1 = edCashApplyAmt.getText().toString();
                // Example: typing 15 gives 15 here, which the checks below compare as 1500.
                cashApplyAmt = Integer.parseInt(cashApplyAmt1);
                // amounts from the server are in cents
                if(cashApplyAmt *100> (int)vm.mCashAccountModel.accountBalance){
                    new PayTip1Dialog(PaymentActivity.this,""+ DoubleUtil.div(vm.mCashAccountModel.cashInMinMoney,100,2),2).show();
                    return;
                }
                if(cashApplyAmt *100< (int)vm.mCashAccountModel.cashInMinMoney){
                    new PayTip1Dialog(PaymentActivity.this,""+ DoubleUtil.div(vm.mCashAccountModel.cashInMinMoney,100,2),1).show();
                    return;
                }
                // Example: 15 passes, while 12 is rejected with case 0.
                if(cashApplyAmt%5!=0){
                    new PayTip1Dialog(PaymentActivity.this,""+ DoubleUtil.div(vm.mCashAccountModel.cashInMinMoney,100,2),0).show();
                    return;
                }
                String receiveAccount = edReceiveAccount.getText().toString();
                String receiveUserName = edReceiveUserName.getText().toString();
                // The account must look like either an email address or a mobile number.
                if(!(EditCheckUtil.checkEmail(receiveAccount)||EditCheckUtil.isMobileNO(receiveAccount))){
                    new TipIconDialog(PaymentActivity.this,"收款账号校验错误，请检查", R.mipmap.tixian_ic_failure, R.string.confirm).show();
                    return;
                }
                if(NetworkUtil.isConnected()){
                    // If a cash account is saved, the fields were filled from it and locked, so
                    // the request goes straight through. Otherwise the user confirms the typed
                    // account and name first. With no connection, the tap does nothing.
                    if(vm.mCashAccountModel.acCashAccountVoList.size()>0){
                        confirmPayment(receiveAccount,receiveUserName);
                    }else{
                        new PayConfirmDialog(PaymentActivity.this, receiveAccount, receiveUserName, () -> {
                            confirmPayment(receiveAccount,receiveUserName);
                        }).showDialog();
                    }

                }

            }
        });
        tvRight.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if(vm!=null) {
                    // Passes the withdrawn total, converted from cents and formatted as text.
                    MNavigation.GoPaymentProgress(PaymentActivity.this,""+DigitUtil.formatDigit(DoubleUtil.div(vm.mCashAccountModel.hasCashMoney,100,2)));
                }
            }
        });

    }
    private void confirmPayment(String receiveAccount,String receiveUserName){

        HintUtil.showLoading(PaymentActivity.this);
        // The amount is sent in cents, but the PPModel passed to the result screen keeps the
        // whole-unit value. GoPaymentRet gets 1 on success and 0 on failure, and the server
        // message is attached only on failure.
        UUApi.confirmPayment(receiveAccount, receiveUserName, 1, cashApplyAmt *100, (result, model2) -> {
            HintUtil.hideLoading();
            PPModel model = new PPModel();
            model.receiveUserName=receiveUserName;
            model.receiveAccount =receiveAccount;
            model.cashApplyAmt= cashApplyAmt;
            if(result.equals("success")){
                MNavigation.GoPaymentRet(PaymentActivity.this,model,1);
            }else{
                model.msg=model2.msg;
                MNavigation.GoPaymentRet(PaymentActivity.this,model,0);
            }

        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_payment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the balances after returning from other screens and
        // clears any amount typed earlier.
        getdata();
    }

    private void getdata(){
        edCashApplyAmt.setText("");
        if(NetworkUtil.isConnected()){
            getUserAuthentication();
            // This lambda parameter vm shadows the field. It is copied into the field only after
            // the text views have been filled.
            UUApi.getPaymentPageInfo((result, vm) -> {
                if(result.equals("success")){
                    tvAccountBalance.setText(DigitUtil.formatDigit(DoubleUtil.div(vm.mCashAccountModel.accountBalance,100,2)));
                    tvCashInMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(vm.mCashAccountModel.cashInMoney,100,2)));
                    tvHasCashMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(vm.mCashAccountModel.hasCashMoney,100,2)));
                    tvCashInMinMoney.setText(""+(int)DoubleUtil.div(vm.mCashAccountModel.cashInMinMoney,100,2));
                    PaymentActivity.this.vm = vm;

                    // an existing cash account is shown read-only
                    if(vm.mCashAccountModel.acCashAccountVoList.size()>0){
                        CashAccountModel.CashAccount m = vm.mCashAccountModel.acCashAccountVoList.get(0);
                        mCheckStatusUtil.addEd(edReceiveUserName);
                        mCheckStatusUtil.addEd(edReceiveAccount);
                        edReceiveUserName.setText(m.userName);
                        edReceiveAccount.setText(m.account);
                        edReceiveUserName.setEnabled(false);
                        edReceiveAccount.setEnabled(false);
                        tvTip.setVisibility(View.INVISIBLE);
                    }

                }
            });
        }
    }

    @Override
    protected void doLoadData() {
        // Logs a page visit 1500 ms later and ignores the response.
        CallUtil.asynCall(1500, () -> {
            UUApi.addPageLog(6, (result, model) -> {

            });
        });
    }
    @Subscribe
    public void onEventBase(EventBase event) {
        // These events arrive on the Otto bus. REFRESH_PAY_DATA only rechecks authentication and
        // does not reload balances.
        if(event.code==EventBase.FINISH_TSH){
            finish();
        }else if(event.code==EventBase.REFRESH_PAY_DATA){
            getUserAuthentication();
        }
    }
    private void getUserAuthentication(){
        UUApi.getUserAuthentication((result, model) -> {
            if(result.equals("success")){
                // A non-empty name counts as authenticated. The name is then filled in and locked,
                // and the account section is shown.
                if(!TextUtils.isEmpty(model.userName)){
                    isAuthed=true;
                    mCheckStatusUtil.addEd(edReceiveUserName);
                   llAccount.setVisibility(View.VISIBLE);
                    edReceiveUserName.setText(model.userName);
                    edReceiveUserName.setEnabled(false);

                }else{
                    isAuthed=false;
                    llAccount.setVisibility(View.GONE);
                }
                HintUtil.hideLoading();

            }else{
                // On failure, state changes only when the server gave a message. Otherwise
                // isAuthed keeps its previous value.
                if(!TextUtils.isEmpty(model.msg)){
                    isAuthed=false;
                    llAccount.setVisibility(View.GONE);

                }
            }
        });
    }

    @Override
    public void setConfirmButtonStatus(boolean canPass) {
        // CheckStatusUtil calls this as the watched fields change.
        tvSubmit.setEnabled(canPass);
    }
}
