/*
 * Runs the home tab: a banner carousel, a horizontal strip of the user's ongoing tasks, today's
 * and total earnings, and a ViewPager of six advert lists tied to a custom tab layout. Each resume
 * with a network connection calls getData, which loads the carousel and, only when MSession holds
 * a token, the ongoing tasks and account figures; without a token it resets the strip to empty and
 * the figures to zero. Cancelling a task goes from an adapter action through a TipDialog to
 * UUApi.cancel. On success it removes the row, drops the matching stored record, posts a refresh
 * event on the bus and reloads. The host activity must be an ActivityBase that implements
 * OnFragmentInteractionListener.
 */
package net.pririnor.app.controller.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.controller.adapter.BannerAdapter;
import net.pririnor.app.controller.adapter.MeTaskAdapter;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.ApkInfo;
import net.pririnor.app.models.TaskModel;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.widget.banner.BannerLayout;
import net.pririnor.app.widget.dialog.TipDialog;
import net.pririnor.app.widget.tab.CuTabLayout;

/**
 * Receives long clicks and item actions from the task strip's adapter and selection changes from
 * the tab layout. These callbacks drive page refresh, page-visit logging and task cancellation.
 */
public class MainTabFragment extends FragmentBase implements MeTaskAdapter.OnItemLongClickListener,
        MeTaskAdapter.OnItemActionListener,
        CuTabLayout.OnTabSelectedListener {

    /**
     * Argument key for newInstance's first parameter; the title is stored under the literal key
     * "title".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "TAG";

    private OnFragmentInteractionListener mListener;
    private CuTabLayout mTabLayout;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerMeTask;
    private Toolbar toolbar;
    private TextView tvCash, tvTodayEarns, tvTotalIncome, btnConnect;
    private String title;
    /**
     * Static, so each doInitView overwrites it with the app bar of the most recently inflated
     * view.
     */
    public static AppBarLayout mAppBarLayout;
    private AdvertPagerAdapter mAdvertPagerAdapter;
    /**
     * Assigned by AdvertPagerAdapter.getItem for positions 0 and 1 so tab callbacks can call
     * refresh on them; null until the pager has created those pages.
     */
    private JXWAdvertFragment mXsFragment, mGameFragment;
    private BannerLayout mBannerLayout;
    private BannerAdapter mBannerAdapter;
    /**
     * JSON text read from MSession on each online resume and parsed into mApkInfos; removeRecord
     * edits that list and writes it back.
     */
    private String mUseRec;
    private List<ApkInfo> mApkInfos;
    private MeTaskAdapter meTaskAdapter;
    /**
     * Backing list handed to MeTaskAdapter; onItemLongClick and onAction read tasks from it.
     */
    private List<TaskModel> meList = new ArrayList<>();
    private ActivityBase mActivity;
    private LinearLayout root, llMeTask, llErrorView;
    /**
     * Balance from the last successful getAccount, in the raw model units rather than the divided
     * display value. The cash button opens payment only when this is above zero.
     */
    private double income;
    private LoginUtil mLoginUtil;

    public MainTabFragment() {
    }


    /**
     * 创建 Fragment 实例，并传入需要的参数。
     *
     * @param param1   参数1。
     * @param title 参数2。
     * @return 该 Fragment 新创建的实例。
     */
    public static MainTabFragment newInstance(String param1, String title) {
        MainTabFragment fragment = new MainTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void doInitArgs() {
        // The host must be an ActivityBase, or this cast throws; the activity is used as the
        // Context for dialogs, hints and navigation.
        mActivity = (ActivityBase) getActivity();
        mLoginUtil = new LoginUtil(mActivity);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    protected void doInitView(View view) {
        mBannerLayout = view.findViewById(R.id.bannerlayout);
        toolbar = view.findViewById(R.id.toolbar);
        root = view.findViewById(R.id.root);
        tvCash = view.findViewById(R.id.tvCash);
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewPager = view.findViewById(R.id.viewpager);
        mRecyclerMeTask = view.findViewById(R.id.recyclerMeTask);
        mAppBarLayout = view.findViewById(R.id.appbar);
        llMeTask = view.findViewById(R.id.llMeTask);
        tvTodayEarns = view.findViewById(R.id.tvTodayEarns);
        tvTotalIncome = view.findViewById(R.id.tvTotalIncome);
        llErrorView = view.findViewById(R.id.llErrorView);
        btnConnect = view.findViewById(R.id.btnConnect);


        toolbar.setOnClickListener(v -> {
            Log.e(TAG, "tb tb tb tb toolbar toolbar toooooobaaaar: ");
        });
        mTabLayout.addOnTabSelectedListener(this);
        final List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.task_xs));
        titleList.add(getString(R.string.task_game));
        titleList.add(getString(R.string.task_common));
        titleList.add(getString(R.string.task_quick));
        titleList.add(getString(R.string.taks_hign));
        titleList.add(getString(R.string.task_future));
        // Child fragment manager, so the advert pages belong to this fragment rather than to the
        // activity.
        mAdvertPagerAdapter = new AdvertPagerAdapter(getChildFragmentManager(), titleList);
        mViewPager.setAdapter(mAdvertPagerAdapter);
        // The limit equals the page count, so once created all six pages stay alive when switching
        // tabs; content is updated through refresh instead of recreation.
        mViewPager.setOffscreenPageLimit(titleList.size());
        // Tabs are built from the adapter's page titles, so tab order follows titleList.
        mTabLayout.setupWithViewPager(mViewPager);

        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        meTaskAdapter = new MeTaskAdapter(mActivity, meList);
        mRecyclerMeTask.setLayoutManager(manager);
        mRecyclerMeTask.setAdapter(meTaskAdapter);
        meTaskAdapter.setOnItemLongClickListener(this);
        meTaskAdapter.setOnItemActionListener(this);

        // Login is checked first; a logged-in user with zero balance gets an error hint instead of
        // the payment screen, and nothing happens when not logged in.
        tvCash.setOnClickListener(view1 -> {
            mLoginUtil.checkLogin(isLogin -> {
                if (isLogin) {
                    if (income > 0) {
                        MNavigation.GoPayment(mActivity);
                    } else {
                        HintUtil.showErrorHint(mActivity, getString(R.string.no_money_la));
                    }
                }
            });
        });

        btnConnect.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Retry reruns onResume, which checks the network again and switches between the
                // content and the error view.
                MainTabFragment.this.onResume();
            }
        });

    }

    /**
     * Does nothing when offline. The carousel is fetched whatever the login state, while tasks and
     * account need a token.
     */
    private void getData() {
        if (NetworkUtil.isConnected()) {
            carousel();
            if (!TextUtils.isEmpty(MSession.token)) {
                onworking();
                getAccount();
            } else {
                initDefault();
            }
        }
    }

    private void carousel() {
        UUApi.carousel((status, model) -> {
            // The banner is replaced only on success with at least one banner; otherwise the
            // previous adapter stays in place.
            if ("success".equals(status) && model.banners.size() > 0) {
                mBannerAdapter = new BannerAdapter(getActivity(), model.banners);
                mBannerLayout.setAdapter(mBannerAdapter);
                mBannerAdapter.setOnBannerItemClickListener(position -> {
                    mLoginUtil.checkLogin(isLogin -> {
                        if (isLogin) {
                            // URLs containing "apprentice" open showDiscipleTab on the host instead of the
                            // web page. This cast requires the host to be MainActivity.
                            if (!model.banners.get(position).url.contains("apprentice")) {
                                MNavigation.GoToWeb(mActivity, model.banners.get(position).url);
                            } else {
                                ((MainActivity) getActivity()).showDiscipleTab();
                            }
                        }
                    });
                });
            }
        });
    }

    private void initDefault() {
        // Logged-out state: empty task strip, zero figures, and income reset so the cash button
        // refuses payment.
        meTaskAdapter.setList(new ArrayList<>());
        tvTodayEarns.setText(R.string.today_earn_0);
        tvTotalIncome.setText(R.string.zero_0);
        income = 0;
    }

    private void getAccount() {
        UUApi.getAccount((status, model) -> {
            // A failed reply leaves the figures already shown.
            if (!"success".equals(status)) {
                return;
            }
            // Both amounts go through DoubleUtil.div with 100.0 and 2 and then
            // DigitUtil.formatDigit. Today's figure is wrapped in the today_earned and yuan_unit
            // strings, and the total gets a yuan sign prefix.
            tvTodayEarns.setText(getString(R.string.today_earned)
                    + DigitUtil.formatDigit(DoubleUtil.div(model.todayEarns, 100.0, 2)) + getString(R.string.yuan_unit));
            tvTotalIncome.setText("￥" + DigitUtil.formatDigit(DoubleUtil.div(model.balance, 100.0, 2)));
            // The balance shown is what the cash button checks (income > 0) before opening
            // payment. initDefault resets it to 0 when there is no token.
            income = model.balance;
        });
    }

    private void onworking() {
        // A successful but empty reply also clears the stored UseRec record list, so no task
        // records survive when the user has no ongoing tasks. A failed reply just empties the
        // strip.
        UUApi.onworking((status, result) -> {
            if ("success".equals(status)) {
                if (result.mTaskModels.size() > 0) {
                    meTaskAdapter.setList(result.mTaskModels);
                } else {
                    MSession.setUseRec("");
                    meTaskAdapter.setList(new ArrayList<>());
                }
            } else {
                meTaskAdapter.setList(new ArrayList<>());
            }
        });
    }

    /**
     * Logs a page visit of the given type 2500 ms later through CallUtil.asynCall, ignoring the
     * reply; the network is checked only at call time.
     */
    private void addpage(int type) {
        if (NetworkUtil.isConnected()) {
            CallUtil.asynCall(2500, () -> UUApi.addPageLog(type, (status, result) -> {
            }));
        }
    }


    @Override
    public void onTabSelected(CuTabLayout.Tab tab) {
        // Positions follow titleList order. The visit codes sent are 0→7, 1→8, 2→2, 3→1, 4→4 and
        // 5→3.
        switch (tab.getPosition()) {
            case 0:
                if (mXsFragment != null) {
                    mXsFragment.refresh();
                }
                addpage(7);
                break;
            case 1:
                if (mGameFragment != null) {
                    mGameFragment.refresh();
                }
                addpage(8);
                break;
            case 2:
                addpage(2);
                break;
            case 3:
                addpage(1);
                break;
            case 4:
                addpage(4);
                break;
            case 5:
                addpage(3);
                break;
        }
    }

    @Override
    public void onTabUnselected(CuTabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(CuTabLayout.Tab tab) {
        // Only the first two pages respond to reselection; reselecting any other tab neither
        // refreshes nor logs.
        switch (tab.getPosition()) {
            case 0:
                if (mXsFragment != null) {
                    mXsFragment.refresh();
                }
                addpage(7);
                break;
            case 1:
                if (mGameFragment != null) {
                    mGameFragment.refresh();
                }
                addpage(8);
                break;
        }
    }

    /**
     * Focus is requested 300 ms later through CallUtil.asynCall rather than at once.
     */
    private void requestFocus(View view) {
        CallUtil.asynCall(300, () -> {
            view.requestFocus();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Online shows the content and hides the error view; offline does the reverse and loads
        // nothing.
        if (NetworkUtil.isConnected()) {
            root.setVisibility(View.VISIBLE);
            llErrorView.setVisibility(View.GONE);
            getData();
            mUseRec = MSession.getUseRec();

            // The record list is reparsed only when the stored text is non-empty; otherwise
            // mApkInfos keeps whatever it held before.
            if (!TextUtils.isEmpty(mUseRec)) {
                mApkInfos = JSONObject.parseArray(mUseRec, ApkInfo.class);
            }
        } else {
            root.setVisibility(View.GONE);
            llErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Countdown timers in the task strip are stopped when the fragment pauses, and again when
        // it is hidden.
        meTaskAdapter.cancelAllTimer();
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that doesn't implement the interface fails right away with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onButtonPressed does nothing afterwards.
        mListener = null;
    }

    @Override
    protected void doLoadData() {
    }

    @Override
    protected boolean immersionEnabled() {
        return false;
    }

    @Override
    protected void immersionInit() {
        // Sets up the status bar against this fragment's toolbar, passing true to
        // StatusBarUtil.initStatusBar.
        StatusBarUtil.initStatusBar(this, toolbar, true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing again reloads only tasks and account when a token exists, not the carousel.
        // Without a token only the strip is cleared, and the earnings text and income keep their
        // old values.
        if (hidden) {
            meTaskAdapter.cancelAllTimer();
        } else {
            if (!TextUtils.isEmpty(MSession.token)) {
                onworking();
                getAccount();
            } else {
                meTaskAdapter.setList(new ArrayList<>());
            }
        }
    }

    @Override
    public void onItemLongClick() {
        // Sets isClick on every task in meList and redraws the whole strip.
        for (TaskModel task : meList) {
            task.isClick = true;
        }
        meTaskAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAction(int action, int position) {
        // Returns on an empty list. Action 4 asks to cancel a task and action 5 reports an expired
        // one; any other action code is ignored.
        if (meList == null || meList.size() == 0) {
            return;
        }

        TaskModel model = meList.get(position);

        if (action == 4) {
            cancelTaskDialog(position, model);
        } else if (action == 5) {
            expiredTimeDialog(position, model);
        }
    }

    private void cancelTaskDialog(int position, TaskModel model) {
        new TipDialog(mActivity, getString(R.string.confirm_cancel) + model.advertName,
                getString(R.string.str_confirm), getString(R.string.str_cancel),
                new TipDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm this path shows a loading indicator and a success hint,
                        // unlike the expired-task path.
                        cancel(model.taskId, position);
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
    }

    private void expiredTimeDialog(int position, TaskModel model) {
        new TipDialog(mActivity,
                getString(R.string.task_expired),
                getString(R.string.expired_task_l) + model.advertName + getString(R.string.task_expired_r),
                R.string.wozdl, new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // The expired-task path cancels without a loading indicator or success hint; on
                // failure both paths show the server message.
                cancelTask(model.taskId, position);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void cancelTask(String taskId, int position) {
        UUApi.cancel(taskId, (status, result) -> {
            if (status.equals("success")) {
                // Order: the row leaves the strip first, then the stored record, then the bus
                // event asks advert pages to refresh, and getData finally reloads from the server.
                notifyItem(position);
                removeRecord(taskId);
                BusProviderUtil.getInstance().post(new EventBase<>(EventBase.REFRESH_ADVERT_DATA));
                getData();
            } else {
                HintUtil.showErrorHint(mActivity, result.msg);
            }
        });
    }

    private void cancel(String taskId, int position) {
        HintUtil.showLoading(mActivity);
        UUApi.cancel(taskId, (status, result) -> {
            HintUtil.hideLoading();
            if (status.equals("success")) {
                HintUtil.showSuccessHint(mActivity, getString(R.string.cancel_success_task));
                notifyItem(position);
                removeRecord(taskId);
                BusProviderUtil.getInstance().post(new EventBase<>(EventBase.REFRESH_ADVERT_DATA));
                getData();
            } else {
                HintUtil.showErrorHint(mActivity, result.msg);
            }
        });
    }

    private void notifyItem(int position) {
        // Removes by index from the adapter's own list. notifyItemRangeChanged from that index
        // rebinds later rows so their positions are updated.
        meTaskAdapter.getList().remove(position);
        meTaskAdapter.notifyItemRemoved(position);
        meTaskAdapter.notifyItemRangeChanged(position, meTaskAdapter.getItemCount());
    }

    private void removeRecord(String taskId) {
        // Nothing happens when there are no records. Only the first record whose task equals
        // taskId is removed; the break ends the loop right after the removal, and the whole
        // remaining list is written back to MSession as JSON.
        if (mApkInfos != null && mApkInfos.size() > 0) {
            for (int i = 0; i < mApkInfos.size(); i++) {
                ApkInfo apkInfo = mApkInfos.get(i);
                if (apkInfo.getTask().equals(taskId)) {
                    mApkInfos.remove(apkInfo);
                    MSession.setUseRec(JSON.toJSONString(mApkInfos));
                    break;
                }
            }
        }
    }


    /**
     * Turns an ACTION_UP into a click and returns false so the touch event is not consumed.
     */
    private static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }


    /**
     * Otto subscriber: a cancel-success event from elsewhere triggers a full reload through
     * getData; other event codes are ignored.
     */
    @Subscribe
    public void onEventBase(EventBase event) {
        if (event.code == EventBase.CANCEL_TASK_SUCCESS) {
            getData();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Page count and titles come from the list passed in, so titleList must have exactly as many
     * entries as getItem has cases.
     */
    public class AdvertPagerAdapter extends FragmentPagerAdapter {

        private List<String> titleList;

        public AdvertPagerAdapter(FragmentManager fm, List<String> titleList) {
            super(fm);
            this.titleList = titleList;
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            int type;
            // Positions 0 and 1 are kept in fields so tab selection can refresh them. Positions 2
            // to 5 map to the common, quick, high and recent types, and anything else falls back to
            // quick. This order must match titleList.
            switch (position) {
                case 0:
                    mXsFragment = JXWAdvertFragment.newInstance(JXWAdvertFragment.TYPE_JXW_XS);
                    return mXsFragment;
                case 1:
                    mGameFragment = JXWAdvertFragment.newInstance(JXWAdvertFragment.TYPE_JXW_GAME);
                    return mGameFragment;
                case 2:
                    type = AdvertFragment.TYPE_COMMON;
                    break;
                case 3:
                    type = AdvertFragment.TYPE_QUICK;
                    break;
                case 4:
                    type = AdvertFragment.TYPE_HIGH;
                    break;
                case 5:
                    type = AdvertFragment.TYPE_RECENT;
                    break;
                default:
                    type = AdvertFragment.TYPE_QUICK;
                    break;
            }
            return AdvertFragment.newInstance(type);
        }
    }
}
