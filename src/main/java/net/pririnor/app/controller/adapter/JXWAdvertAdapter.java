/*
 * Fills a RecyclerView with JXWAdvert cards that use the same item_advert layout as the plain
 * advert list. getItemCount and getItemViewType both check the list size, so an empty list shows
 * one empty-layout row and otherwise there is one card per entry. onBindViewHolder copies the
 * advert's image, title, slogan and prize text onto the card. It picks the prize field by the
 * advertType given at construction and forwards taps to the listener set through
 * setOnItemClickListener.
 */
package net.pririnor.app.controller.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.fragment.JXWAdvertFragment;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.JXWAdvert;
import net.pririnor.app.widget.AngleImageView;

public class JXWAdvertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ActivityBase mContext;
    /**
     * Must not be null, because getItemCount and getItemViewType call size on it without a check.
     */
    private List<JXWAdvert> mList;
    /**
     * Compared with JXWAdvertFragment.TYPE_JXW_GAME to choose between max_prize and prize.
     */
    private int advertType;

    private static final int VIEW_TYPE_ITEM = 1;  //item布局
    private static final int VIEW_TYPE_EMPTY = 9;//空布局

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public JXWAdvertAdapter(ActivityBase mContext, int advertType, List<JXWAdvert> list) {
        this.mContext = mContext;
        this.advertType = advertType;
        mList = list;
    }

    public interface OnItemClickListener {
        /**
         * Receives the adapter position of a tapped card.
         */
        void itemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type except the empty one gets a card holder.
        if (viewType == VIEW_TYPE_EMPTY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item, parent, false);
            // The empty row needs no fields, and onBindViewHolder skips it because it is not a
            // ViewHolder.
            return new RecyclerView.ViewHolder(v) {
            };
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advert, parent, false);
            return new ViewHolder(v);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            JXWAdvert advert = mList.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;
            final View mView = viewHolder.mView;
            Glide.with(mContext).load(advert.image).placeholder(R.mipmap.home_bg_loaded).into(viewHolder.image);

            // INVISIBLE rather than GONE keeps the badge's space in the layout either way.
            if (advert.is_prize == 1) {
                viewHolder.ivR.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivR.setVisibility(View.INVISIBLE);
            }

            if (advertType == JXWAdvertFragment.TYPE_JXW_GAME) {
                viewHolder.tvAwardAmt.setText(advert.max_prize);
            } else {
                viewHolder.tvAwardAmt.setText(advert.prize);
            }

            // The slogan goes into the view that the advert list uses for remaining counts.
            viewHolder.tvLastNum.setText(advert.slogan);
            viewHolder.tvName.setText(advert.title);


            // The listener receives the position captured at bind time.
            mView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.itemClick(position);
                    }
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        if (mList.size() == 0) {
            return 1;    //如果没有数据的时候，返回1 目的是显示emptyView
        }
        return mList.size();
    }


    @Override
    public int getItemViewType(int position) {
        if (mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView;

        View top;
        AngleImageView image;
        TextView tvName;
        TextView tvLastNum;
        TextView tvAwardAmt;
        TextView tvStartTime;
        TextView tvIndex;
        /**
         * The badge, shown only when is_prize is 1.
         */
        ImageView ivR;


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
            ivR = view.findViewById(R.id.ivR);

        }
    }


}
