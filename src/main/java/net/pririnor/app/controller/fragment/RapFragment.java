/*
 * Loads transaction records for the status given at creation and shows them in a pinned-header
 * list grouped by day. newInstance stores the status in the arguments, doInitArgs reads it,
 * doInitView binds a RapAdapter to mTranModels, and doLoadData starts the request. getData
 * rebuilds mTranModels in place and then notifies the adapter, so the adapter keeps reading the
 * same list object throughout.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.controller.adapter.RapAdapter;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.TranModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.ListEx;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.widget.pinned.PinnedRecyclerView;

public class RapFragment extends FragmentBase {
    private PinnedRecyclerView recyclerView;

    public static RapFragment newInstance(int param1) {
        RapFragment fragment = new RapFragment();
        Bundle args = new Bundle();
        args.putInt("status", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取 Activity 传递过来的参数
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void doInitArgs() {
        Bundle args = getArguments();
        if (args != null) {
            status = args.getInt("status");
        }
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
        StatusBarUtil.initStatusBar(this, null, true);
    }

    @Override
    protected void doInitView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

        mRapAdapter = new RapAdapter(mActivity, mTranModels);
        recyclerView.setAdapter(mRapAdapter);
    }

    /**
     * Shared with mRapAdapter; rows whose dateType is "day_date" act as day headers and all other
     * rows are transactions.
     */
    private List<TranModel> mTranModels = new ArrayList<>();
    private RapAdapter mRapAdapter;
    private int status;


    private void getData(int status) {
        UUApi.trans(this.status, (result, model) -> {
            // A failed call or an empty list leaves the rows already shown untouched.
            if (result.equals("success")&&model.list.size()>0) {
                mTranModels.clear();
                ListEx<TranModel> hs = model.list;

                // The first record gets a date header, followed by a copy of itself as the row
                TranModel first = hs.get(0);
                long lastTime = first.createTime;
                first.dateType = "day_date";
                mTranModels.add(first);

                // The copy carries the row fields but not dateType, so it renders as an ordinary
                // transaction under the header that the first record itself has become.
                TranModel firstA = new TranModel();
                firstA.crasher=first.crasher;
                firstA.account=first.account;
                firstA.createTime=first.createTime;
                firstA.icon=first.icon;
                firstA.money=first.money;
                firstA.name=first.name;
                firstA.status=first.status;
                firstA.type=first.type;

                mTranModels.add(firstA);

                // lastTime moves only when a header is added. For records on days D1, D1, D2 the
                // list becomes: header D1 (the first record), a copy of the first record, the
                // second record, a new header for D2, then the third record.
                for (int i = 1; i < hs.size(); i++) {
                    TranModel transModel = hs.get(i);
                    long createTime = transModel.createTime;
                    if (!DateUtil.isSameDay(lastTime, createTime)) {
                        // Header rows carry only dateType and createTime.
                        TranModel dateModel = new TranModel();
                        dateModel.dateType = "day_date";
                        dateModel.createTime = createTime;
                        mTranModels.add(dateModel);
                        lastTime = createTime;
                    }
                    mTranModels.add(transModel);
                }
                mRapAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 设置根布局资源 id
     *
     * @return 布局layout
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rap;
    }

    @Override
    protected void doLoadData() {
        getData(0);
    }
}
