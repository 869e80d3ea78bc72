/*
 * Lists images in a RecyclerView from a list of strings passed to Glide as load sources, one
 * item_task_pic0 row per entry. A tap reports the row position and its image view to the listener
 * set through setOnItemClickListener.
 */
package net.pririnor.app.controller.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.widget.AngleImageView;

public class DetailCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<String> list;

    public DetailCourseAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_pic0, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Shows the home_bg_loaded placeholder until Glide finishes loading the entry.
            Glide.with(context).load(list.get(position)).placeholder(R.mipmap.home_bg_loaded).into(viewHolder.image);
            // The whole row is clickable and passes its image view along with the position; with
            // no listener set, taps do nothing.
            viewHolder.mView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, viewHolder.image);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Called with the tapped row's position and the image view showing that entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ImageView image);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        View mView;

        AngleImageView image;


        public ViewHolder(@NonNull View view) {
            super(view);
            mView = view;
            image = view.findViewById(R.id.image);

        }
    }
}
