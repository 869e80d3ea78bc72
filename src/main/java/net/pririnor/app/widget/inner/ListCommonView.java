/*
 * Manages an empty/error panel, inflated from layout_list_common_head, for a list or other
 * container. The constructor stores the container, the empty-state text and image, and an optional
 * retry callback. initViews then inflates the panel, adds it as a header when the container is a
 * ListView, and wires the retry button. Callers switch states with showByType, or call
 * setContentView to swap the container and show content. Each state change hides the one shared
 * panel and then refills its text, image and button for the chosen state.
 */
package net.pririnor.app.widget.inner;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.widget.ext.Act0;

public class ListCommonView {
    
    /**
     * State codes for showByType; mType starts at TYPE_EMPTY and only setContentView changes it.
     */
    public static final int TYPE_EMPTY = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_CONTENT = 3;
    
    private Context mContext;
    private LayoutInflater mInflater;
    private ViewGroup mContentView;
    private Act0 callback;
    /**
     * Guards the header so it is added to the ListView once; initViews runs once per instance,
     * from the constructor.
     */
    private boolean mViewsAdded;
    
    private ViewGroup mEmptyOrErrorView;
    private LinearLayout llErrorView;
    private TextView tvErrorTip;
    private TextView btnConnect;
    private ImageView ivErrorView;
    
    private int emptyTipStr;
    private int emptyDrawID;
    private int mType = TYPE_EMPTY;
    
    public ListCommonView(Context context, ViewGroup contentView, @StringRes int emptyTipStr, @DrawableRes int emptyDrawId, Act0 callback) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mContentView = contentView;
        this.callback = callback;
        
        this.emptyTipStr = emptyTipStr;
        this.emptyDrawID = emptyDrawId;
        
        initViews();
    }
    
    private AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    @SuppressLint("InflateParams")
    private void initViews() {
        mEmptyOrErrorView = (ViewGroup) mInflater.inflate(R.layout.layout_list_common_head, null);
        llErrorView = mEmptyOrErrorView.findViewById(R.id.llErrorView);
        tvErrorTip = mEmptyOrErrorView.findViewById(R.id.tvErrorTip);
        btnConnect = mEmptyOrErrorView.findViewById(R.id.btnConnect);
        ivErrorView = mEmptyOrErrorView.findViewById(R.id.ivErrorView);
        if (!mViewsAdded) {
            mViewsAdded = true;
            // Only a ListView gets the panel attached here; for other containers it stays
            // unattached and is reachable only through getEmptyOrErrorView.
            if (mContentView instanceof ListView) {
                ((ListView) mContentView).addHeaderView(mEmptyOrErrorView);
            }
        }
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied callback replaces the default action of opening the system network
                // settings.
                if (callback != null) {
                    callback.run();
                } else {
                    Intent intent;
                    // Picks a settings screen by API level and manufacturer. Above API 10 on other
                    // devices it opens the wireless settings. Above API 17 on the one manufacturer
                    // named here it opens the general settings. Otherwise it uses an explicit
                    // WirelessSettings component, which is what that manufacturer gets on API 16.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && !Build.MANUFACTURER.equals("Meizu")) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.MANUFACTURER.equals("Meizu")) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                        intent.setComponent(comp);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    mContext.startActivity(intent);
                }
            }
        });
    }
    
    public ViewGroup getEmptyOrErrorView() {
        return mEmptyOrErrorView;
    }
    
    public ViewGroup getContentView() {
        return mContentView;
    }
    
    public void setContentView(ViewGroup contentView) {
        this.mContentView = contentView;
        this.mType = TYPE_CONTENT;
        // The new container is not given the panel as a header; it is only made visible.
        showByType(mType);
    }
    
    public void showByType(int type) {
        hideAllViews();
        // With no container nothing is shown, and the panel stays hidden after hideAllViews.
        if (mContentView != null) {
            switch (type) {
                case TYPE_EMPTY:
                    if (llErrorView != null) {
                        llErrorView.setVisibility(View.VISIBLE);
                        // emptyTipStr and emptyDrawID are resource ids that setText and
                        // setImageResource load; the retry button is hidden in the empty state.
                        tvErrorTip.setText(emptyTipStr);
                        btnConnect.setVisibility(View.GONE);
                        ivErrorView.setImageResource(emptyDrawID);
                    }
                    break;
                case TYPE_ERROR:
                    if (llErrorView != null) {
                        llErrorView.setVisibility(View.VISIBLE);
                        tvErrorTip.setText(R.string.no_network);
                        btnConnect.setVisibility(View.VISIBLE);
                        // The error state shows the retry button with fixed text and the network
                        // placeholder image.
                        btnConnect.setText("重新连接");
                        ivErrorView.setImageResource(R.mipmap.default_page_net);
                    }
                    break;
                case TYPE_CONTENT:
                    if (mContentView != null) {
                        // This class only ever sets the content view visible; hideAllViews hides
                        // the panel alone.
                        mContentView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }
    
    private void hideAllViews() {
        if (llErrorView != null) {
            llErrorView.setVisibility(View.GONE);
        }
    }
}
