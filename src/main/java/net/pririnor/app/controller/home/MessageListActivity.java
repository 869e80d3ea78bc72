/*
 * Shows the user's message list. doInitView builds the views and listeners; then both doLoadData
 * and a pull-down refresh go through getData, which asks UUApi.queryNewOne for messages. The
 * adapter is bound once to the view model's list, and each successful result replaces its
 * contents. ListCommonView switches between the content, empty and network-error pages. Every
 * getData path ends with springview.onFinishFreshAndLoad so the pull header is released.
 */
package net.pririnor.app.controller.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.adapter.ListViewAdapter;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.models.MessageModel;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.viewModels.MessageListViewModel;
import net.pririnor.app.widget.cell.MessageListCell;
import net.pririnor.app.widget.dialog.TipToast;
import net.pririnor.app.widget.inner.ListCommonView;

public class MessageListActivity extends ActivityBase {

    private TextView tvTitle;
    private ImageView btnLeft;
    private ListView mList;
    private SpringView springview;
    private ListCommonView commonView;
    /**
     * Only its list is used here, as the starting data the adapter is bound to before any request
     * returns.
     */
    private MessageListViewModel vm = new MessageListViewModel();
    private ListViewAdapter<MessageModel> adapter = null;

    @Override
    protected void doInitArgs() {
    }

    @Override
    protected void doInitView() {

        tvTitle = $(R.id.tvTitle);
        btnLeft = $(R.id.ivBack);
        mList = $(R.id.mList);
        springview = $(R.id.springview);

        btnLeft.setVisibility(View.VISIBLE);
        tvTitle.setText("消息");

        springview.setType(SpringView.Type.FOLLOW);
        // The AliHeader drives pull-down refresh. onLoadmore is left empty, so pulling up loads
        // nothing more.
        springview.setHeader(new AliHeader(this, true));
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }

            @Override
            public void onLoadmore() {
            }
        });

        // The retry action on the empty and error pages reloads through getData, the same as the
        // first load.
        commonView = new ListCommonView(this, mList, R.string.no_msg, R.mipmap.default_page_message, () -> getData(0));
        adapter = new ListViewAdapter<>(() -> new MessageListCell(this));
        mList.setAdapter(adapter.bind(vm.list));

        btnLeft.setOnClickListener(v -> finish());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void doLoadData() {
        getData(0);
    }

    private void getData(int showfrag) {
        if (NetworkUtil.isConnected()) {
            // On failure a toast appears only when the server sent a message, and the list and
            // visible page stay as they were.
            UUApi.queryNewOne((result, model) -> {
                if (result.equals("success")) {
                    adapter.setList(model.list);
                    // 3: show content, 1: show empty page
                    if (model.list != null && model.list.size() > 0) {
                        commonView.showByType(ListCommonView.TYPE_CONTENT);
                    } else {
                        commonView.showByType(ListCommonView.TYPE_EMPTY);
                    }
                } else {
                    if (!TextUtils.isEmpty(model.msg)) {
                        Tip(TipToast.STATUS_ERROR, "" + model.msg);
                    }
                }
                springview.onFinishFreshAndLoad();
            });
        } else {
            // 2: show network error page
            commonView.showByType(ListCommonView.TYPE_ERROR);
            // The header has to be released here as well, because no request callback will run to
            // do it.
            springview.onFinishFreshAndLoad();
        }
    }
}
