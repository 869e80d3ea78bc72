/*
 * Builds one row per course step, each pairing a demo image with a user picture slot and a delete
 * button. Clicks are not handled here: each of the three controls reports an action code and the
 * row position to a single OnClickActionListener, which does the real work. After the caller
 * changes the url of an entry and refreshes the adapter, the binding switches the slot between the
 * loaded picture with a visible delete button and an add icon with the button hidden.
 */
package net.pririnor.app.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.models.AdvertDetailModel;
import net.pririnor.app.widget.AngleImageView;

public class PicCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AdvertDetailModel.AdvertCourse> list;

    /**
     * Action codes passed to OnClickActionListener.onclick: ADD from the picture slot, DEL from
     * the delete button, SHOW from the demo image.
     */
    public static final int ADD = 1;
    public static final int DEL = 2;
    public static final int SHOW = 3;


    /**
     * Receives one of ADD, DEL or SHOW together with the row position that was bound when the
     * listener was set.
     */
    public interface OnClickActionListener {
        void onclick(int action, int position);
    }

    private OnClickActionListener mOnClickActionListener;

    /**
     * Can be set or replaced at any time, because the click lambdas read the field when a click
     * happens.
     */
    public void setOnClickActionListener(OnClickActionListener onClickActionListener) {
        mOnClickActionListener = onClickActionListener;
    }

    public PicCourseAdapter(Context context, List<AdvertDetailModel.AdvertCourse> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so every row uses the same layout and holder.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseHolder, int position) {

        // The cast cannot fail, because onCreateViewHolder only ever returns this adapter's
        // ViewHolder.
        ViewHolder holder = (ViewHolder) baseHolder;
        AdvertDetailModel.AdvertCourse model = list.get(position);
        /**
         * demo pic
         */
        holder.ivDemo.setOnClickListener(v -> {
            // With no listener registered, clicks are silently ignored.
            if (null != mOnClickActionListener)
                mOnClickActionListener.onclick(SHOW, position);
        });

        /**
         * add pic
         */
        holder.ivPic.setOnClickListener(v -> {
            if (null != mOnClickActionListener)
                mOnClickActionListener.onclick(ADD, position);
        });

        holder.ivDel.setOnClickListener(v -> {
            if (null != mOnClickActionListener)
                mOnClickActionListener.onclick(DEL, position);
        });


        // A non-empty url means a picture is already attached, so it is loaded into the slot and
        // the delete button is shown.
        if (!TextUtils.isEmpty(model.url)) {
            // The target is tied to ivPic, so binding the row again cancels a load still running.
            Glide.with(context).load(model.url).placeholder(R.mipmap.home_bg_loaded).into(new ViewTarget<AngleImageView, GlideDrawable>(holder.ivPic) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // onResourceReady is overridden so the drawable is set directly on ivPic.
                    holder.ivPic.setImageDrawable(resource);
                }
            });
            holder.ivDel.setVisibility(View.VISIBLE);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so it
            // cannot later overwrite the add icon set next.
            Glide.clear(holder.ivPic);
            holder.ivPic.setImageResource(R.mipmap.task_details_ic_add);
            holder.ivDel.setVisibility(View.GONE);
        }

        // The notice text is set for every row, whatever the picture state.
        holder.tvNotice.setText(model.notice);

        //demo pic
        Glide.with(context).load(model.imgUrl).placeholder(R.mipmap.home_bg_loaded).into(holder.ivDemo);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        AngleImageView ivPic, ivDemo;
        ImageView ivDel;
        TextView tvNotice;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivPic = mView.findViewById(R.id.ivPic);
            ivDemo = mView.findViewById(R.id.ivDemo);
            ivDel = mView.findViewById(R.id.ivDel);
            tvNotice = mView.findViewById(R.id.tvNotice);

        }
    }
}
