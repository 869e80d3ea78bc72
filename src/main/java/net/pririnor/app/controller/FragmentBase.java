package net.pririnor.app.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.pririnor.app.utils.BusProviderUtil;

/**
 * Base of the app's fragments. onCreateView inflates the layout, then runs doInitArgs,
 * doInitView, immersionInit (when immersionEnabled) and doLoadData. The fragment stays on the
 * Otto bus from onCreate to onDestroy.
 */
public abstract class FragmentBase extends Fragment {

    /**
     * The host activity, set in onAttach, so it is available from doInitArgs on.
     */
    protected ActivityBase mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (ActivityBase) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProviderUtil.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        doInitArgs();
        doInitView(root);
        if (immersionEnabled()) immersionInit();
        doLoadData();
        return root;
    }

    @Override
    public void onDestroy() {
        BusProviderUtil.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Status bar set-up. Subclasses call super first and then StatusBarUtil.
     */
    protected void immersionInit() {
    }

    /**
     * Whether onCreateView runs immersionInit. Subclasses return false to skip it there.
     */
    protected boolean immersionEnabled() {
        return true;
    }

    protected abstract int getLayoutResId();

    /**
     * Reads getArguments. Runs after the layout is inflated and before doInitView.
     */
    protected abstract void doInitArgs();

    protected abstract void doInitView(View root);

    protected abstract void doLoadData();
}
