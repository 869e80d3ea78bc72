/*
 * Shows the income and expense summary: four header totals and a line chart of recent daily
 * income, loaded once through UUApi in doLoadData. Below them is a tabbed pager of RapFragment
 * pages, each given a category code. Server amounts are divided by 100 to two places before
 * formatting. The chart data is built as two parallel lists plus a maximum taken from a sorted
 * copy of the same records, and then all three go to LineView.setData.
 */
package net.pririnor.app.controller.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.fragment.RapFragment;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.RapModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.DoubleUtil;
import net.pririnor.app.widget.LineView;
import net.pririnor.app.widget.tab.CuTabLayout;

/**
 * 收支明细
 */

public class RAPActivity extends ActivityBase {

    private TextView tvTitle;
    private ImageView ivBack;
    private ViewPager mViewPager;
    private CuTabLayout mTabLayout;

    // 余额
    private TextView tvBalance;
    // 冻结余额
    private TextView tvFreezeBalance;
    // 总收入
    private TextView tvTotalIncome;
    // 	总提现
    private TextView tvWithdrawMoney;

    private LineView line;
    /**
     * moneys and mDates are parallel lists with one entry per day, in server order. They are
     * appended to and never cleared, so a second load would add more points.
     */
    private ArrayList<Double> moneys = new ArrayList<>();
    private ArrayList<String> mDates = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_receipts_and_pay;
    }

    @Override
    protected void doInitArgs() {

    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        ivBack = $(R.id.ivBack);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("收支明细");
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabLayout);
        line = findViewById(R.id.line);

        tvTotalIncome = findViewById(R.id.tvTotalIncome);
        tvWithdrawMoney = findViewById(R.id.tvWithdrawMoney);
        tvFreezeBalance = findViewById(R.id.tvFreezeBalance);
        tvBalance = findViewById(R.id.tvBalance);

        ivBack.setOnClickListener(v -> {
            finish();
        });
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        // Linking the tabs to the pager makes the tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    protected void doLoadData() {
        UUApi.getReceiptsAndPayDetail((status, result) -> {
            // On any status other than "success" the views keep their layout text and the chart
            // gets no data.
            if (status.equals("success")) {
                // For example, a balance of 12345 passes 123.45 to formatDigit. Unlike the other
                // three totals, the balance gets no "元" suffix.
                tvBalance.setText(DigitUtil.formatDigit(DoubleUtil.div(result.mRapModel.balance, 100, 2)));
                tvFreezeBalance.setText(DigitUtil.formatDigit(DoubleUtil.div(result.mRapModel.freezeBalance, 100, 2)) + "元");
                tvTotalIncome.setText(DigitUtil.formatDigit(DoubleUtil.div(result.mRapModel.totalIncome, 100, 2)) + "元");
                tvWithdrawMoney.setText(DigitUtil.formatDigit(DoubleUtil.div(result.mRapModel.withdrawMoney, 100, 2)) + "元");

                ArrayList<RapModel.Income> accountIncomeLast7Days = result.mRapModel.accountIncomeLast7Days;
                // 生成MonyData
                for (int i = 0; i < accountIncomeLast7Days.size(); i++) {
                    RapModel.Income mIncome = accountIncomeLast7Days.get(i);
                    moneys.add(mIncome.money);
                    // ymd is in seconds. The 1000L makes the product a long, so a seconds value
                    // above 2147483 does not overflow int before it reaches getMd.
                    mDates.add(DateUtil.getMd(mIncome.ymd * 1000L));
                }
                // 劫持 最大值
                List<RapModel.Income> list = (ArrayList<RapModel.Income>) accountIncomeLast7Days.clone();
                // TimSort" 排序，“传递违例”异常的可能性
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(list, new LineView.ComparatorFuture());
                // The last element of the sorted copy is used as the chart maximum, cut to int
                // (12.9 becomes 12). The list must hold at least one day here.
                int max = (int) list.get(list.size() - 1).money;
                line.setData(moneys, mDates, max, 4);

            }
        });

    }


    /**
     * Gives a fixed set of four pages, one per title in TITLES.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private String[] TITLES = {"全部", "任务", "徒弟", "提现"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to the category codes 0, 11, 12 and 20. Any position outside 0 to 3
            // falls back to code 0.
            switch (position) {
                case 0:
                    return RapFragment.newInstance(0);
                case 1:
                    // 推广任务
                    return RapFragment.newInstance(11);
                case 2:
                    // 徒弟奖励
                    return RapFragment.newInstance(12);
                case 3:
                    // 提现
                    return RapFragment.newInstance(20);
            }

            return RapFragment.newInstance(0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The FragmentManager returns the fragment it already holds for this position, or the
            // one just made by getItem. The result is only cast and returned.
            RapFragment fragment = (RapFragment) super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
