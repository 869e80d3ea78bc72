/*
 * Shows the signed-in user's account summary on a tab and routes taps to the account-related
 * screens. When the tab resumes or becomes visible again with a non-empty session token,
 * getAccount fetches the account and fills the avatar, mobile, income, balance and unread-message
 * icon from the reply. With no token it shows placeholder text and the off icons instead. The
 * reply object is kept in vm, which the payment and payment-progress taps read. Most taps first go
 * through LoginUtil.checkLogin and open their screen only when its callback reports true; the
 * contact row skips that check.
 */
package net.pririnor.app.controller.fragment;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.viewModels.AccountViewModel;

public class MineTabFragment extends FragmentBase implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tvTitle;
    private RelativeLayout rlContact;
    private RelativeLayout rlAdvice;
    private RelativeLayout rlMessage;
    private RelativeLayout rlAudit;
    private ImageView ivMessage;
    private ImageView ivHead;
    private TextView tvMobile;
    private TextView tvBalance;
    private TextView tvTotalIncome;
    private LinearLayout llReceiptsAndPay;
    private RelativeLayout rlPayment;
    private RelativeLayout rlPP;

    private LoginUtil mLoginUtil;

    /**
     * Latest account reply, written only by the getAccount callback and not reset anywhere in this
     * class, so the two payment taps read whatever reply came last.
     */
    private AccountViewModel vm;

    @Override
    protected void doInitArgs() {
        // One LoginUtil is shared by all the login-guarded click listeners set up in doInitView.
        mLoginUtil = new LoginUtil(mActivity);
    }

    @Override
    protected void doInitView(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        rlContact = view.findViewById(R.id.rlContact);
        rlAdvice = view.findViewById(R.id.rlAdvice);
        rlMessage = view.findViewById(R.id.rlMessage);
        rlAudit = view.findViewById(R.id.rlAudit);
        ivMessage = view.findViewById(R.id.ivMessage);
        ivHead = view.findViewById(R.id.ivHead);
        tvMobile = view.findViewById(R.id.tvMobile);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvTotalIncome = view.findViewById(R.id.tvTotalIncome);
        llReceiptsAndPay = view.findViewById(R.id.llReceiptsAndPay);
        rlPayment = view.findViewById(R.id.rlPayment);
        rlPP = view.findViewById(R.id.rlPP);

        // Each row uses NoDoubleClickListener, and the lambda's b is the login check's result, so
        // the target screen opens only when b is true.
        rlMessage.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoToMessageList(mActivity);
                });
            }
        });

        rlContact.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Only this row navigates without a login check.
                MNavigation.GoAbout(getActivity());
            }
        });

        rlAdvice.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoFeedback(mActivity);
                });
            }
        });

        rlAudit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoAuditList(mActivity);
                });
            }
        });

        // The avatar and the mobile number both lead to the same account screen.
        ivHead.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoAccount(mActivity);
                });
            }
        });

        tvMobile.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoAccount(mActivity);
                });
            }
        });

        llReceiptsAndPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    if(b) MNavigation.GoReceiptsAndPay(mActivity);
                });
            }
        });

        rlPayment.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    // Until the first account reply arrives there is no vm, and the tap does
                    // nothing.
                    if(b && vm != null) {
                        // The raw balance held in vm decides: any positive value opens payment,
                        // while 0 or a negative value shows the error hint instead.
                        if(vm.balance>0){
                            MNavigation.GoPayment(mActivity);
                        }
                        else{
                            HintUtil.showErrorHint(mActivity,"账户没有钱啦");
                        }
                    }
                });
            }
        });

        rlPP.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                mLoginUtil.checkLogin(b -> {
                    // The cash amount is divided through DoubleUtil.div with 100 and 2 and
                    // formatted by DigitUtil.formatDigit, the same steps getAccount uses for the
                    // labels, then passed on as a String.
                    if(b && vm != null) MNavigation.GoPaymentProgress(mActivity,String.valueOf(DigitUtil.formatDigit(DoubleUtil.div(vm.hasCashMoney,100,2))));
                });
            }
        });

    }

    @Override
    protected void doLoadData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login or from the account screen refreshes the
        // header; TextUtils.isEmpty treats both null and empty tokens as logged out.
        if (TextUtils.isEmpty(MSession.token)) {
            ivHead.setImageResource(R.mipmap.mine_ic_head_off);
            tvMobile.setText("未登录");
            tvTotalIncome.setText("--");
            tvBalance.setText("--");
            ivMessage.setImageResource(R.mipmap.mine_ic_message_off);
        } else {
            getAccount();
        }
    }

    @Override
    public void onClick(View v) {

    }
    private void getAccount() {
        // The lambda's vm parameter shadows the field, which is why the assignment uses this.vm.
        UUApi.getAccount((result, vm) -> {
            this.vm = vm;
            ivHead.setImageResource(R.mipmap.mine_ic_head_on);
            tvMobile.setText(vm.mobile);
            tvTotalIncome.setText(DigitUtil.formatDigit(DoubleUtil.div(vm.totalIncome,100,2)));
            tvBalance.setText(DigitUtil.formatDigit(DoubleUtil.div(vm.balance,100,2)));
            // The icon is set in both branches so an earlier unread state does not linger once the
            // messages have been read.
            if (vm.hasNotReadMsg) {
                ivMessage.setImageResource(R.mipmap.mine_ic_message_on);
            } else {
                ivMessage.setImageResource(R.mipmap.mine_ic_message_off);
            }
        });

    }

    @Override
    protected boolean immersionEnabled() {
        return false;
    }

    @Override
    protected void immersionInit() {
        StatusBarUtil.initStatusBar(this,toolbar,true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by hide and show does not trigger onResume, so this covers the tab
        // reappearing; with no token the values already on screen are left as they are.
        if (!hidden && !TextUtils.isEmpty(MSession.token)) {
            getAccount();
        }
    }
}
