/*
 * Shows the user's tasks in a RecyclerView, each as a card with an icon, a countdown or name
 * label, a delete button and a background picked by advert type. For a time-limited task,
 * onBindViewHolder starts a CountDownTimer and stores it in countDownCounters under the card
 * view's hash code. Rebinding that card then cancels its old timer, and cancelAllTimer can stop
 * them all. Finished countdowns and delete taps go to the OnItemActionListener, long presses to
 * the OnItemLongClickListener, and taps open a detail screen through MNavigation.
 */
package net.pririnor.app.controller.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.models.TaskModel;
import net.pririnor.app.utils.DateUtil;

public class MeTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TaskModel> list;
    /**
     * One timer per card view, keyed by its hashCode; entries are replaced on rebind and never
     * removed.
     */
    private SparseArray<CountDownTimer> countDownCounters;
    private static final String TAG = "TAG";


    /**
     * Instance fields used as view-type constants; an empty list maps its single placeholder row
     * to TYPE_EMPTY.
     */
    private int TYPE_EMPTY = 0;
    private int TYPE_TASK = 1;

    public MeTaskAdapter(Context context, List<TaskModel> list) {
        this.context = context;
        this.list = list;
        countDownCounters = new SparseArray<>();
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Called with no arguments on a card long press, so the listener is not told which card was
     * pressed.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick();
    }


    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }


    private OnItemActionListener mOnItemActionListener;

    public interface OnItemActionListener {
        void onAction(int type, int position);//5倒计时结束 4删除
    }

    public void setOnItemActionListener(OnItemActionListener onItemActionListener) {
        mOnItemActionListener = onItemActionListener;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type also falls through to the task card layout.
        if (viewType == TYPE_EMPTY) {  //空布局
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_task0, parent, false)) {
            };
        } else if (viewType == TYPE_TASK) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_task, parent, false));
        }
        return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_me_task, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TaskViewHolder) {

            final TaskViewHolder h = (TaskViewHolder) holder;

            // A recycled card may still carry a timer from an earlier task. Cancelling it stops
            // the old countdown from writing into this row or firing its finish callback with the
            // old position.
            if (countDownCounters.get(h.cardview.hashCode()) != null) {
                countDownCounters.get(h.cardview.hashCode()).cancel();
            }

            final TaskModel m = list.get(position);
            // A zero limit means no countdown: the label shows the advert name and the clock icon
            // is hidden.
            if (m.advertLimitTime == 0) {
                h.tvLastTime.setText(m.advertName);
                h.ivTime.setVisibility(View.GONE);
            } else {

                h.ivTime.setVisibility(View.VISIBLE);

                // Remaining milliseconds are the limit in seconds times 1000, minus the time
                // elapsed on the server since creation. For a 600-second limit created 590000 ms
                // before serverTimestamp, this gives 10000, and 11000 after the added second, so
                // the timer ticks about 11 times.
                long last = m.advertLimitTime * 1000 - (m.serverTimestamp - m.createTime);
                last += 1000;
                // No timer starts once the limit has passed, and the row shows 00:00; the extra
                // second still lets a task under one second past its limit count down.
                if (last > 0) {
                    CountDownTimer cdt = new CountDownTimer(last, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            h.tvLastTime.setText(DateUtil.getCountTime(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            if (mOnItemActionListener != null) {
                                mOnItemActionListener.onAction(5, position);
                            }
                        }
                    }.start();
                    // Stored under the card's hash so that the next bind of this card, or
                    // cancelAllTimer, can cancel it.
                    countDownCounters.put(h.cardview.hashCode(), cdt);
                } else {
                    h.tvLastTime.setText(DateUtil.getCountTime(0));
                }


            }


            h.ivDel.setOnClickListener(v -> {
                if (mOnItemActionListener != null) {
                    mOnItemActionListener.onAction(4, position);
                }

            });

            Glide.with(context).load(m.appCorn).placeholder(R.mipmap.home_bg_loaded).into(h.image);


            // Types 1 and 2 share one pair of backgrounds and type 3 has its own. Any other value
            // leaves the card's current backgrounds, which on a recycled card are those of its
            // earlier task.
            switch (m.advertType) {
                case 1:
                    h.cardview.setBackgroundResource(R.drawable.shape_task1_r10);
                    h.llLastTime.setBackgroundResource(R.drawable.shape_task22_r50);
                    break;
                case 2:
                    h.cardview.setBackgroundResource(R.drawable.shape_task1_r10);
                    h.llLastTime.setBackgroundResource(R.drawable.shape_task22_r50);
                    break;
                case 3://下载
                    h.cardview.setBackgroundResource(R.drawable.shape_task11_r10);
                    h.llLastTime.setBackgroundResource(R.drawable.shape_task2_r50);
                    break;
            }


            // The delete button shows only while the task's isClick flag is set.
            if (m.isClick) {
                h.ivDel.setVisibility(View.VISIBLE);
            } else {
                h.ivDel.setVisibility(View.GONE);
            }


            h.cardview.setOnLongClickListener(view -> {

                if (mOnItemLongClickListener != null) {
                    Log.e(TAG, "onBindViewHolder: ...");
                    mOnItemLongClickListener.onItemLongClick();
                }

                // Returning false leaves the long press unhandled, so lifting the finger can still
                // deliver the click below.
                return false;
            });


            h.cardview.setOnClickListener(v -> {

                // Only the advert and task ids are copied into the AdvertModel passed on. Type 1
                // opens task detail, type 3 opens download detail, and type 2 does nothing on tap.
                // context must be a MainActivity for the casts to succeed.
                AdvertModel ad = new AdvertModel();
                ad.id = m.advertId;
                ad.taskId = m.taskId;
                if (m.advertType == 1) {
                    MNavigation.GoTaskDetail((MainActivity) context, ad);
                }

                if (m.advertType == 3) {
                    MNavigation.GoTaskDownDetail((MainActivity) context, ad);
                }

            });

        }
    }

    /**
     * Copies data into the adapter's own list rather than keeping the caller's reference. Passing
     * getList() itself leaves the list empty, because clear runs first.
     */
    public void setList(List<TaskModel> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public List<TaskModel> getList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        if (list.isEmpty()) {
            return TYPE_EMPTY;
        } else {
            return TYPE_TASK;
        }
    }

    @Override
    public int getItemCount() {
        if (list.size() == 0) {
            return 1;    //如果没有数据的时候，返回1 目的是显示emptyView
        }
        return list.size();
    }


    public class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageButton ib;
        ImageView image;
        TextView tvLastTime;
        ImageView ivDel;
        ImageView ivTime;
        CardView cardview;
        LinearLayout llLastTime;

        public TaskViewHolder(@NonNull View view) {
            super(view);

            image = view.findViewById(R.id.image);
            ivDel = view.findViewById(R.id.ivDel);
            ivTime = view.findViewById(R.id.ivTime);
            tvLastTime = view.findViewById(R.id.tvLastTime);
            cardview = view.findViewById(R.id.cardview);
            llLastTime = view.findViewById(R.id.llLastTime);
        }
    }


    /**
     * Cancels every stored timer but leaves the entries in countDownCounters.
     */
    public void cancelAllTimer() {
        if (countDownCounters == null) {
            return;
        }
        Integer size = countDownCounters.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer cancel = countDownCounters.get(countDownCounters.keyAt(i));
            if (cancel != null) {
                cancel.cancel();
            }
        }
    }
}
