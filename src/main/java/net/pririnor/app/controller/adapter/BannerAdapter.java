/*
 * Shows banner images in a RecyclerView, one row per BannerModel, loading each imgUrl with Glide.
 * Taps go to a BannerLayout.OnBannerItemClickListener along with the banner's list index.
 */
package net.pririnor.app.controller.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.models.BannerModel;
import net.pririnor.app.widget.banner.BannerLayout;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    private Context context;
    private List<BannerModel> list;

    /**
     * Optional; while it is null, banner taps are ignored.
     */
    private BannerLayout.OnBannerItemClickListener onBannerItemClickListener;

    public void setOnBannerItemClickListener(BannerLayout.OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public BannerAdapter(Context context, List<BannerModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Returns early on a null or empty list, so the modulo below never divides by zero.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Wraps the position onto the list, so with 3 banners position 4 maps to banner 1. The
        // click listener reports this wrapped index, not the raw position.
        final int itemPosition = position % list.size();
        BannerModel bannerImage = list.get(itemPosition);

        Glide.with(context)
                .load(bannerImage.imgUrl)
                .into(holder.imageView);

        holder.imageView.setOnClickListener(v -> {
            if (onBannerItemClickListener != null) {
                onBannerItemClickListener.onItemClick(itemPosition);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list != null ? list.size(): 0;
    }

    /**
     * Caches the banner's image view from item_banner_img.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    /**
     * Turns a finger lift into performClick and returns false so the touch event is not consumed.
     */
    private static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }


}
