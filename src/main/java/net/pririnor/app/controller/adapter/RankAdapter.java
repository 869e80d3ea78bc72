/*
 * Shows a ranking list of award totals, one row per entry with a rank number, mobile and amount.
 * When the list is empty, getItemCount reports one row and getItemViewType returns the empty type
 * for it, so a single placeholder row is shown. The list the constructor receives is held
 * directly, and setList appends to it and then refreshes the whole view.
 */
package net.pririnor.app.controller.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.viewModels.DisViewModel;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Type code for the single placeholder row shown when the list has no entries.
     */
    private static final int VIEW_TYPE_EMPTY = 9;
    private static final int VIEW_TYPE_ITEM_CONTENT = 1;

    /**
     * The constructor replaces this initial ArrayList, so the adapter works on the caller's list
     * object.
     */
    private List<DisViewModel.AwardTraceSlaveTop10Total> list = new ArrayList<>();
    private ActivityBase mContext;

    public RankAdapter(ActivityBase context, List<DisViewModel.AwardTraceSlaveTop10Total> list) {
        this.list = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The placeholder holder is an anonymous subclass, because RecyclerView.ViewHolder is
        // abstract.
        if (viewType == VIEW_TYPE_EMPTY)
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false)) {
            };

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder holder fails this check, so binding does nothing for it and list.get is
        // never called on an empty list.
        if (holder instanceof ViewHolder) {
            ViewHolder holder1 = (ViewHolder) holder;
            DisViewModel.AwardTraceSlaveTop10Total model = list.get(position);

            holder1.tvMobile.setText(model.mobile);
            holder1.tvMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(model.summoney,100,2)));

            // The rank shown is one-based: position 0 shows "1".
            holder1.tvN.setText("" + (position + 1));

            // The first three positions each get their own crown background, and every later
            // position shares the fourth.
            if (position == 0)
                holder1.tvN.setBackgroundResource(R.mipmap.top_crown_1);
            else if (position == 1)
                holder1.tvN.setBackgroundResource(R.mipmap.top_crown_2);
            else if (position == 2)
                holder1.tvN.setBackgroundResource(R.mipmap.top_crown_3);
            else
                holder1.tvN.setBackgroundResource(R.mipmap.top_crown_4);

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
        if (list.size() == 0)
            return VIEW_TYPE_EMPTY;

        return VIEW_TYPE_ITEM_CONTENT;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView tvMobile, tvMoney, tvN;

        public ViewHolder(View v) {
            super(v);
            mView = v;
            tvMobile = v.findViewById(R.id.tvMobile);
            tvMoney = v.findViewById(R.id.tvMoney);
            tvN = v.findViewById(R.id.tvN);
        }
    }

    /**
     * Appends rather than replaces, so calling it twice with the same data shows each entry twice;
     * notifyDataSetChanged redraws every row.
     */
    public void setList(List<DisViewModel.AwardTraceSlaveTop10Total> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }
}
