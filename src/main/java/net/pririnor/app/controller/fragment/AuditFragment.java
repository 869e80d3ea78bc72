/*
 * Shows the user's submissions in one audit status as a ListView with pull-down refresh and an
 * empty-or-content state switch. FragmentBase calls the do* hooks: doInitArgs reads the status,
 * doInitView builds the list views, and doLoadData makes the first request. getData, also run by
 * pull-down and by the ListCommonView callback, asks for page 1 with 30 rows and hands them to the
 * adapter.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.controller.adapter.ListViewAdapter;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.AuditModel;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.viewModels.AuditListViewModel;
import net.pririnor.app.widget.cell.AuditListCell;
import net.pririnor.app.widget.inner.ListCommonView;

/**
 * 审核队列
 */
public class AuditFragment extends FragmentBase {

    private ListView mListView;
    private SpringView springview;
    private ListCommonView commonView;
    /**
     * Stays 1 when no arguments were given.
     */
    private int status = 1;
    private AuditListViewModel vm = new AuditListViewModel();
    private ListViewAdapter<AuditModel> adapter = null;

    public static AuditFragment newInstance(int status) {
        AuditFragment fragment = new AuditFragment();
        Bundle args = new Bundle();
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void doInitArgs() {
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
        StatusBarUtil.initStatusBar(this, null, true);
    }

    @Override
    protected void doInitView(View view) {
        mListView = view.findViewById(R.id.listview);
        springview = view.findViewById(R.id.springview);
        springview.setType(SpringView.Type.FOLLOW);
        springview.setHeader(new AliHeader(mActivity, true));
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }

            @Override
            public void onLoadmore() {
            }
        });
        // ListCommonView switches the ListView between content and an empty page with the no-data
        // text and image. The lambda reloads the list.
        commonView = new ListCommonView(mActivity, mListView, R.string.no_data, R.mipmap.default_page_data,
                () -> {
                    getData(0);
                });
        adapter = new ListViewAdapter<>(() -> {
            return new AuditListCell(mActivity);
        });
        // The adapter is first bound to the view model's list, and getData later replaces its rows
        // through setList.
        mListView.setAdapter(adapter.bind(vm.list));
    }

    private void getData(int page) {
        // The page argument is not sent, so every call asks for page 1 with 30 rows.
        UUApi.onAuditing(status, 1, 30, (d, m) -> {
            springview.onFinishFreshAndLoad();
            if (d.equals("success")) {
                adapter.setList(m.list);
                if (m.list != null && m.list.size() > 0) {
                    commonView.showByType(ListCommonView.TYPE_CONTENT);
                } else {
                    commonView.showByType(ListCommonView.TYPE_EMPTY);
                }
            } else {
                // A failed request shows the same empty page as an empty result, with no error
                // text.
                commonView.showByType(ListCommonView.TYPE_EMPTY);
            }
            springview.onFinishFreshAndLoad();
        });
    }

    @Override
    protected void doLoadData() {
        getData(0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_audit;
    }
}
