/*
 * Lists task adverts of one category in a pull-to-refresh RecyclerView and lets a logged-in user
 * claim one. The category comes from the "type" argument given to newInstance. onResume, pull-down
 * refresh, a REFRESH_ADVERT_DATA bus event and a successful cancel all reload through getData,
 * which refills mList and re-sets the adapter. A click runs create, then the runnable polls every
 * 3 s with the returned serial number, then queryAdvertDetail logs the bound package's foreground
 * time in the session record, may show a reminder dialog, and opens a detail screen through
 * taskDetail. mAdvertModel and handler carry the claim across these steps.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.adapter.AdvertAdapter;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.models.ApkInfo;
import net.pririnor.app.utils.ApkUtils;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.widget.dialog.TipDialog;

public class AdvertFragment extends Fragment implements AdvertAdapter.OnItemClickListener {

    private static final String TAG = "TAG";
    public static final int TYPE_QUICK = 1;  //快速任务
    public static final int TYPE_COMMON = 2; //普通任务
    public static final int TYPE_HIGH = 3; //高级任务
    public static final int TYPE_RECENT = 4; //最近开始
    /**
     * getData has no branch for these two values, or for any other value outside 1 to 4, so such a
     * tab requests nothing.
     */
    public static final int TYPE_JXW_GAME = 5;
    public static final int TYPE_JXW_XS = 6;

    private RecyclerView recyclerView;
    private SpringView springView;
    /**
     * getData clears and refills this same list instance instead of replacing it, then re-sets the
     * adapter that was built with it.
     */
    private List<AdvertModel> mList = new ArrayList<>();
    private AdvertAdapter mAdvertAdapter;
    /**
     * Created with the looper of the thread that builds the fragment; the polling runnable is
     * posted and removed only through this handler.
     */
    private Handler handler = new Handler();
    /**
     * The task being claimed: create sets it once the server returns a serial number, and polling
     * reads it on every tick. A second claim made before polling ends replaces it.
     */
    private AdvertModel mAdvertModel = null;
    private LoginUtil mLoginUtil;

    /**
     * Stays 0 when the fragment has no arguments. 0 matches no TYPE_ constant, so getData then
     * fetches nothing.
     */
    private int advertType;

    /**
     * The "type" key written here is the one onCreate reads back. Fragment arguments are kept when
     * the system recreates the fragment.
     */
    public static AdvertFragment newInstance(int type) {
        AdvertFragment fragment = new AdvertFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            advertType = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the XML root are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_advert, null);
        recyclerView = view.findViewById(R.id.recyclerview);
        springView = view.findViewById(R.id.springview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for the onEventBase subscription below, until onDestroyView.
        BusProviderUtil.getInstance().register(this);
        mLoginUtil = new LoginUtil(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager((recyclerView.getContext())));
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        mAdvertAdapter = new AdvertAdapter((MainActivity) getActivity(), advertType, mList);
        mAdvertAdapter.setOnItemClickListener(this);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), true));
        // Only pull-down does anything, because onLoadmore is empty. There is no paging.
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }

            @Override
            public void onLoadmore() {
            }
        });
    }

    int pageNo = 1;
    int pageSize = 15;

    /**
     * Whatever page it is given, each branch requests page 1 with 20 rows.
     */
    final void getData(int page) {
        // When offline, only the refresh animation is stopped, and the rows already shown stay.
        if (NetworkUtil.isConnected()) {
            // Quick and common tasks share one endpoint, and advertType tells them apart.
            if (advertType == TYPE_COMMON || advertType == TYPE_QUICK) {
                UUApi.queryCommonAdvert(advertType, 1, 20, (d, m) -> {
                    // Stopping the refresh first ends the spinner on both success and failure.
                    springView.onFinishFreshAndLoad();
                    if (d.equals("success")) {
                        mList.clear();
                        mList.addAll(m.mAdvertModels);
                    } else {
                        // A failed request empties the list instead of keeping the old rows.
                        mList.clear();
                    }
                    // Re-setting the adapter makes the RecyclerView rebind every row from the
                    // refilled list.
                    recyclerView.setAdapter(mAdvertAdapter);
                });
            } else if (advertType == TYPE_HIGH) {
                UUApi.queryHighTask(1, 20, (d, m) -> {
                    springView.onFinishFreshAndLoad();
                    if (d.equals("success")) {
                        mList.clear();
                        mList.addAll(m.mAdvertModels);
                    } else {
                        mList.clear();
                    }
                    recyclerView.setAdapter(mAdvertAdapter);
                });
            } else if (advertType == TYPE_RECENT) {
                UUApi.queryRecentAdvert(1, 20, (d, m) -> {
                    springView.onFinishFreshAndLoad();
                    if (d.equals("success")) {
                        mList.clear();
                        // A blank AdvertModel with type 1 and a name is added as a section marker,
                        // and only when its group is non-empty. For example, 2 today items and 0
                        // in the next three days give 3 rows: one marker and the two items.
                        if (m.todayVos.size() > 0) {
                            AdvertModel model1 = new AdvertModel();
                            model1.type = 1;
                            model1.name = "即将开始";
                            mList.add(model1);
                        }
                        mList.addAll(m.todayVos);
                        if (m.tomorrowVos.size() > 0) {
                            AdvertModel model2 = new AdvertModel();
                            model2.type = 1;
                            model2.name = "近3天开始";
                            mList.add(model2);
                        }
                        mList.addAll(m.tomorrowVos);
                    } else {
                        mList.clear();
                    }
                    recyclerView.setAdapter(mAdvertAdapter);
                });
            }
        } else {
            springView.onFinishFreshAndLoad();
        }
    }

    private static boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return false;
    }

    /**
     * Makes one status query per runnable tick. A failed code, or an extra1 of "-1", stops the
     * loop and shows the server text. Any other extra1 except "0" is a task id: the loop stops and
     * the detail lookup starts. On that path the loading hint stays up until queryAdvertDetail
     * hides it.
     */
    private void polling() {
        UUApi.polling(mAdvertModel.taskSerialNo, (d, m) -> {
            if (m.code.equals("success")) {//检查查询是否成功
                if (m.extra1.equals("-1")) {
                    HintUtil.hideLoading();
                    handler.removeCallbacks(runnable);
                    HintUtil.showErrorHint(getActivity(), m.extras);
                } else {
                    if (!m.extra1.equals("0")) {//任务成功领取
                        handler.removeCallbacks(runnable);
                        // queryAdvertDetail and the cancel call later use this task id.
                        mAdvertModel.taskId = m.extra1;
                        queryAdvertDetail(mAdvertModel);
                    }
                }
            } else { //查询失败
                handler.removeCallbacks(runnable);
                HintUtil.hideLoading();
                HintUtil.showErrorHint(getActivity(), m.msg);
            }
        });
    }

    /**
     * Hides the loading hint left by create. On success it appends a usage record, then either
     * asks the user through a reminder dialog or goes straight to taskDetail.
     */
    private void queryAdvertDetail(AdvertModel advertModel) {
        String taskId = advertModel.taskId;
        int taskCenterId = advertModel.id;
        UUApi.queryAdvertDetail(taskCenterId, taskId, (d, detail) -> {
            HintUtil.hideLoading();
            if (d.equals("success")) {
                //记录任务应用当前的前台使用时长
                long foregroundTime = ApkUtils.getPkgForegroundTime(getActivity(), detail.mModel.boundId);
                // The record pairs the bound package and the task id with the foreground time read
                // just above, with the try flag false and the record time 0.
                ApkInfo apkInfo = new ApkInfo();
                apkInfo.setPkgName(detail.mModel.boundId);
                apkInfo.setTry(false);
                apkInfo.setRecordTime(0);
                apkInfo.setTask(advertModel.taskId);
                apkInfo.setUsedTime(foregroundTime);
                // This is a read, append and write-back of the session JSON array. A null or empty
                // parse starts a new list. Each claim adds one entry, and nothing here removes
                // duplicates.
                String list = MSession.getUseRec();
                List<ApkInfo> lista = JSONObject.parseArray(list, ApkInfo.class);
                if (lista == null || lista.size() == 0) {
                    lista = new ArrayList<>();
                }
                lista.add(apkInfo);

                String sList = JSON.toJSONString(lista);
                MSession.setUseRec(sList);
                // With a non-empty reminder, the user picks between continuing to the detail
                // screen and giving up the task.
                if (!TextUtils.isEmpty(detail.mModel.reminder)) {
                    String innerMsg = detail.mModel.reminder;
                    if (!TextUtils.isEmpty(innerMsg)) {
                        new TipDialog(getActivity(), "温馨提示", innerMsg, R.string.jixu,
                                R.string.fangqi, new TipDialog.DialogListener() {
                            @Override
                            public void onConfirm() {
                                taskDetail(advertModel);
                            }

                            @Override
                            public void onCancel() {
                                HintUtil.showLoading(getActivity());
                                // A successful cancel posts CANCEL_TASK_SUCCESS and reloads.
                                // onEventBase here reacts only to REFRESH_ADVERT_DATA, so the
                                // posted event is for other subscribers.
                                UUApi.cancel(advertModel.taskId, (d1, m1) -> {
                                    HintUtil.hideLoading();
                                    if (d1.equals("success")) {
                                        BusProviderUtil.getInstance().post(new EventBase(EventBase.CANCEL_TASK_SUCCESS));
                                        getData(1);
                                    } else {
                                        HintUtil.showErrorHint(getActivity(), m1.msg);
                                    }
                                });
                            }
                        }).show();
                    } else {
                        taskDetail(advertModel);
                    }
                } else {
                    taskDetail(advertModel);
                }
            } else {
                HintUtil.showErrorHint(getActivity(), detail.msg);
            }
        });
    }

    /**
     * Reschedules itself 3000 ms ahead before each poll, so polls repeat at 2 s, 5 s, 8 s... after
     * a claim. polling() stops the loop through removeCallbacks, and so does onDestroy. An extra1
     * of "0" leaves it running and the loading hint shown.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(runnable, 3000);
            polling();
        }
    };

    @Override
    public void onResume() {
        super.onResume();


        // Reloads on every resume, so returning from a detail screen shows fresh rows.
        getData(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register in onActivityCreated, so no bus event reaches getData once
        // the views are gone.
        BusProviderUtil.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any poll still queued, so the loop does not outlive the fragment.
        handler.removeCallbacks(runnable);
    }

    /**
     * An advertType of 1 opens the task detail screen and 3 opens the download detail screen. Any
     * other value opens nothing.
     */
    final void taskDetail(AdvertModel advertModel) {
        if (advertModel.advertType == 1) {
            MNavigation.GoTaskDetail(getActivity(), advertModel);
        } else if (advertModel.advertType == 3) {
            MNavigation.GoTaskDownDetail(getActivity(), advertModel);
        }
    }

    /**
     * The scrolled window reaches the end when extent plus offset is at least the range. For
     * example, extent 800 plus offset 1200 against range 2000 gives true.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    @Subscribe
    public void onEventBase(EventBase eventBase) {
        // Other event codes are ignored.
        if (eventBase.code == EventBase.REFRESH_ADVERT_DATA) {
            getData(1);
        }
    }

    @Override
    public void itemClick(int position) {
        // Only a true login result goes on.
        mLoginUtil.checkLogin(yes -> {
            if (yes) {
                // Items on the recent tab cannot be claimed yet, so a hint is shown instead.
                if (advertType == TYPE_RECENT) {
                    HintUtil.showHint(getActivity(), "还没开始哦~");
                } else {
                    // Only the recent tab adds marker rows, so here position indexes mList
                    // directly.
                    AdvertModel taskModel = mList.get(position);
                    create(taskModel);
                }
            }
        });
    }

    /**
     * Shows a loading hint and asks the server for the task. On success with a non-empty serial
     * number, it stores the model and posts the runnable after 2000 ms, so the first poll comes 2
     * s after the claim. Each known error code hides the hint and shows its own dialog.
     */
    final void create(AdvertModel model) {
        HintUtil.showLoading(getActivity(), "抢单中");
        UUApi.create(model.id, model.advertType, (d, m) -> {
            if (d.equals("success")) {
                if (!TextUtils.isEmpty(m.extras)) {
                    model.taskSerialNo = m.extras;
                    mAdvertModel = model;
                    handler.postDelayed(runnable, 2000);
                }
            } else {
                if (d.equals("error.task.routine_task_is_full")) {
                    HintUtil.hideLoading();
                    new TipDialog(getActivity(), "太贪心了哦", "请先【完成】或【放弃】银色卡片任务，才可再次领取呢～",
                            R.string.wozdl, null).show();
                } else if (d.equals("error.task.unroutine_task_is_full")) {
                    HintUtil.hideLoading();
                    // On confirm, autoCancel clears the running task and then calls create again
                    // with the same model, which repeats the whole claim, loading hint included.
                    // Cancel does nothing.
                    new TipDialog(getActivity(), "不能同时抢多个任务哦", "要放弃上个任务并领取该任务吗？",
                            R.string.confirm, R.string.cancel, new TipDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            UUApi.autoCancel((de, me) -> {
                                if (de.equals("success")) {
                                    create(model);
                                } else {
                                    HintUtil.showErrorHint(getActivity(), me.msg);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                } else if (d.equals("error.task.run_out")) {
                    HintUtil.hideLoading();
                    new TipDialog(getActivity(), "任务抢光了", R.string.wozdl, null).show();
                } else if (d.equals("error.device.exchange")) {
                    HintUtil.hideLoading();
                    new TipDialog(getActivity(), m.msg, R.string.wozdl, null).show();
                } else {
                    HintUtil.hideLoading();
                    HintUtil.showErrorHint(getActivity(), m.msg);
                }
            }
        });
    }


}
