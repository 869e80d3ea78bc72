/*
 * Lists the messages of one type, taking the type and the title from the launching Intent, and
 * lets the user delete them. getData calls UUApi.queryList and replaces the adapter's whole list,
 * switching ListCommonView between content, empty and error states. Pull-to-refresh, load-more,
 * the empty view's retry and a successful delete all reload the same way. Each MessageDetailCell
 * gets this activity as its DialogDeleteListener, which routes deletions to deleteMessage.
 */
package net.pririnor.app.controller.home;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.adapter.ListViewAdapter;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.MessageDetailModel;
import net.pririnor.app.utils.AppUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.viewModels.MessageDetailViewModel;
import net.pririnor.app.widget.cell.MessageDetailCell;
import net.pririnor.app.widget.dialog.MessageDeleteDialog;
import net.pririnor.app.widget.dialog.TipToast;
import net.pririnor.app.widget.inner.ListCommonView;

/**
 *  消息详情
 */
public class MessageDetailActivity extends ActivityBase implements MessageDeleteDialog.DialogDeleteListener {
    private TextView tvTitle;
    private ListView mList;
    private SpringView springview;
    private ImageView btnLeft;
    /**
     * Message type sent to queryList; it is 0 when the Intent carries no "type" extra.
     */
    private int type =0;
    private String title = "";
    private ListViewAdapter<MessageDetailModel> adapter;
    private ListCommonView commonView;
    /**
     * vm.list is bound to the adapter in doInitView, and adapter.setList later receives each
     * response's list.
     */
    private MessageDetailViewModel vm = new MessageDetailViewModel();

    @Override
    protected void doInitArgs() {
        Intent intent = getIntent();
        if(intent!=null){
            type = intent.getIntExtra("type",0);
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void doInitView() {
        tvTitle = $(R.id.tvTitle);
        mList = $(R.id.mList);
        springview = $(R.id.springview);
        btnLeft = $(R.id.ivBack);
        tvTitle.setText(title);
        btnLeft.setVisibility(View.VISIBLE);
        // Rows are separated by 15 dp gaps in the background colour.
        mList.setDivider(new ColorDrawable(getResources().getColor(R.color.bg_color)));
        mList.setDividerHeight(AppUtil.dip2px(15));

        commonView = new ListCommonView(this, mList, R.string.no_msg, R.mipmap.default_page_message, () -> doLoadData());
        springview.setType(SpringView.Type.FOLLOW);
        springview.setHeader(new AliHeader(this));
        springview.setFooter(new AliFooter(this));
        adapter = new ListViewAdapter<>(() -> new MessageDetailCell(this,this));
        mList.setAdapter(adapter.bind(vm.list));
        // Refresh and load-more both call getData with the same type and no page index, so
        // load-more repeats the first request.
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
            @Override
            public void onLoadmore() {
                getData();
            }
        });
        btnLeft.setOnClickListener(view ->finish());
    }




    @Override
    protected void doLoadData() {
        getData();
    }

    private void getData() {
        if (NetworkUtil.isConnected()) {
            HintUtil.showLoading(this, "加载中");
            UUApi.queryList(type, (success, model) -> {
                HintUtil.hideLoading();
                if (success.equals("success")) {
                    adapter.setList(model.list);
                    // A null or empty list shows the empty state. A failed request keeps the
                    // current state and only stops the spinner.
                    if(model.list!=null&&model.list.size()>0){
                        commonView.showByType(ListCommonView.TYPE_CONTENT);
                    }else{
                        commonView.showByType(ListCommonView.TYPE_EMPTY);
                    }
                }
                // This is called whether or not the request succeeded, so the header and footer
                // always settle.
                springview.onFinishFreshAndLoad();//刷新或者加载更多结束
            });
        } else {
            // When offline the error state is shown and no request is sent.
            commonView.showByType(ListCommonView.TYPE_ERROR);
            springview.onFinishFreshAndLoad();
        }
    }


    /**
     * 删除某条消息
     */
    @Override
    public void deleteMessage(MessageDetailModel model) {
        if (NetworkUtil.isConnected()) {
            // After a successful delete the whole list is fetched again rather than removing the
            // row locally; deletes tapped while offline do nothing.
            UUApi.deleteById(model.msgId, (success, result) -> {
                if (success.equals("success")) {
                    Tip(0,"删除成功");
                    doLoadData();
                }else{ Tip(TipToast.STATUS_ERROR,""+result.msg); }
            });
        }
    }

}
