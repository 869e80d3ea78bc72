/*
 * Shows the contact screen: a back button that finishes the activity, the app version from
 * AppUtil, and the MSession.qq and MSession.companyPhone values.
 */
package net.pririnor.app.controller.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.utils.AppUtil;

public class AboutActivity extends ActivityBase {

    private TextView tvTitle;
    private ImageView btnLeft;
    private TextView tvPhone;
    private TextView tvQQ;
    private TextView tvVer;


    @Override
    protected void doInitArgs() {

    }

    @Override
    protected void doInitView() {
        tvPhone = findViewById(R.id.tvPhone);
        tvQQ = findViewById(R.id.tvQQ);
        tvVer = findViewById(R.id.tvVer);
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.ivBack);
        btnLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("联系我们");
        btnLeft.setOnClickListener(view -> finish());

        tvVer.setText("" + AppUtil.getVersion());
        // Empty or null session values leave the field blank, where concatenation alone would show
        // the text "null".
        if (!TextUtils.isEmpty(MSession.qq))
            tvQQ.setText("" + MSession.qq);
        else
            tvQQ.setText("");
        if (!TextUtils.isEmpty(MSession.companyPhone))
            tvPhone.setText("" + MSession.companyPhone);
        else
            tvPhone.setText("");
    }

    @Override
    protected void doLoadData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }
}
