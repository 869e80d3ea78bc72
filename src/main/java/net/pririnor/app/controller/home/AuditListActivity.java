/*
 * Audit list screen with three tabs of AuditFragment pages; CuTabLayout takes its tab labels from
 * the pager adapter's page titles.
 */
package net.pririnor.app.controller.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.fragment.AuditFragment;
import net.pririnor.app.widget.tab.CuTabLayout;

public class AuditListActivity extends ActivityBase {

    private TextView tvTitle;
    private ImageView btnLeft;
    private ViewPager mViewPager;
    private CuTabLayout mTabLayout;

    @Override
    protected void doInitArgs() {

    }

    @Override
    protected void doInitView() {
        tvTitle = findViewById(R.id.tvTitle);
        btnLeft = findViewById(R.id.ivBack);
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tabLayout);
        btnLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("审核列表");
        btnLeft.setOnClickListener(view -> finish());
        // FragmentPagerAdapter calls getItem only when a page's fragment doesn't exist yet in this
        // fragment manager.
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void doLoadData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_audit_list;
    }


    /**
     * Pages and titles share one index: position 0, 1 or 2 maps to
     * AuditFragment.newInstance(position + 1) and to TITLES[position], so the two must change
     * together.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES = {"审核中", "审核通过", "未通过审核"};

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                case 0:
                    f = AuditFragment.newInstance(1);
                    break;
                case 1:
                    f = AuditFragment.newInstance(2);
                    break;
                case 2:
                    f = AuditFragment.newInstance(3);
                    break;
                default:
                    f = AuditFragment.newInstance(1);
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes TITLES directly, so a position outside 0..2 would throw
            // ArrayIndexOutOfBoundsException.
            return TITLES[position];
        }
    }
}
