/*
 * Shows the withdrawal history as one list grouped by month. doInitArgs reads the withdrawn total
 * passed in the intent for the header. doInitView wires a PinnedRecyclerView with a PPAdapter over
 * modelList. doLoadData fetches records and appends them to that same list, inserting a PPModel
 * that holds only a month ahead of each month's records.
 */
package net.pririnor.app.controller.home;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.adapter.PPAdapter;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.PPModel;
import net.pririnor.app.utils.DateUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.widget.pinned.PinnedItemDecoration;
import net.pririnor.app.widget.pinned.PinnedRecyclerView;

public class PPActivity extends ActivityBase {


    private String hasCashMoney;
    private TextView tvTitle, tvHasCashMoney;
    private ImageView ivBack;
    private PPAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so items are appended here and the adapter is then
     * notified, rather than being given a new list.
     */
    List<PPModel> modelList = new ArrayList<>();
    private RecyclerView recyclerview;
    private LinearLayout llEmpty;

    @Override
    protected void doInitArgs() {
        hasCashMoney = getIntent().getStringExtra("hasCashMoney");
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        ivBack = $(R.id.ivBack);

        recyclerview = findViewById(R.id.recyclerview);
        tvHasCashMoney = findViewById(R.id.tvHasCashMoney);
        llEmpty = findViewById(R.id.llEmpty);
        tvHasCashMoney.setText("已提现:  "+hasCashMoney+"元");

        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("提现进度");

        // This is the same view as the recyclerview field, looked up again with the pinned type.
        // The field is the one hidden when the list is empty.
        PinnedRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PPAdapter(PPActivity.this, modelList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new PinnedItemDecoration());

        ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pp;
    }

    @Override
    protected void doLoadData() {
        if(NetworkUtil.isConnected()){
            // Only the first page of 20 records is requested. Without a connection nothing
            // changes, so neither the list nor the empty view appears.
            UUApi.paymentProgress(1, 20, (result, model) -> {
                if(result.equals("success")){
                    if(model.list.size()>0){
                        // Starting at 0 gives the first record a header. Headers follow changes
                        // between neighbouring records: months 3, 3, 2 yield header 3, two
                        // records, header 2, one record.
                        int month = 0;
                        for(int i=0;i<model.list.size();i++){
                            PPModel m = model.list.get(i);
                            int month1= DateUtil.getMonth(m.updateTime);
                            // insert a month header item whenever the month changes
                            if(month1!=month){
                                month=month1;
                                PPModel m2 = new PPModel();
                                m2.month=month;
                                modelList.add(m2);
                            }
                            modelList.add(m);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // An empty result and a failed request both show the same empty view.
                        llEmpty.setVisibility(View.VISIBLE);
                        recyclerview.setVisibility(View.GONE);
                    }

                }else{
                    llEmpty.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                }
            });
        }

    }


}
