/*
 * Fills one item_audit row from an AuditModel: a Glide image, the name, the award amount,
 * creation, submit and audit times, any rejection reason and the task number. Submit time, audit
 * time and rejection reason rows are hidden when they have no value.
 */
package net.pririnor.app.widget.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import net.pririnor.app.R;
import net.pririnor.app.models.AuditModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.widget.AngleImageView;

public class AuditListCell extends CellBase<AuditModel> {
    /**
     * These lookups work because Java runs field initializers after the CellBase constructor,
     * which has already inflated view.
     */
    public AngleImageView image = $(R.id.image);
    public TextView tvName = $(R.id.tvName);
    public TextView tvAwardAmt = $(R.id.tvAwardAmt);
    public TextView tvCreateTime = $(R.id.tvCreateTime);
    public TextView tvAuditTime =$(R.id.tvAuditTime);
    public TextView tvSubmitTime = $(R.id.tvSubmitTime);
    public TextView tvFailReason = $(R.id.tvFailReason);
    public TextView taskSerialNo = $(R.id.taskSerialNo);

    public AuditListCell(Context context) {
        // Passing true gives this cell a ViewHolder.
        super(context, R.layout.item_audit, true);

    }

    public void bind(AuditModel item, int position) {
        super.bind(item, position);
        Glide.with(context).load(item.imgSrc).placeholder(R.mipmap.home_bg_loaded).into(image);
        tvName.setText(item.advertName);
        // The stored amount is divided by 100.0 through DoubleUtil.div before DigitUtil formats
        // it, so 1250 becomes 12.5.
        tvAwardAmt.setText(DigitUtil.formatDigit(DoubleUtil.div(item.advertAwardAmt,100.0,2)));
        tvCreateTime.setText("创建时间："+DateUtil.getyMdHms(item.createTime));

        // A submitTime of 0 means the item was never submitted, so its row is hidden.
        if(item.submitTime!=0L){
            tvSubmitTime.setVisibility(View.VISIBLE);
            tvSubmitTime.setText("提交时间："+DateUtil.getyMdHms(item.submitTime));
        }else{
            tvSubmitTime.setVisibility(View.GONE);
            tvSubmitTime.setText("提交时间："+DateUtil.getyMdHms(item.submitTime));
        }
        // A 0 auditTime means the item has not been audited yet, and that row is hidden the same
        // way.
        if(item.auditTime!=0L){
            tvAuditTime.setVisibility(View.VISIBLE);
            tvAuditTime.setText("审核时间："+DateUtil.getyMdHms(item.auditTime));
        }else{
            tvAuditTime.setVisibility(View.GONE);
            tvAuditTime.setText("审核时间："+DateUtil.getyMdHms(item.auditTime));
        }
        // A null or empty reason hides the row, so only rejected items show one.
        if(!TextUtils.isEmpty(item.failReason)){
            tvFailReason.setVisibility(View.VISIBLE);
            tvFailReason.setText("拒绝原因："+item.failReason);
        }else{
            tvFailReason.setVisibility(View.GONE);
        }
        taskSerialNo.setText("任务编号: "+item.taskSerialNo);
        Glide.with(context).load(item.imgSrc).placeholder(R.mipmap.home_bg_loaded).into(image);

    }

    class ItemClick implements View.OnClickListener {
        private String item;

        public ItemClick(String item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
