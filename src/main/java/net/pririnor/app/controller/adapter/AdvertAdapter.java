/*
 * Feeds a RecyclerView of advert cards mixed with header rows, drawn from a caller-supplied list
 * of AdvertModel. getItemViewType picks the row kind from each model's type field,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. The
 * advertType given at construction changes how the count and start-time texts read. An empty list
 * still yields one row so the empty layout appears. isPinnedPosition tells the PinnedAdapter base
 * which rows are headers, and taps on advert cards reach the listener set through
 * setOnItemClickListener.
 */
package net.pririnor.app.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.fragment.AdvertFragment;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.widget.AngleImageView;
import net.pririnor.app.widget.pinned.PinnedAdapter;

public class AdvertAdapter extends PinnedAdapter<RecyclerView.ViewHolder> {
    private ActivityBase mContext;
    private List<AdvertModel> mList;
    /**
     * Fixed at construction and compared with AdvertFragment.TYPE_RECENT and TYPE_HIGH in
     * onBindViewHolder to choose which texts a card shows.
     */
    private int advertType;

    private static final int VIEW_TYPE_ITEM = 1;  //item布局
    private static final int VIEW_TYPE_ITEM_TOP = 2;  //固定标题布局
    private static final int VIEW_TYPE_EMPTY = 9;//空布局

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public AdvertAdapter(ActivityBase mContext, int advertType, List<AdvertModel> list) {
        this.mContext = mContext;
        this.advertType = advertType;
        mList = list;
    }

    /**
     * Receives the adapter position of a tapped advert card; header and empty rows get no click
     * handler.
     */
    public interface OnItemClickListener {
        void itemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_TOP) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pinned, parent, false);
            return new PinnedHolder(v);
        } else if (viewType == VIEW_TYPE_EMPTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
            // The empty row needs no fields, so an anonymous holder is enough; onBindViewHolder
            // matches neither holder class for it and leaves it as inflated.
            return new RecyclerView.ViewHolder(v) {
            };
        } else if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advert, parent, false);
            return new ViewHolder(v);
        } else {
            return new RecyclerView.ViewHolder(null) {
            };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            AdvertModel advert = mList.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;
            final View mView = viewHolder.mView;
            Glide.with(mContext).load(advert.imgSrc).placeholder(R.mipmap.home_bg_loaded).into(viewHolder.image);
            viewHolder.tvName.setText(advert.name);
            // Counts above 1000 get a plus sign after the real number, so 1500 shows as 剩1500+份,
            // while exactly 1000 shows as 剩1000份.
            if (advert.lastNum > 1000) {
                viewHolder.tvLastNum.setText("剩" + advert.lastNum + "+份");
            } else {
                viewHolder.tvLastNum.setText("剩" + advert.lastNum + "份");
            }

            // awardAmt is divided by 100 through DoubleUtil.div before DigitUtil formats it, so a
            // stored 1250 is shown from 12.5.
            viewHolder.tvAwardAmt.setText("" + DigitUtil.formatDigit(DoubleUtil.div(advert.awardAmt, 100d, 2)));


            // Recent adverts overwrite the count text just set with the 共 wording, and only here
            // is the start-time label made visible.
            if (advertType == AdvertFragment.TYPE_RECENT) {
                viewHolder.tvStartTime.setVisibility(View.VISIBLE);
                if (advert.lastNum > 1000) {
                    viewHolder.tvLastNum.setText("共" + advert.lastNum + "+份");
                } else {
                    viewHolder.tvLastNum.setText("共" + advert.lastNum + "份");
                }

                // Type 2 shows the hour and minute of startTime; any other type shows the day gap
                // from now to startTime via DateUtil.getSpaceDay.
                if (advert.type == 2) {
                    viewHolder.tvStartTime.setText("今日\n" + DateUtil.getHm(advert.startTime));
                } else {
                    viewHolder.tvStartTime.setText("剩\n " + DateUtil.getSpaceDay(System.currentTimeMillis(), advert.startTime) + "天");
                }
            }

            // High adverts replace the count text with the description, with commas turned into
            // separators, so a,b,c reads a | b | c.
            if (advertType == AdvertFragment.TYPE_HIGH) {
                viewHolder.tvLastNum.setText(advert.description.replace(",", " | "));
            }


            // The listener gets the position captured when this row was bound.
            mView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(position);
                    }
                }
            });
        } else if (holder instanceof PinnedHolder) {
            // Header rows reuse AdvertModel and show its name as the section title.
            AdvertModel advert = mList.get(position);

            PinnedHolder ph = (PinnedHolder) holder;
            ph.tvMonth.setText(advert.name);
        }

    }


    @Override
    public int getItemCount() {
        // A null list gives no rows at all, unlike an empty list, which gives one.
        if (mList == null) {
            return 0;
        }
        if (mList.size() == 0) {
            return 1;    //如果没有数据的时候，返回1 目的是显示emptyView
        }
        return mList.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (mList == null) {
            return 0;
        }
        // An empty list maps its single row to the empty layout; otherwise model type 1 marks a
        // header row and every other type an advert card.
        if (mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else if (mList.get(position).type == 1) {
            return VIEW_TYPE_ITEM_TOP;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public boolean isPinnedPosition(int position) {
        // Headers are exactly the rows that getItemViewType classes as VIEW_TYPE_ITEM_TOP, so this
        // follows the model's type field.
        if (getItemViewType(position) == VIEW_TYPE_ITEM_TOP) {
            return true;
        }
        return false;
    }

    /**
     * Holds the advert card's views, looked up once from item_advert so binding does not search
     * the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView;

        View top;
        AngleImageView image;
        TextView tvName;
        TextView tvLastNum;
        TextView tvAwardAmt;
        TextView tvStartTime;
        TextView tvIndex;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            top = view.findViewById(R.id.top);
            image = view.findViewById(R.id.image);
            tvName = view.findViewById(R.id.tvName);
            tvLastNum = view.findViewById(R.id.tvLastNum);
            tvAwardAmt = view.findViewById(R.id.tvAwardAmt);
            tvStartTime = view.findViewById(R.id.tvStartTime);
            tvIndex = view.findViewById(R.id.tvIndex);
        }
    }


    public class PinnedHolder extends RecyclerView.ViewHolder {
        public TextView tvMonth;


        PinnedHolder(View view) {
            super(view);
            tvMonth = view.findViewById(R.id.tvMonth);

        }
    }


}
