/*
 * Renders a list of cash-withdrawal records as a RecyclerView list, grouped under month header
 * rows that the PinnedAdapter base can pin. Each list element is either a header or a record:
 * getItemViewType treats a nonzero month as a header, and onCreateViewHolder and onBindViewHolder
 * pick the layout and holder from that type. Headers show the month, or a fixed current-month
 * label when it matches the month read at construction. Record rows show status, transfer target,
 * account, amount and update time, and open a detail screen on click.
 */
package net.pririnor.app.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.home.PPActivity;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.PPModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.widget.pinned.PinnedAdapter;

public class PPAdapter extends PinnedAdapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; isPinnedPosition also compares against the
     * header code.
     */
    private final static int VIEW_TYPE_ITEM_HEADER = 0;
    private final static int VIEW_TYPE_ITEM_CONTENT = 1;

    private Context context;
    private List<PPModel> list;

    /**
     * The month is read once in the constructor, so an adapter kept alive past a month change
     * still compares headers against the old month.
     */
    private final int mCurr;


    public PPAdapter(Context context, List<PPModel> list) {
        this.context = context;
        this.list = list;
        mCurr = DateUtil.getCurrMonth();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_HEADER) {
            return new PinnedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pinned, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The same list entry feeds both row kinds; which fields matter depends on whether month
        // is zero.
        PPModel model = list.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;

            //提现状态
            switch (model.cashStatus){
                // Codes 10 and 99 share the paying colour and 98 uses pay_failed. Any other code
                // leaves whatever text and colour the recycled view already had.
                case 10:
                    holder1.tvStatus.setText("提现中");
                    holder1.tvStatus.setTextColor(ContextCompat.getColor(context,R.color.paying));
                    break;
                case 99:
                    holder1.tvStatus.setText("提现成功");
                    holder1.tvStatus.setTextColor(ContextCompat.getColor(context,R.color.paying));
                    break;
                case 98:
                    holder1.tvStatus.setText("提现失败");
                    holder1.tvStatus.setTextColor(ContextCompat.getColor(context,R.color.pay_failed));
                    break;
                default:
            }

            //提现类型
            if (model.loanType==1){
                // loanType 1 picks the first transfer-target label; every other value, including
                // 0, falls to the second.
                holder1.tvLoanType.setText("转至支付宝账户");
            }else {
                holder1.tvLoanType.setText("转至微信账户");
            }
            holder1.tvAccount.setText(model.receiveAccount + "  " + model.receiveUserName);
            // The stored integer amount goes through DoubleUtil.div with divisor 100 and scale 2,
            // then through DigitUtil.formatDigit for display.
            holder1.tvCashApplyAmt.setText(DigitUtil.formatDigit(DoubleUtil.div(model.cashApplyAmt,100,2)));
            // NoDoubleClickListener wraps the click so only onNoDoubleClick runs the navigation.
            holder1.mView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The adapter's context is cast to PPActivity, so a click throws
                    // ClassCastException if the adapter was built with any other Context.
                    MNavigation.GoPaymentDetail((PPActivity)context,model.cashId);
                }
            });
            // Every space in the formatted date becomes a line break, so the parts stack
            // vertically in the cell.
            holder1.tvUpdateTime.setText(DateUtil.getFormatDate(model.updateTime).replace(" ", "\n"));
        } else if (holder instanceof PinnedHolder) {
            PinnedHolder holder1 = (PinnedHolder) holder;
            // With mCurr 3, a header for month 3 shows the current-month label and a header for
            // month 5 shows "5月".
            if (mCurr == model.month) {
                holder1.tvMonth.setText("本月");
            } else {
                holder1.tvMonth.setText(model.month + "月");
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A month of 0 marks a record row; any other value, including a negative one, makes the
        // row a header.
        if (list.get(position).month == 0) {
            return VIEW_TYPE_ITEM_CONTENT;
        } else {
            return VIEW_TYPE_ITEM_HEADER;
        }

    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Only header rows are pinned, so the pinned row is always a month label.
        return getItemViewType(position) == VIEW_TYPE_ITEM_HEADER;
    }

    public class PinnedHolder extends RecyclerView.ViewHolder {

        TextView tvMonth;

        PinnedHolder(View itemView) {
            super(itemView);
            tvMonth = itemView.findViewById(R.id.tvMonth);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView ;

        TextView tvStatus, tvLoanType, tvAccount, tvCashApplyAmt, tvUpdateTime;

        public ViewHolder(@NonNull View v) {
            super(v);
            mView = v;
            tvStatus = v.findViewById(R.id.tvStatus);
            tvLoanType = v.findViewById(R.id.tvLoanType);
            tvAccount = v.findViewById(R.id.tvAccount);
            tvCashApplyAmt = v.findViewById(R.id.tvCashApplyAmt);
            tvUpdateTime = v.findViewById(R.id.tvUpdateTime);

        }


    }
}
