/*
 * Lets the user type feedback of up to 100 characters and send it through UUApi.feedback. A
 * TextWatcher keeps the counter view in step with the text and trims anything past 100. The submit
 * handler checks emptiness, minimum length and connectivity before sending, then closes the screen
 * on success.
 */
package net.pririnor.app.controller.home;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.widget.dialog.TipToast;

/**
 *  建议反馈
 */
public class FeedbackActivity extends ActivityBase {
    private TextView tvTitle, tvSubmit,tv_num;
    private EditText edContent;
    private ImageView ivBack;

    @Override
    protected void doInitArgs() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        tvSubmit = $(R.id.tvSubmit);
        edContent = $(R.id.edContent);
        ivBack = $(R.id.ivBack);
        tv_num = $(R.id.tv_num);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("建议反馈");
        ivBack.setOnClickListener(view -> finish());

        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Text at or under the limit only updates the counter, so 37 characters shows
                // "37/100".
                if(content.length() <=100){
                    tv_num.setText(content.length()+"/100");
                }else{
                    // Trimming calls setText, which runs this watcher again with exactly 100
                    // characters, so that nested pass takes the first branch; pasting 120
                    // characters keeps the first 100.
                    edContent.setText(content.substring(0,100));
                    tv_num.setText(edContent.getText().toString().length()+"/100");
                }

            }
        });


        tvSubmit.setOnClickListener(v -> {
            String content =edContent.getText().toString() ;
            if(TextUtils.isEmpty(content)){
                HintUtil.showErrorHint(this,"请先输入提交内容");
                return;
            }
            // Length counts chars, so a 9-character entry is rejected and a 10-character one
            // passes.
            if(content.length()<10){
                HintUtil.showErrorHint(this,"字数不少于10字");
                return;
            }
            // When offline the tap does nothing, and no hint is shown.
            if (NetworkUtil.isConnected()) {
                HintUtil.showLoading(this, "正在提交");
                UUApi.feedback(content, (success, base) -> {
                    HintUtil.hideLoading();
                    // On success a toast is shown and the screen closes; otherwise the server's
                    // msg is shown and the text stays so the user can try again.
                    if (success.equals("success")) {
                        Tip(TipToast.STATUS_SUCCESS,"提交成功");
                        finish();
                    } else {
                        Tip(TipToast.STATUS_ERROR,base.msg);
                    }

                });
            }
        });
    }

    @Override
    protected void doLoadData() {

    }
}
