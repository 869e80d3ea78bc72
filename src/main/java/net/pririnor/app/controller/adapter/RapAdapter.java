/*
 * Shows a transaction history as a RecyclerView grouped under date header rows that the
 * PinnedAdapter base can pin. getItemViewType classifies each TranModel: an empty list yields one
 * placeholder row, an entry whose dateType is "day_date" is a header, and all others are
 * transaction rows. onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Header rows show a formatted date. Transaction rows set icon, sign, colours, status and account
 * by transaction type.
 */
package net.pririnor.app.controller.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.models.TranModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.widget.AngleImageView;
import net.pririnor.app.widget.pinned.PinnedAdapter;

public class RapAdapter extends PinnedAdapter<RecyclerView.ViewHolder> {

    /**
     * The header and content codes are also used by isPinnedPosition to decide which rows stick.
     */
    private static final int VIEW_TYPE_ITEM_HEADER = 0;
    private static final int VIEW_TYPE_ITEM_CONTENT = 1;
    /** Placeholder for an empty list. */
    private static final int VIEW_TYPE_EMPTY = 9;

    private List<TranModel> list;
    private ActivityBase mActivity;


    /**
     * The activity is used both for inflating layouts and as the context for Glide and colour
     * lookups.
     */
    public RapAdapter(ActivityBase activity, List<TranModel> list) {
        mActivity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Headers and transaction rows inflate with the activity, while the placeholder inflates
        // with the parent's context.
        if (viewType == VIEW_TYPE_ITEM_HEADER) {
            return new PinnedHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_pinned, parent, false));
        } else if (viewType == VIEW_TYPE_EMPTY) {
            // Anonymous subclass because RecyclerView.ViewHolder is abstract; it has no fields to
            // bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false)) {
            };
        }

        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_rap, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // Only reached when the list is not empty, because the placeholder holder never
            // matches this branch.
            TranModel model = list.get(position);
            ViewHolder holder1 = (ViewHolder) holder;
            holder1.tvName.setText(model.name);
            holder1.tvTime.setText(DateUtil.getHms(model.createTime));
            // The stored integer amount goes through DoubleUtil.div with divisor 100 and scale 2,
            // then through DigitUtil.formatDigit.
            holder1.tvMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(model.money, 100, 2)));

            // Types 10, 11 and the default are incoming: "+" and pay_success colour, no status or
            // receive account. Types 21 and 22 are outgoing: "-" and main_color, plus status and
            // receive account.
            switch (model.type) {
                // Only type 11 loads its icon from the model's URL; every other branch sets a
                // fixed resource. Each branch sets the image, sign, all three colours and the
                // visibility of both optional views, so a recycled holder carries nothing over
                // from its previous type.
                case 11:
                    Glide.with(mActivity).load(model.icon).placeholder(R.mipmap.home_bg_loaded).into(holder1.image);
                    holder1.tvPre.setText("+");
                    holder1.tvPre.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvYuan.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvMoney.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvStatus.setVisibility(View.GONE);
                    holder1.tvReceiveAccount.setVisibility(View.GONE);
                    break;
                case 10:
                    holder1.image.setImageResource(R.mipmap.payments_ic_xrhb);
                    holder1.tvPre.setText("+");
                    holder1.tvPre.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvYuan.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvMoney.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvStatus.setVisibility(View.GONE);
                    holder1.tvReceiveAccount.setVisibility(View.GONE);
                    break;
                case 21:
                    holder1.image.setImageResource(R.mipmap.payments_ic_zfb);
                    holder1.tvPre.setText("-");
                    holder1.tvPre.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    holder1.tvYuan.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    holder1.tvMoney.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    // For outgoing types the status text comes straight from the model and is
                    // shown unformatted.
                    holder1.tvStatus.setText(model.status);
                    holder1.tvStatus.setVisibility(View.VISIBLE);
                    holder1.tvReceiveAccount.setVisibility(View.VISIBLE);
                    // The account line is only built for outgoing types 21 and 22; incoming rows
                    // keep the view hidden.
                    holder1.tvReceiveAccount.setText("收款账户: " + model.account + "     收款人:  " + model.crasher);
                    break;
                case 22:
                    holder1.image.setImageResource(R.mipmap.payments_ic_weixin);
                    holder1.tvPre.setText("-");
                    holder1.tvPre.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    holder1.tvYuan.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    holder1.tvMoney.setTextColor(ContextCompat.getColor(mActivity, R.color.main_color));
                    holder1.tvStatus.setText(model.status);
                    holder1.tvStatus.setVisibility(View.VISIBLE);
                    holder1.tvReceiveAccount.setVisibility(View.VISIBLE);
                    holder1.tvReceiveAccount.setText("收款账户: " + model.account + "     收款人:  " + model.crasher);
                    break;
                default:
                    // Any type not listed above, including 0, gets this icon and the incoming
                    // styling.
                    holder1.image.setImageResource(R.mipmap.payments_ic_tdgx);
                    holder1.tvPre.setText("+");
                    holder1.tvPre.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvYuan.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvMoney.setTextColor(ContextCompat.getColor(mActivity, R.color.pay_success));
                    holder1.tvStatus.setVisibility(View.GONE);
                    holder1.tvReceiveAccount.setVisibility(View.GONE);
            }

        } else if (holder instanceof PinnedHolder) {
            // Header rows take their label from createTime of the same list entry, not from a
            // separate header model.
            TranModel model = list.get(position);
            PinnedHolder holder1 = (PinnedHolder) holder;
            holder1.tvMonth.setText(DateUtil.getFormatDate2(model.createTime));
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, which getItemViewType turns into the placeholder.
        if (list.size() == 0)
            return 1;
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // This check must come before list.get, which would otherwise throw on the one placeholder
        // position.
        if (list.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }

        TranModel m = list.get(position);
        // Only the exact string "day_date" makes a header; any other value makes a transaction
        // row.
        if (!m.dateType.equals("day_date")) {
            return VIEW_TYPE_ITEM_CONTENT;
        } else {
            return VIEW_TYPE_ITEM_HEADER;
        }

    }

    @Override
    public boolean isPinnedPosition(int position) {
        // On an empty list the placeholder type is returned, so nothing is pinned.
        return getItemViewType(position) == VIEW_TYPE_ITEM_HEADER;
    }

    public class PinnedHolder extends RecyclerView.ViewHolder {

        public TextView tvMonth;

        PinnedHolder(View itemView) {
            super(itemView);
            tvMonth = itemView.findViewById(R.id.tvMonth);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        AngleImageView image;
        TextView tvName, tvTime, tvMoney, tvPre, tvYuan, tvStatus, tvReceiveAccount;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            tvName = v.findViewById(R.id.tvName);
            tvTime = v.findViewById(R.id.tvTime);
            tvMoney = v.findViewById(R.id.tvMoney);
            image = v.findViewById(R.id.image);
            tvPre = v.findViewById(R.id.tvPre);
            tvStatus = v.findViewById(R.id.tvStatus);
            tvYuan = v.findViewById(R.id.tvYuan);
            tvReceiveAccount = v.findViewById(R.id.tvReceiveAccount);
        }
    }
}
