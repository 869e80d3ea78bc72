/*
 * Shows the apprentice-recruitment award rules: doInitView binds the header and two rule rows, and
 * doLoadData fetches the settings through UUApi.getAwardSetting and fills the rows in its
 * callback. An entry whose platform is 2 fills the llAndroid views, and an entry with any other
 * platform value fills the llPhone views. Each row shows a first value and a follow-up value, with
 * a 元 or % unit chosen by awardType, plus a cap line built from contributeLimit. The callback
 * writes to views assigned in doInitView, so those fields must be set before it runs.
 */
package net.pririnor.app.controller.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;

/**
 *  收徒规则
 */
public class DisRuleActivity extends ActivityBase {
    private TextView tvTitle;
    private ImageView btnLeft;
    private LinearLayout llPhone;
    /**
     * Hidden when the only entry, or both of the first two entries, have awardType 0, and shown in
     * every other non-empty case; see the end of doLoadData.
     */
    private ImageView iv_;
    private LinearLayout llAndroid;
    /**
     * Value and unit pairs for each row: the Value views get the number and the Opt views get 元 or
     * %, while tvF and tvF1 both receive the same cap text.
     */
    private TextView tvPhoneValueFirst,tvPhoneFirstOpt, tvPhoneValueFollow, tvPhoneFollowOpt, tvAndroidValueFirst, tvAndroidFirstOpt, tvAndroidValueFollow, tvAndroidFollowOpt, tvF1,tvF;

    @Override
    protected void doInitArgs() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dis_rule;
    }

    @Override
    protected void doInitView() {
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.ivBack);
        llPhone = findViewById(R.id.llPhone);
        iv_ = findViewById(R.id.iv_);
        llAndroid = findViewById(R.id.llAndroid);
        tvPhoneValueFirst = findViewById(R.id.tvPhoneValueFirst);
        tvPhoneFirstOpt = findViewById(R.id.tvPhoneFirstOpt);
        tvPhoneValueFollow = findViewById(R.id.tvPhoneValueFollow);
        tvPhoneFollowOpt = findViewById(R.id.tvPhoneFollowOpt);
        tvAndroidValueFirst = findViewById(R.id.tvAndroidValueFirst);
        tvAndroidFirstOpt = findViewById(R.id.tvAndroidFirstOpt);
        tvAndroidValueFollow = findViewById(R.id.tvAndroidValueFollow);
        tvAndroidFollowOpt = findViewById(R.id.tvAndroidFollowOpt);
        tvF1 = findViewById(R.id.tvF1);
        tvF = findViewById(R.id.tvF);
        btnLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("收徒规则");
        btnLeft.setOnClickListener(v ->finish());
    }

    @Override
    protected void doLoadData() {
        // Nothing on screen changes unless the result string equals "success", and success must be
        // non-null here because equals is called on it.
        UUApi.getAwardSetting((success, model) -> {
            if (success.equals("success")) {
                if (model.awardSettingList.size() > 0) {
                    // With exactly one entry the row of the other platform is hidden here; the
                    // loop below then handles the same entry again, and its result is what stays
                    // on screen.
                    if (model.awardSettingList.size() == 1) {
                        if (model.awardSettingList.get(0).platform == 2) {
                            llPhone.setVisibility(View.GONE); // 隐藏苹果
                            if (model.awardSettingList.get(0).awardType == 1) {//金额
                                // awardType 1 is an amount: the stored value is divided by 100 at
                                // scale 2 before formatting, so a valueFirst of 150 becomes 1.5
                                // before DigitUtil formats it.
                                tvAndroidValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(0).valueFirst, 100d, 2)));
                                tvAndroidValueFollow.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(0).valueFollow, 100d, 2)));
                                tvAndroidFirstOpt.setText("元");
                                tvAndroidFollowOpt.setText("元");
                            } else { //比例
                                // Any awardType other than 1 is shown raw with a % unit in this
                                // single-entry branch, so a valueFirst of 20 shows as 20 and %.
                                tvAndroidValueFirst.setText("" + model.awardSettingList.get(0).valueFirst);
                                tvAndroidValueFollow.setText("" + model.awardSettingList.get(0).valueFollow);
                                tvAndroidFirstOpt.setText("%");
                                tvAndroidFollowOpt.setText("%");
                            }
                        } else {
                            llAndroid.setVisibility(View.GONE);// 隐藏安卓
                            if (model.awardSettingList.get(0).awardType == 1) {//金额
                                tvPhoneValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(0).valueFirst, 100d, 2)));
                                tvPhoneValueFollow.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(0).valueFollow, 100d, 2)));
                                tvPhoneFirstOpt.setText("元");
                                tvPhoneFollowOpt.setText("元");
                            } else {
                                tvPhoneValueFirst.setText("" + model.awardSettingList.get(0).valueFirst);
                                tvPhoneValueFollow.setText("" + model.awardSettingList.get(0).valueFollow);
                                tvPhoneFirstOpt.setText("%");
                                tvPhoneFollowOpt.setText("%");
                            }
                        }
                    }
                    // Each entry overwrites the row of its own platform, so when two entries share
                    // a platform the later one wins; an awardType other than 1 or 2 hides that row
                    // instead of filling it.
                    for (int i = 0; i < model.awardSettingList.size(); i++) {
                        if (model.awardSettingList.get(i).platform == 2) { // 安卓
                            if (model.awardSettingList.get(i).awardType == 1) {//金额
                                tvAndroidValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(i).valueFirst, 100d, 2)));
                                tvAndroidValueFollow.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(i).valueFollow, 100d, 2)));
                                tvAndroidFirstOpt.setText("元");
                                tvAndroidFollowOpt.setText("元");
                            } else if(model.awardSettingList.get(i).awardType == 2){ //比例
                                tvAndroidValueFirst.setText("" + model.awardSettingList.get(i).valueFirst);
                                tvAndroidValueFollow.setText("" + model.awardSettingList.get(i).valueFollow);
                                tvAndroidFirstOpt.setText("%");
                                tvAndroidFollowOpt.setText("%");
                            }else{ //都不是
                                // For a single entry of awardType 0 this hides the row that the
                                // branch above filled with %, and the other row is already hidden,
                                // so neither row shows.
                                llAndroid.setVisibility(View.GONE);
                            }
                        } else { // 苹果
                            if (model.awardSettingList.get(i).awardType == 1) {//金额
                                tvPhoneValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(i).valueFirst, 100d, 2)));
                                tvPhoneValueFollow.setText(DigitUtil.formatDigit(DoubleUtil.div(model.awardSettingList.get(i).valueFollow, 100d, 2)));
                                tvPhoneFirstOpt.setText("元");
                                tvPhoneFollowOpt.setText("元");
                            } else if(model.awardSettingList.get(i).awardType == 2){ //比例
                                tvPhoneValueFirst.setText("" + model.awardSettingList.get(i).valueFirst);
                                tvPhoneValueFollow.setText("" + model.awardSettingList.get(i).valueFollow);
                                tvPhoneFirstOpt.setText("%");
                                tvPhoneFollowOpt.setText("%");
                            }else{ //都不是
                                llPhone.setVisibility(View.GONE);
                            }
                        }
                    }

                    // contributeLimit is divided by 100 at scale 0 and cast to int, so 5000 shows
                    // as "50元封顶"; both cap views get identical text.
                    tvF.setText((int)DoubleUtil.div(model.contributeLimit,100d,0)+"元封顶");
                    tvF1.setText((int)DoubleUtil.div(model.contributeLimit,100d,0)+"元封顶");
                    // 只有一端配置时，缺少的一端按未配置处理
                    if(model.awardSettingList.get(0).awardType == 0 && (model.awardSettingList.size() < 2 || model.awardSettingList.get(1).awardType == 0)){
                        iv_.setVisibility(View.GONE);
                    }else{
                        iv_.setVisibility(View.VISIBLE);
                    }

                } else {
                    // An empty list hides both rows and iv_, and the cap text views keep whatever
                    // the layout gave them.
                    llAndroid.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    iv_.setVisibility(View.GONE);
                    // 双端没配比例
                }
            }
        });

    }

}
