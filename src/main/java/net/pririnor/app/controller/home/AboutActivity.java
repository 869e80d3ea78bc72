package net.pririnor.app.controller.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.utils.AppUtil;

/**
 * Contact screen showing the app version and the QQ and phone values held in MSession.
 */
public class AboutActivity extends ActivityBase {

    private TextView tvTitle;
    private ImageView btnLeft;
    private TextView tvePhone;
    private TextView tveQQ;
    private TextView tveVer;


    @Override
    protected void doInitArgs() {

    }

    @Override
    protected void doInitView() {
        tvePhone = findViewById(R.id.tvPhone);
        tveQQ = findViewById(R.id.tvQQ);
        tveVer = findViewById(R.id.tvVer);
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.ivBack);
        btnLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("联系我们");
        btnLeft.setOnClickListener(view -> finish());

        // The concatenation turns whatever getVersion returns into text before it is shown.
        tveVer.setText("" + AppUtil.getVersion());
        // A null or empty value shows as blank rather than the text "null".
        if (!TextUtils.isEmpty(MSession.qq))
            tveQQ.setText("" + MSession.qq);
        else
            tveQQ.setText("");
        if (!TextUtils.isEmpty(MSession.companyPhone))
            tvePhone.setText("" + MSession.companyPhone);
        else
            tvePhone.setText("");
    }

    @Override
    protected void doLoadData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }
}
