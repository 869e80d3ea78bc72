/*
 * Shows the signed-in user's recruiting summary and rankings, and reloads them from
 * UUApi.getSlaveAwardTotalInfo on every onResume and on every pull-to-refresh. On a "success"
 * reply, getData fills the count and money labels, dividing money fields by 100 to two places. It
 * also builds a new three-tab ranking pager from the reply, refills the ViewFlipper with one row
 * per trace, and shows one setting value per platform group. Flipping stops in onPause and
 * restarts in onResume only while rows exist. The toolbar title switches between black and white
 * as the page scrolls.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.viewModels.DisViewModel;
import net.pririnor.app.widget.MyTrickScroll;
import net.pririnor.app.widget.tab.CuTabLayout;

public class DiscipleFragment extends FragmentBase {
    private ViewPager mViewPager;
    private CuTabLayout mTabLayout;
    private SpringView springView;
    Toolbar toolbar;
    private TextView tvSlaveCount,tvSlaveTotalAwardMoney,tvTodayNewSlaveCount,tvTodaySlaveAwardMoney;
    private TextView tvSubmit,tvPhoneValueFirst,tvAndroidValueFirst,tvTitle,tvAndroidOpt,tvPhoneOpt,tvDis;
    private LinearLayout llSlaveAwardSetting;
    private LoginUtil mLoginUtil;
    /**
     * Holds a copy of the last reply's traces; getViewByText indexes into it, so it must be filled
     * before any row is built.
     */
    private List<DisViewModel.NewAwardTrace> todayNewAwardTraceList = new ArrayList<>();
    private ViewFlipper viewFlipper;
    /**
     * Stores the title in the arguments under the key "title".
     */
    public static DiscipleFragment newInstance(String title) {

        DiscipleFragment fragment = new DiscipleFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void immersionInit() {
        StatusBarUtil.initStatusBar(this, toolbar, true);
    }

    @Override
    protected boolean immersionEnabled() {
        return false;
    }
    @Override
    protected void doInitArgs() {
        mLoginUtil = new LoginUtil(mActivity);
    }

    @Override
    protected void doInitView(View v) {
        mTabLayout = v.findViewById(R.id.tabLayout);
        mViewPager = v.findViewById(R.id.viewPager);
        springView = v.findViewById(R.id.springview);
        toolbar = v.findViewById(R.id.toolbar);
        tvSlaveCount = v.findViewById(R.id.tvSlaveCount);
        tvSlaveTotalAwardMoney = v.findViewById(R.id.tvSlaveTotalAwardMoney);
        tvTodayNewSlaveCount = v.findViewById(R.id.tvTodayNewSlaveCount);
        tvTodaySlaveAwardMoney = v.findViewById(R.id.tvTodaySlaveAwardMoney);
        tvSubmit = v.findViewById(R.id.tvSubmit);
        llSlaveAwardSetting = v.findViewById(R.id.llSlaveAwardSetting);
        tvPhoneValueFirst = v.findViewById(R.id.tvPhoneValueFirst);
        tvAndroidValueFirst = v.findViewById(R.id.tvAndroidValueFirst);
        tvAndroidOpt = v.findViewById(R.id.tvAndroidOpt);
        tvPhoneOpt = v.findViewById(R.id.tvPhoneOpt);
        tvDis = v.findViewById(R.id.tvDis);
        MyTrickScroll trick = v.findViewById(R.id.trick);
        TextView tvN = v.findViewById(R.id.tvN);
        tvTitle = v.findViewById(R.id.tvTitle);
        //下拉刷新
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), true));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadmore() {

            }
        });
        // Installs the toolbar as the host activity's action bar, so getSupportActionBar is not
        // null on the next line, and turns off its home button.
        mActivity.setSupportActionBar(toolbar);
        mActivity.getSupportActionBar().setHomeButtonEnabled(false);
        viewFlipper= v.findViewById(R.id.viewflipper);
        // Each row stays for 5000 ms, then the next one slides in with the push-down animations.
        viewFlipper.startFlipping();
        viewFlipper.setFlipInterval(5000);
        viewFlipper.setInAnimation(getActivity(), R.anim.push_down_in);
        viewFlipper.setOutAnimation(getActivity(), R.anim.push_down_out);





        tvSubmit.setText("收徒赚钱");
        // NoDoubleClickListener filters out repeated taps. The share dialog opens only once
        // checkLogin reports a login, and it is shown through the activity's platform fragment
        // manager rather than the support one.
        tvSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mLoginUtil.checkLogin(isLogin -> {
                    if (isLogin)
                        ShareFragment.newInstance().
                                show(mActivity.getFragmentManager(), "");
                }
                );
            }
        });

        tvDis.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                MNavigation.GoRule(getActivity());
            }
        });
        // The title turns black once the scroll offset passes tvN's height and white otherwise;
        // for example, with tvN 120 px tall, an offset of 121 gives black and 120 gives white.
        trick.setOnScrollListener(height -> {
            if (height>tvN.getHeight()){
                tvTitle.setTextColor(ContextCompat.getColor(mActivity,R.color.black));
            }else {
                tvTitle.setTextColor(ContextCompat.getColor(mActivity,R.color.white));
            }
        });



    }

    @Override
    protected void doLoadData() {
        // Logs a page visit with code 5 after a 1500 ms delay; the empty callback ignores the
        // result.
        CallUtil.asynCall(1500, () -> UUApi.addPageLog(5, (s, base) -> {}));

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_discipl;
    }




    /**
     * Takes a private copy of the traces and replaces the rows of the previous reply. Views are
     * added from the last index down, so the flipper's first child, shown first, is the last trace
     * in the list.
     */
    private void initAwardTrace(List<DisViewModel.NewAwardTrace> todayNewAwardTraceList) {
        this.todayNewAwardTraceList.clear();
        this.todayNewAwardTraceList.addAll(todayNewAwardTraceList);
        viewFlipper.removeAllViews();
        viewFlipper.setVisibility(View.VISIBLE);
        for (int i = this.todayNewAwardTraceList.size() - 1; i >= 0; i--) {
            viewFlipper.addView(getViewByText(i));
        }
        // Restarts flipping after removeAllViews, but only if it has stopped, since startFlipping
        // checks isFlipping first.
        startFlipping();
    }

    /**
     * Starts only when there are rows and flipping is not already running, so a screen with no
     * traces stays still after onResume.
     */
    private void startFlipping() {
        if (todayNewAwardTraceList.size() > 0 && !viewFlipper.isFlipping())
            viewFlipper.startFlipping();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the flipper while the fragment is paused; onResume starts it again through
        // startFlipping.
        if (viewFlipper.isFlipping()) {
            viewFlipper.stopFlipping();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning to this screen always reloads the numbers.
        getData();
        startFlipping();
    }

    /**
     * Builds one white, centred, single-line row that is cut off with an ellipsis. The money is
     * divided by 100 to two places, so a trace with money 1234 reads as 12.34.
     */
    private View getViewByText(int position) {
        DisViewModel.NewAwardTrace trace = todayNewAwardTraceList.get(position);
        TextView tv=new TextView(getActivity());
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // amounts arrive in cents
        tv.setText(trace.mobile + " 今日收徒提成 " + DoubleUtil.div(trace.money, 100.0, 2) + " 元");
        tv.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
    /**
     * The loading dialog appears only on the first getData call, because show is never reset;
     * later refreshes rely on the pull-down header instead.
     */
    boolean show=false;
    private void getData() {
        if (!show){
            show=true;
            HintUtil.showLoading(getActivity());
        }
        // Ends the pull-down and hides the loading dialog before checking the reply. When the code
        // is not "success", the labels keep their previous values.
        UUApi.getSlaveAwardTotalInfo((status, model) -> {
            springView.onFinishFreshAndLoad();
            HintUtil.hideLoading();
            if (model.code.equals("success")) {

                // With an empty MSession.token, the labels show zeros whatever the reply holds.
                if (!TextUtils.isEmpty(MSession.token)) {
                    tvTodayNewSlaveCount.setText(model.todayNewSlaveCount+"人");
                    tvTodaySlaveAwardMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(model.todaySlaveAwardMoney, 100.0, 2)) + "元");
                    tvSlaveCount.setText("累计收徒数量:  " + model.slaveCount);
                    tvSlaveTotalAwardMoney.setText("累计提成:  " + DigitUtil.formatDigit(DoubleUtil.div(model.slaveTotalAwardMoney, 100.0, 2)));
                } else {
                    tvTodayNewSlaveCount.setText("0人");
                    tvTodaySlaveAwardMoney.setText("0.00元");
                    tvSlaveCount.setText("累计收徒数量:  0");
                    tvSlaveTotalAwardMoney.setText("累计提成:  0.00");
                }
                // Creates a new adapter from this reply's model on each success. Together with
                // destroyItem removing the old pages, this makes every tab show the newest lists.
                // The offscreen limit of 3 keeps all three tabs alive.
                SectionsPagerAdapter mTabsAdapter = new SectionsPagerAdapter(getChildFragmentManager(), model);
                mViewPager.setAdapter(mTabsAdapter);
                mViewPager.setOffscreenPageLimit(3);
                mTabLayout.setupWithViewPager(mViewPager);
                // An empty trace list hides the flipper instead of clearing it.
                if (model.todayNewAwardTraceList.size() > 0) {
                    initAwardTrace(model.todayNewAwardTraceList);
                } else {
                    viewFlipper.setVisibility(View.GONE);
                }

                // Entries with platform 1 fill the phone views, and any other platform fills the
                // android views; if several entries share a group, the last one wins. With
                // awardType 1 the value is an amount divided by 100 (500 becomes 5 before
                // formatting) with the 元 unit, with 2 it is shown as-is followed by %, and any
                // other type shows "0" 元.
                if (model.slaveAwardSettingVoList.size() > 0) {
                    llSlaveAwardSetting.setVisibility(View.VISIBLE);

                    for (int i = 0; i < model.slaveAwardSettingVoList.size(); i++) {
                        DisViewModel.SlaveAwardSettingVo settingVo = model.slaveAwardSettingVoList.get(i);
                        if (settingVo.platform == 1) {
                            if (settingVo.awardType == 1) {
                                tvPhoneValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(settingVo.valueFirst, 100.0, 2)));
                                tvPhoneOpt.setText("元");
                            } else if (settingVo.awardType == 2) {
                                tvPhoneValueFirst.setText(settingVo.valueFirst + "");
                                tvPhoneOpt.setText("%");

                            } else {
                                tvPhoneValueFirst.setText("0");
                                tvPhoneOpt.setText("元");
                            }
                        } else {
                            if (settingVo.awardType == 1) {
                                tvAndroidValueFirst.setText(DigitUtil.formatDigit(DoubleUtil.div(settingVo.valueFirst, 100.0, 2)));
                                tvAndroidOpt.setText("元");
                            } else if (settingVo.awardType == 2) {
                                tvAndroidValueFirst.setText(settingVo.valueFirst + "");
                                tvAndroidOpt.setText("%");
                            } else {
                                tvAndroidValueFirst.setText("0");
                                tvAndroidOpt.setText("元");
                            }
                        }
                    }
                } else {
                    llSlaveAwardSetting.setVisibility(View.GONE);
                }
            }
        });

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    /**
     * Gives three fixed tabs, one per TITLES entry, each a RankFragment built from the matching
     * top-10 list of the model passed in.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private DisViewModel vm;
        private String[] TITLES = new String[]{"日榜", "周榜", "月榜"};

        public SectionsPagerAdapter(FragmentManager fm, DisViewModel vm) {
            super(fm);
            this.vm = vm;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the day, week and month lists. getCount limits positions to
            // that range, so the default branch only repeats the day list.
            switch (position) {
                case 0:
                    return RankFragment.newInstance(vm.todayAwardTraceSlaveTop10TotalVoList);
                case 1:
                    return RankFragment.newInstance(vm.weekAwardTraceSlaveTop10TotalVoList);
                case 2:
                    return RankFragment.newInstance(vm.monthAwardTraceSlaveTop10TotalVoList);
                default:
                    return RankFragment.newInstance(vm.todayAwardTraceSlaveTop10TotalVoList);
            }
        }

        /**
         * Removes the page rather than detaching it, so the next reply's adapter builds it from
         * its own model instead of reattaching this one.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Commits at once and without the saved-state check, so the page is gone before the
            // next adapter is set.
            getChildFragmentManager().beginTransaction().remove((Fragment) object)
                    .commitNowAllowingStateLoss();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because every branch of getItem returns a RankFragment.
            return (RankFragment) super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes TITLES directly, so position must be 0, 1 or 2, as getCount allows.
            return TITLES[position];
        }

    }

}
