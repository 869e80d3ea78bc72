/*
 * Shows a list of image URLs as a swipeable dialog, starting at a given page, with an "n/total"
 * counter that dismisses the dialog when tapped. newInstance stores the position and the URL list,
 * onCreateDialog reads them and builds the ViewPager, and ViewAdapter inflates one zoomable
 * PhotoView page per URL. A long press saves that page's URL through SaveUtils. onResume sizes the
 * dialog window and records the width that loaded images use to scale their height to their aspect
 * ratio.
 */
package net.pririnor.app.controller.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.utils.SaveUtils;

import uk.co.senab.photoview.PhotoView;

public class DemoImageFrag extends DialogFragment {

    private SaveUtils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The host must be an ActivityBase, or this cast throws ClassCastException.
        ActivityBase activity = (ActivityBase) getActivity();
        utils = new SaveUtils(activity);
    }

    private int position = 0;
    private List<String> alist = new ArrayList<>();

    public static DemoImageFrag newInstance(int position, ArrayList<String> list) {
        Bundle args = new Bundle();
        DemoImageFrag mainFragment = new DemoImageFrag();
        args.putInt("position", position);
        args.putStringArrayList("list", list);
        mainFragment.setArguments(args);
        return mainFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            ArrayList<String> list = getArguments().getStringArrayList("list");
            // If arguments exist, the "list" entry must be non-null, because addAll throws on
            // null.
            alist.addAll(list);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.show_image_view, null);
        TextView tvIndex = view.findViewById(R.id.tvIndex);
        ViewPager viewpager = view.findViewById(R.id.viewpager);
        ViewAdapter adapter = new ViewAdapter(alist);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(position);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based: page index 2 of 5 URLs shows "3/5".
                tvIndex.setText((position + 1) + "/" + alist.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is added after setCurrentItem and gets no callback for the start page, so
        // the first text is set by hand.
        tvIndex.setText((position + 1) + "/" + alist.size());
        tvIndex.setOnClickListener(v -> {
            dismiss();
        });
        builder.setView(view);
        setCancelable(true);
        return builder.create();
    }

    /**
     * Builds each page view when it is needed and removes it in destroyItem. Because
     * instantiateItem returns the view itself, identity is enough in isViewFromObject.
     */
    class ViewAdapter extends PagerAdapter {
        private List<String> list;

        public ViewAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = list.get(position);
            View imageView = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_demo, null);
            PhotoView image = imageView.findViewById(R.id.image);
            // Returning false leaves the long click unconsumed.
            image.setOnLongClickListener(v -> {
                utils.save(url);
                return false;
            });
            // The placeholder is shown until the load finishes. The SimpleTarget sets the drawable
            // by hand so the view can be resized to the image.
            Glide.with(getActivity()).load(url).
                    placeholder(R.mipmap.home_bg_loaded).
                    into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            image.setImageDrawable(resource);
                            ViewGroup.LayoutParams lp = image.getLayoutParams();
                            lp.width = width;
                            // The width comes from onResume and is 0 until onResume has run. For
                            // example, width 918 and a 600×800 image give a height of 918 × 800 /
                            // 600 = 1224.
                            lp.height = width * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                            image.setLayoutParams(lp);
                        }
                    });

            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private int width = 0;
    private int height = 0;

    @Override
    public void onResume() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window gets a transparent background and 85% by 87% of the screen. A 1080×1920
        // display gives 918×1670, and 918 is also stored for page widths.
        dialogWindow.setLayout((int) (dm.widthPixels * 0.85),
                (int) (dm.heightPixels * 0.87));
        width = (int) (dm.widthPixels * 0.85);

        super.onResume();
    }
}
