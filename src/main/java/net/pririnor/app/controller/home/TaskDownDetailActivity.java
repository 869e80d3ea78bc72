/*
 * Drives one app-trial task: it shows the advert's details, downloads and installs or opens the
 * target app, checks how long the app was used, and submits the result to the server. doLoadData
 * fetches the detail model, and updateView fills the screen, restores any saved download, starts
 * the time-limit countdown and builds the account-info rows. Clicks on the buttons report a step
 * to the server through auditTask, then run download or openApp. Play records live in mApkInfos,
 * which is reloaded in onResume and written back as JSON through MSession by initUsedTime,
 * recordTime and removeRecord. Before a submit, recordTime, getPlayInfoStr and, for screenshot
 * tasks, getPicCourse run first and can each stop it.
 */
package net.pririnor.app.controller.home;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.adapter.CsItemDecoration;
import net.pririnor.app.controller.adapter.PicCourseAdapter;
import net.pririnor.app.controller.fragment.DemoImageFrag;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.NoDoubleClickListener;
import net.pririnor.app.models.AdvertDetailModel;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.models.ApkInfo;
import net.pririnor.app.models.Course;
import net.pririnor.app.models.PlayInfo;
import net.pririnor.app.utils.ApkUtils;
import net.pririnor.app.utils.AppUtil;
import net.pririnor.app.utils.CallUtil;
import net.pririnor.app.utils.DigitUtil;
import net.pririnor.app.utils.FileUploadUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.NetworkUtil;
import net.pririnor.app.utils.PermissionUtil;
import net.pririnor.app.viewModels.AdvertDetailViewModel;
import net.pririnor.app.widget.dialog.SelPicDialog;
import net.pririnor.app.widget.dialog.TipDialog;
import net.pririnor.app.widget.dialog.TipIconDialog;
import net.pririnor.app.widget.photolib.GetSimplePhotoHelper;
import net.pririnor.app.widget.photolib.SimplePhoto;

public class TaskDownDetailActivity extends ActivityBase implements
        PicCourseAdapter.OnClickActionListener, SelPicDialog.DialogHeadChoseListener, GetSimplePhotoHelper.OnSelectedPhotoListener {

    /**
     * Message code that uploadData sends to mHandler when an image upload returns a URL.
     */
    public static final int FINISHED = 999;
    private ImageView image;
    private TextView tvName;
    private TextView tvTry;
    private TextView tvStep;
    private TextView tvAwardAmt, tvExperienceTime, tvSubmit;
    private TextView tvNotice;
    private TextView tvDownLoad;
    private ImageView iv_back;
    private TextView tv_title, tvRight;
    private ProgressBar progressbar;
    private PicCourseAdapter mAddInTaskAdapter;
    /**
     * Holds the same AdvertCourse objects as the model's advertPicCourseVo, because updateView
     * adds them by reference. A URL set here is therefore what getPicCourse later reads.
     */
    private List<AdvertDetailModel.AdvertCourse> mList = new ArrayList<>();
    private String packageName;
    private String url;
    private RecyclerView rvPicCourse;
    protected PermissionUtil permissionUtil;
    private String downloadUrl;
    private AdvertModel apk;
    private LinearLayout llUp;
    private int position;
    private SelPicDialog mSelPicDialog;
    private LinearLayout llTry;
    /**
     * Percent format with two decimals, used for the download label. For example, a fraction of
     * 0.4567 shows as "45.67%".
     */
    private NumberFormat numberFormat;
    /**
     * Restricts the JSON of PlayInfo entries to code, name, value and remark, so the EditText held
     * by each entry is left out of the JSON.
     */
    private SimplePropertyPreFilter mFilter;
    private GetSimplePhotoHelper mGetSimplePhotoHelper = null;
    /**
     * Image URLs of the detail course, shown by the course button at index 0.
     */
    ArrayList<String> alist = new ArrayList<>();
    private TextView tvLastTime;
    private TextView tvCourse;
    private TimeCount timecount;
    private TextView tvPhone3, tvPhone4;
    private TextView tvStep_0;
    private LinearLayout llPhoneTip3, llPhoneTip4;
    private TextView tvPhoneTip3, tvPhoneTip4;
    private String mUseRec;
    /**
     * Sample image URLs of the screenshot slots, in slot order, so a SHOW click at position n
     * opens image n.
     */
    private ArrayList<String> imgs1 = new ArrayList<>();
    /**
     * recordTime holds the stored trial seconds, experienceTime the required seconds once
     * updateView has converted it, and fsecond the measured seconds that are sent with a submit.
     */
    long recordTime = 0L;
    long experienceTime;
    long fsecond = 0L;
    private DownloadTask task;
    /**
     * Trial records of every task, parsed from the MSession JSON in onResume. Each change to them
     * is written back as a whole JSON array.
     */
    private List<ApkInfo> mApkInfos = new ArrayList<>();
    /**
     * Account fields required by the task, parsed from the model. addInfo gives every entry except
     * mobile_register an EditText, which getPlayInfoStr then reads.
     */
    private List<PlayInfo> mInfos = new ArrayList<>();
    String accountPlayInfo = "";
    /**
     * Screenshot entries built by getPicCourse and sent as JSON by submitWithPic.
     */
    List<Course> courses = new ArrayList<>();
    /**
     * Baseline foreground time of the app, taken from the stored record. recordTime subtracts it
     * so only later use counts.
     */
    long usedTime;
    private AdvertDetailViewModel vm;

    LinearLayout llAccount3, llAccount4, llInfo3, llInfo4;

    @Override
    protected void doInitArgs() {
        // Reloads saved download tasks into OkDownload, so updateView can find a task for the same
        // URL from an earlier session through getTask.
        OkDownload.restore(DownloadManager.getInstance().getAll());
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);
        mSelPicDialog = new SelPicDialog(this, this);
        permissionUtil = PermissionUtil.getInstance();
        mGetSimplePhotoHelper = GetSimplePhotoHelper.getPhotoHelperInstance(this);

        apk = (AdvertModel) getIntent().getSerializableExtra("advert");
        //属性过滤器
        String[] properties = new String[]{"code", "name", "value","remark"};
        mFilter = new SimplePropertyPreFilter(PlayInfo.class, properties);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_task_down_detail;
    }

    @Override
    protected void doInitView() {
        progressbar = this.findViewById(R.id.progressbar);
        tvDownLoad = this.findViewById(R.id.tvDownLoad);
        iv_back = findViewById(R.id.ivBack);
        tv_title = findViewById(R.id.tvTitle);
        tvRight = findViewById(R.id.tvRight);
        tvReceive = findViewById(R.id.tvReceive);
        tvStep = findViewById(R.id.tvStep);
        image = findViewById(R.id.image);
        tvName = findViewById(R.id.tvName);
        llUp = findViewById(R.id.llUp);
        rvPicCourse = findViewById(R.id.rvPicCourse);
        tvAwardAmt = findViewById(R.id.tvAwardAmt);

        tvExperienceTime = findViewById(R.id.tvExperienceTime);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvTry = findViewById(R.id.tvTry);
        tvCourse = findViewById(R.id.tvCourse);
        tvLastTime = findViewById(R.id.tvLastTime);
        llTry = findViewById(R.id.llTry);
        tvNotice = findViewById(R.id.tvNotice);

        llAccount3 = findViewById(R.id.llAccount3);
        llAccount4 = findViewById(R.id.llAccount4);
        llInfo3 = findViewById(R.id.llInfo3);
        llInfo4 = findViewById(R.id.llInfo4);
        tvPhone3 = findViewById(R.id.tvPhone3);
        tvPhone4 = findViewById(R.id.tvPhone4);

        tvStep_0 = findViewById(R.id.tvStep_0);
        llPhoneTip3 = findViewById(R.id.llPhoneTip3);
        llPhoneTip4 = findViewById(R.id.llPhoneTip4);
        tvPhoneTip3 = findViewById(R.id.tvPhoneTip3);
        tvPhoneTip4 = findViewById(R.id.tvPhoneTip4);

        tv_title.setText("任务详情");
        iv_back.setVisibility(View.VISIBLE);
        // Back only closes the screen. Giving up the task goes through tvRight instead.
        iv_back.setOnClickListener(v -> finish());
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("放弃");
        // Giving up first asks for confirmation, then cancels the task on the server.
        tvRight.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                taskCancelDialog();
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(TaskDownDetailActivity.this, 2);

        mAddInTaskAdapter = new PicCourseAdapter(TaskDownDetailActivity.this, mList);
        rvPicCourse.setLayoutManager(gridLayoutManager);
        rvPicCourse.setHasFixedSize(true);
        rvPicCourse.setNestedScrollingEnabled(false);
        rvPicCourse.addItemDecoration(new CsItemDecoration(AppUtil.dip2px(20)));
        rvPicCourse.setAdapter(mAddInTaskAdapter);
        mAddInTaskAdapter.setOnClickActionListener(TaskDownDetailActivity.this);
        rvPicCourse.setNestedScrollingEnabled(false);//禁止嵌套滚动

        // The bar runs from 0 to 1000, so a download fraction maps to tenths of a percent: 0.4567
        // becomes 456.
        progressbar.setMax(1000);
        progressbar.setProgress(0);

        // Reports step 4 to the server, and download runs only after that call returns success.
        // The try button is enabled at once, without waiting for the result.
        tvDownLoad.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                tvTry.setEnabled(true);
                auditTask(4);
            }
        });

        // Direct claim for tasks without screenshots. The time check runs first and the account
        // fields second, and either can stop the claim with a hint.
        tvReceive.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (recordTime())
                    return;
                if (getPlayInfoStr())
                    return;
                submit();
            }
        });
        // Screenshot submit. vm is checked before getPicCourse because that method reads
        // vm.mModel, which stays null until doLoadData succeeds.
        tvSubmit.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (recordTime())
                    return;
                if (vm == null)
                    return;

                if (getPicCourse())
                    return;
                if (getPlayInfoStr())
                    return;
                submitWithPic();

            }
        });

        // Enables both submit buttons, marks the trial as started, and takes the usedTime
        // baseline. It then reports step 5, after which openApp launches the app.
        tvTry.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                tvReceive.setEnabled(true);
                tvSubmit.setEnabled(true);
                initUsedTime();
                auditTask(5);
            }
        });

        tvCourse.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                demoShow(0, alist);
            }


        });
    }

    //任务放弃弹框
    private void taskCancelDialog() {
        // Only confirming the dialog cancels the task. Choosing cancel leaves everything as it is.
        new TipDialog(this, "是否放弃任务", "确定", "取消", new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {
                cancelTask();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Finds the record for this task, marks it as tried, saves all records, and takes that
     * record's usedTime as the baseline for recordTime. If there is no matching record, nothing
     * changes.
     */
    private void initUsedTime() {
        for (int i = 0; i < mApkInfos.size(); i++) {
            //更新状态
            ApkInfo apkInfo = mApkInfos.get(i);
            String task = apkInfo.getTask();
            if (task.equals(apk.taskId)) {
                apkInfo.setTry(true);
                MSession.setUseRec(JSON.toJSONString(mApkInfos));
                usedTime=apkInfo.getUsedTime();
                Log.e("record","已点击试玩记录: "+MSession.getUseRec());
                break;
            }
        }
    }

    private void cancelTask() {
        HintUtil.showLoading(this);
        UUApi.cancel(apk.taskId, (result, obj) -> {
            HintUtil.hideLoading();
            if (result.equals("success")) {
                // The countdown is stopped before the screen closes, so its onFinish cannot open
                // the timeout dialog for a task that is already cancelled.
                if (timecount != null) {
                    timecount.cancel();
                    timecount = null;
                }
                removeRecord();
                finish();
                HintUtil.showSuccessHint(this, "取消成功");
            } else {
                HintUtil.showErrorHint(this, obj.msg);
            }
        });
    }

    /**
     * Type 4 is sent from the download button and leads to download. Any other type, which here
     * means 5 from the try button, leads to openApp. When the server fails, its message is shown
     * and no local action follows.
     */
    private void auditTask(int type) {
        UUApi.audit(apk.taskId, type, (result, obj) -> {
            if (result.equals("success")) {
                if (type == 4) {
                    download();
                } else {
                    openApp();
                }
            } else {
                HintUtil.showHint(this, obj.msg);
            }
        });
    }

    /**
     * The action depends on the state. An installed app is launched. With no task, a new download
     * starts. With an existing task, its status toggles it or handles the finished file.
     */
    private void download() {

        if (ApkUtils.isAvailable(this, packageName)) {
            ApkUtils.startAPP(this, packageName);
        } else if (task == null) {
            // The new task waits one second and for the write-storage permission. It is keyed by
            // downloadUrl, carries the advert as extra1, and is saved so OkDownload.restore can
            // find it later. If permission is refused, no task is made, and the next click tries
            // again.
            CallUtil.asynCall(1000, () -> permissionUtil.askWriteSD(granted -> {
                if (granted) {
                    GetRequest<File> request = OkGo.get(downloadUrl);
                    task = OkDownload.request(downloadUrl, request);
                    task.extra1(apk).save().register(new LogDownloadListener()).start();
                }
            }));
        } else {
            // Paused, idle and failed tasks resume, and a running one pauses, so the same button
            // works both ways.
            Progress progress = task.progress;
            switch (progress.status) {
                case Progress.PAUSE:
                case Progress.NONE:
                case Progress.ERROR:
                    task.start();
                    tvDownLoad.setBackgroundResource(R.color.transparent);
                    tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                    break;
                case Progress.LOADING:
                    task.pause();
                    tvDownLoad.setBackgroundResource(R.drawable.shape_gray_r50);
                    tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.black));
                    break;
                // A finished file is launched if that package is already installed. It is
                // installed only if its package name matches the advert's boundId; otherwise a
                // mismatch hint is shown.
                case Progress.FINISH:
                    File file = new File(progress.filePath);
                    if (ApkUtils.isAvailable(this, file)) {
                        ApkUtils.startAPP(TaskDownDetailActivity.this, ApkUtils.getPackageName(this, progress.filePath));
                    } else if (packageName.equals(ApkUtils.getPackageName(this, progress.filePath))) {
                        ApkUtils.install(this, progress.filePath);
                    } else {
                        HintUtil.showErrorHint(this, "下载数据不匹配");
                    }
                    break;

            }
        }
    }

    public class LogDownloadListener extends DownloadListener {

        /**
         * The tag passed to the superclass is the key that onDestroy gives to unRegister, so the
         * two strings must stay equal.
         */
        public LogDownloadListener() {
            super("LogDownloadListener");
        }

        @Override
        public void onStart(Progress progress) {
            tvDownLoad.setText("开始中");
        }

        @Override
        public void onProgress(Progress progress) {
            // Passes loc 1, so a download that finishes while this screen listens goes straight on
            // to launch or install.
            refreshStatus(progress, 1);
        }

        @Override
        public void onError(Progress progress) {
            progress.exception.printStackTrace();
        }

        @Override
        public void onFinish(File file, Progress progress) {
            tvDownLoad.setText("打开");
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }

    /**
     * loc picks whether a finished download acts. With 1, from the listener, it launches or
     * installs. With 0, from updateView restoring an old task, it only updates the label and the
     * bar.
     */
    private void refreshStatus(Progress progress, int loc) {
        switch (progress.status) {
            case Progress.PAUSE:
            case Progress.NONE:
            case Progress.ERROR:
                tvDownLoad.setText("继续");
                tvDownLoad.setBackgroundResource(R.drawable.shape_gray_r50);
                tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                // A paused download keeps its bar position. For example, a fraction of 0.3 leaves
                // the bar at 300 of 1000.
                progressbar.setProgress((int)(progress.fraction*1000));
                break;
            case Progress.LOADING:
                tvDownLoad.setBackgroundResource(R.color.transparent);
                tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.black));
                tvDownLoad.setText(numberFormat.format(progress.fraction));
                progressbar.setProgress((int) (progress.fraction * 1000));
                break;
            case Progress.WAITING:
                tvDownLoad.setText("等待中");
                tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.black));
                break;
            case Progress.FINISH:
                tvDownLoad.setText("前往下载");
                tvDownLoad.setBackgroundResource(R.color.transparent);
                tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.white));
                progressbar.setProgress(1000);
                if (loc == 1) {
                    File file = new File(progress.filePath);
                    if (ApkUtils.isAvailable(this, file)) {
                        ApkUtils.startAPP(TaskDownDetailActivity.this, ApkUtils.getPackageName(this, progress.filePath));
                    } else if (packageName.equals(ApkUtils.getPackageName(this, progress.filePath))) {
                        ApkUtils.install(this, progress.filePath);
                    } else {
                        HintUtil.showErrorHint(this, "下载数据不匹配");
                    }
                }
                break;
        }
    }

    /**
     * ADD remembers the slot in position, so the upload result can later be put into that slot by
     * mHandler.
     */
    @Override
    public void onclick(int type, int position) {
        switch (type) {
            case PicCourseAdapter.ADD:
                //添加图片
                this.position = position;
                mGetSimplePhotoHelper.choicePhoto(0, null, this, null);
                break;
            case PicCourseAdapter.DEL:
                // An empty URL marks the slot as not filled, so getPicCourse will refuse the
                // submit until a new image is added.
                mList.get(position).url = "";
                mAddInTaskAdapter.notifyDataSetChanged();
                break;
            case PicCourseAdapter.SHOW:
                demoShow(position, imgs1);
                break;
        }
    }

    @Override
    public void choseHead(int chooseHeadType) {
        // The album maps to choicePhoto mode 0 and the camera to mode 1.
        if (chooseHeadType == SelPicDialog.PIC_ALBUM) {
            mGetSimplePhotoHelper.choicePhoto(0, null, this, null);
        }
        if (chooseHeadType == SelPicDialog.PIC_CAMERA) {
            mGetSimplePhotoHelper.choicePhoto(1, null, this, null);
        }
    }

    @Override
    public void onSelectedPhoto(int superType, SimplePhoto simplePhoto) {
        this.uploadData(simplePhoto);
    }

    @Override
    public void onSelectPhotoCancel() {

    }

    @Override
    public void onChoseHeadCancel() {

    }

    /**
     * The photo is compressed to JPEG at quality 90 and uploaded as bytes. When there is no
     * network, nothing happens and no hint is shown.
     */
    private void uploadData(SimplePhoto simplePhoto) {
        if (simplePhoto == null || simplePhoto.bitmap == null) {
            return;
        }
        Bitmap bitmap = simplePhoto.bitmap;
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
        byte[] bitmapByte = outstream.toByteArray();

        if (NetworkUtil.isConnected()) {
            HintUtil.showLoading(this, "正在上传");
            FileUploadUtil.uploadData(bitmapByte, s -> {
                Log.e("TAG", "url: " + s);
                if (!TextUtils.isEmpty(s)) {
                    // The URL is handed to mHandler instead of being set here. The handler was
                    // created as a field of the activity on the main thread, so the list and
                    // adapter are updated on that thread.
                    Message message = mHandler.obtainMessage();
                    message.what = FINISHED;
                    message.obj = s;
                    mHandler.sendMessage(message);
                } else {
                    HintUtil.showErrorHint(this, "添加失败");
                }
                HintUtil.hideLoading();
            });
        }
    }

    /**
     * Puts the uploaded URL into the slot chosen by the most recent ADD click, then redraws the
     * grid.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FINISHED) {
                mList.get(position).url = (String) msg.obj;
                mAddInTaskAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 打开APP
     */
    private void openApp() {
        // Launches the app by packageName, which updateView sets. If the app is not installed, a
        // dialog asks the user to download it first.
        if (ApkUtils.isAvailable(TaskDownDetailActivity.this, packageName)) {
            ApkUtils.startAPP(TaskDownDetailActivity.this, packageName);
        } else {
            new TipIconDialog(this, "无法打开APP\n请确认APP是否下载", R.mipmap.task_details_ic_phone, R.string.wozdl).show();
        }
    }

    /**
     * Reloads the trial records each time the screen comes back, so the values from the session
     * replace the list held in memory. When nothing is stored, the previous list stays.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUseRec = MSession.getUseRec();
        if (!TextUtils.isEmpty(mUseRec)) {
            mApkInfos = JSONObject.parseArray(mUseRec, ApkInfo.class);
            Log.e("record","task down detail onResume: 读取记录 = "+mUseRec);
        }
    }

    private void demoShow(int position, ArrayList<String> list) {
        DemoImageFrag fragment = DemoImageFrag.newInstance(position, list);
        fragment.show(getFragmentManager(), "");
    }


    /**
     * Sends the account info, the measured seconds and the task ID. The local record is removed
     * whether the claim succeeds or fails, and the result dialog then closes the screen.
     */
    private void submit() {
        HintUtil.showLoading(this);
        UUApi.submit(accountPlayInfo, apk.taskId, fsecond + "", (result, obj) -> {
            HintUtil.hideLoading();
            String title, msg;
            if (result.equals("success")) {
                msg = vm.mModel.awardAmt + "元  奖励金已打至您的账户";
                title = "领取成功";
            } else {
                msg = "很遗憾！领取失败了，再接再厉";
                title = "领取失败";
            }
            removeRecord();
            resultDialog(title, msg);
        });
    }

    /**
     * 上传图片提交
     */
    private void submitWithPic() {
        HintUtil.showLoading(this, "正在提交");
        // Sends the courses list that getPicCourse just built. On success, the record is removed
        // only when the submitted dialog is confirmed.
        UUApi.submitwithpic(accountPlayInfo, fsecond + "", JSON.toJSONString(courses), apk.taskId, (result, obj) -> {
            HintUtil.hideLoading();
            if (result.equals("success")) {
                submitedDialog();
            } else {
                HintUtil.showErrorHint(this, obj.msg);
            }
        });
    }

    /**
     * Returns true to block the submit. Courses are added in order, and the first slot with an
     * empty URL clears the list and shows a hint. So with slots 1 and 2 filled and slot 3 empty,
     * nothing is sent.
     */
    private boolean getPicCourse() {
        courses.clear();
        List<AdvertDetailModel.AdvertCourse> advertPicCourseVo = vm.mModel.advertPicCourseVo;
        for (int i = 0; i < advertPicCourseVo.size(); i++) {
            AdvertDetailModel.AdvertCourse course = advertPicCourseVo.get(i);
            Course c = new Course();
            c.setAdvertCourseId(course.id);
            c.setUrl(course.url);
            courses.add(c);
            if (TextUtils.isEmpty(course.url)) {
                courses.clear();
                HintUtil.showErrorHint(this, "请上传凭据截图");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when the trial was too short. Without a required time, or with a nonzero
     * recordTime already stored for this task, it returns false without measuring.
     */
    private boolean recordTime() {
        if (experienceTime > 0) {
            for (int i = 0; i < mApkInfos.size(); i++) {
                ApkInfo apkInfo = mApkInfos.get(i);
                String task = apkInfo.getTask();
                if (task.equals(apk.taskId)) {
                    recordTime = apkInfo.getRecordTime();
                    if (recordTime == 0) {
                        long foregroundSeconds = ApkUtils.getPkgForegroundTime(this, packageName);
                        // Foreground time minus the usedTime baseline, divided by 1000, gives
                        // seconds. For example, 420000 minus 60000 gives 360.
                        if (usedTime!=0){
                            fsecond = (foregroundSeconds-usedTime)/1000;
                        }else {
                            fsecond = (foregroundSeconds) / 1000;
                        }
                        Log.e("TAG","要求体验时间: "+experienceTime);
                        Log.e("TAG","试玩时间: "+fsecond);
                        // The check is strict. With 5 required minutes, which is 300 seconds, a
                        // measured 300 still fails, while 360 passes and is stored.
                        if (fsecond<= experienceTime) {
                            //显示提示弹框

                            noEnoughTime();
                            return true;
                        } else {
                            // Storing the seconds means later taps skip the measurement, because a
                            // nonzero recordTime bypasses this branch.
                            recordTime=fsecond;
                            //重新更新一次缓存
                            apkInfo.setRecordTime(fsecond);
                            MSession.setUseRec(JSON.toJSONString(mApkInfos));
                            Log.e("record","已记录试玩时间： "+MSession.getUseRec());
                        }
                    }
                    break;
                }
            }
        }
        Log.e("record","试玩时间已记录: "+MSession.getUseRec());
        return false;

    }

    private TextView tvReceive;

    /**
     * Both buttons close the screen. Cancel also opens the receipts page first.
     */
    private void resultDialog(String title, String msg) {
        new TipDialog(this, title, msg, R.string.wozdl, R.string.seee, new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
                MNavigation.GoReceiptsAndPay(TaskDownDetailActivity.this);
                finish();
            }
        }).show();
    }

    private void submitedDialog() {
        new TipDialog(this, "任务已提交审核", "任务已提交审核， \n预计1~3个工作日内奖励到账", R.string.wozdl, new TipDialog.DialogListener() {
            @Override
            public void onConfirm() {
                removeRecord();
                finish();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Removes only the first record whose task matches, then saves the rest. The loop breaks right
     * after the removal, so the list is not read further after it shrinks.
     */
    private void removeRecord() {
        //更新状态
        for (int i = 0; i < mApkInfos.size(); i++) {
            ApkInfo apkInfo = mApkInfos.get(i);
            String task = apkInfo.getTask();
            if (task.equals(apk.taskId)) {
                mApkInfos.remove(apkInfo);
                //更新缓存
                MSession.setUseRec(JSON.toJSONString(mApkInfos));
                Log.e("record", "任务记录已删除" + MSession.getUseRec());
                break;
            }
        }
    }

    /**
     * Returns true when an editable field is empty, and uses that field's hint, such as "请输入" plus
     * the field name, as the error message. Entries coded mobile_register are skipped, because
     * they are shown as fixed text. If mInfos is empty, accountPlayInfo stays empty.
     */
    private boolean getPlayInfoStr() {
        accountPlayInfo = "";
        PlayInfo info;
        for (int i = 0; i < mInfos.size(); i++) {
            info = mInfos.get(i);
            if (!info.getCode().equals("mobile_register")) {
                String content = info.getEditText().getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    HintUtil.showErrorHint(this, info.getEditText().getHint().toString());
                    return true;
                } else {
                    // The trimmed input becomes the entry's value, which the filter keeps when the
                    // list is serialized.
                    info.setValue(content);
                }
            }
        }
        // A reversed copy is sent, so every attempt sends the fields in the same order.
        List<PlayInfo> sent = new ArrayList<>(mInfos);
        Collections.reverse(sent);
        if (mInfos.size() > 0) {
            //属性过滤器过滤code、name、value、remark
            accountPlayInfo = JSONObject.toJSONString(sent, mFilter);
        }
        Log.e("TAG", "getPlayInfoStr: " + accountPlayInfo);
        return false;
    }

    private void noEnoughTime() {
        new TipIconDialog(this,
                "试玩时间不足，请继续试玩APP",
                R.mipmap.task_details_ic_time,R.string.jixutryplay,
                new TipIconDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // Confirming reopens the target app so the trial can go on.
                openApp();
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }
    /**
     * Sets the buttons from the step the server returns in extra. With 4 only trying is allowed,
     * with 5 every button is on, and any other value changes nothing.
     */
    private void tasklog() {
        UUApi.tasklog(apk.taskId, (result, obj) -> {
            if (obj.code.equals("success")) {
                if (obj.extra == 4) {
                    tvTry.setEnabled(true);
                    tvReceive.setEnabled(false);
                    tvSubmit.setEnabled(false);

                }
                if (obj.extra == 5) {
                    tvTry.setEnabled(true);
                    tvReceive.setEnabled(true);
                    tvSubmit.setEnabled(true);
                }
            }
        });
    }

    /**
     * Both requests are sent only when the network is connected. tasklog is not waiting for the
     * detail result, so the two responses can arrive in either order.
     */
    @Override
    protected void doLoadData() {
        if (NetworkUtil.isConnected()) {
            UUApi.queryAdvertDetail(apk.id, apk.taskId, (msg, vm) -> {
                if (msg.equals("success")) {
                    this.vm = vm;
                    updateView();
                } else {
                    HintUtil.showErrorHint(this, vm.msg);
                }
            });
            tasklog();
        }
    }

    /**
     * Counts down the remaining task time once per second and, at zero, offers to cancel the
     * timed-out task.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }


        @Override
        public void onTick(long millisUntilFinished) {
            // Hours are taken off before minutes and seconds are shown. 1265 seconds gives 21:05,
            // and 3700 seconds gives 01:40.
            long m = millisUntilFinished / 1000;
            long h = m / 3600;
            long m1 = m - (h * 3600);
            long minute = m1 / 60;
            long second = m1 - minute * 60;
            TaskDownDetailActivity.this.minute = minute + "";
            TaskDownDetailActivity.this.second = second + "";
            if (minute < 10) TaskDownDetailActivity.this.minute = "0" + minute;
            if (second < 10) TaskDownDetailActivity.this.second = "0" + second;
            tvLastTime.setText("剩余时间：" + TaskDownDetailActivity.this.minute + ":" + TaskDownDetailActivity.this.second);

        }

        /**
         * Confirming cancels the task on the server and clears the local record before closing. If
         * that call fails, the server message is shown and the screen stays open.
         */
        @Override
        public void onFinish() {
            // 结束后的一些操作
            new TipDialog(TaskDownDetailActivity.this, "任务超时", "限时任务《" + vm.mModel.name + "》超时，请重新领取",
                    R.string.wozdl, new TipDialog.DialogListener() {
                @Override
                public void onConfirm() {
                    UUApi.cancel(apk.taskId, (result, obj) -> {
                        if (result.equals("success")) {
                            removeRecord();
                            finish();
                        } else {
                            HintUtil.showErrorHint(TaskDownDetailActivity.this, obj.msg);
                        }
                    });


                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    /**
     * Zero-padded text of the countdown, written by TimeCount and read back in the same tick.
     */
    String minute, second;

    /**
     * Does nothing until doLoadData has stored a model. packageName and downloadUrl are set here,
     * which download, openApp and recordTime need before they can work.
     */
    private void updateView() {
        if (vm == null) {
            return;
        }

        AdvertDetailModel model = vm.mModel;
        packageName = model.boundId;
        downloadUrl = model.downUrl;
        tvAwardAmt.setText(DigitUtil.formatDigit(model.awardAmt));
        tvNotice.setText("  任务描述：" + model.notice);
        tvName.setText(model.name + (TextUtils.isEmpty(model.subhead) ? "" : "-【" + model.subhead + "】"));

        experienceTime = model.experienceTime;
        tvExperienceTime.setText(experienceTime + "");

        // For example, 5 minutes become 300 seconds. The label above keeps the minute value, and a
        // value of 0 hides the trial row.
        experienceTime = experienceTime * 60;//分钟转为秒
        llTry.setVisibility(experienceTime > 0 ? View.VISIBLE : View.GONE);
        Glide.with(this)
                .load(model.imgSrc)
                .placeholder(R.mipmap.home_bg_loaded)
                .into(image);

        // Mode 0 claims directly and shows account section 3. Mode 1 asks for screenshots, shows
        // the upload grid and uses account section 4.
        if (model.taskMode == 0) {
            tvReceive.setVisibility(View.VISIBLE);
            llInfo3.setVisibility(View.VISIBLE);
            llUp.setVisibility(View.GONE);
            tvStep_0.setText("4");
        } else if (model.taskMode == 1) {
            tvStep.setText("  试玩结束上传凭据截图");
            tvReceive.setVisibility(View.GONE);
            llInfo3.setVisibility(View.GONE);
            llUp.setVisibility(View.VISIBLE);
        }

        List<AdvertDetailModel.AdvertCourse> course = model.advertPicCourseVo;//图片列表
        if (course.size() > 0) {
            for (int i = 0; i < course.size(); i++) {
                imgs1.add(course.get(i).imgUrl);
            }
            // The model's own course objects are added, so uploads written into mList change the
            // objects that getPicCourse reads.
            mList.addAll(course);
            mAddInTaskAdapter.notifyDataSetChanged();
        }

        List<AdvertDetailModel.AdvertCourse> advertDetailCourseVo = model.advertDetailCourseVo;
        if (advertDetailCourseVo.size() > 0) {
            tvCourse.setVisibility(View.VISIBLE);
            for (int i = 0; i < advertDetailCourseVo.size(); i++) {
                alist.add(advertDetailCourseVo.get(i).imgUrl);
            }
        } else {
            tvCourse.setVisibility(View.GONE);
        }

        //本地存储找试玩时间，
        for (int i = 0; i < mApkInfos.size(); i++) {
            // Takes the usedTime baseline of the first record whose package name matches, even
            // before the try button is pressed.
            if (mApkInfos.get(i).getPkgName().equals(packageName)){
                usedTime=mApkInfos.get(i).getUsedTime();
                break;
            }
        }

        if (ApkUtils.isAvailable(this, packageName)) {
            progressbar.setProgress(1000);
            tvDownLoad.setText("已安装");
            tvDownLoad.setBackgroundResource(R.drawable.btn_color);
            tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            tvDownLoad.setText("前往下载");
            tvDownLoad.setBackgroundResource(R.drawable.btn_color);
            tvDownLoad.setTextColor(ContextCompat.getColor(this, R.color.white));
            // Reuses a task restored for this URL only while its file still exists. Otherwise the
            // task is removed, so the next click on the download button creates a new one.
            task = OkDownload.getInstance().getTask(downloadUrl);
            if (task != null && ApkUtils.fileExists(task.progress.filePath)) {
                task.register(new LogDownloadListener());
                refreshStatus(task.progress, 0);
            } else {
                if (task != null) {
                    task.remove();
                    task = null;
                }
            }

        }
        // Remaining time is the limit in milliseconds minus the time passed since the task was
        // created. For example, a 30-minute limit with 10 minutes passed gives 1200000 ms, shown
        // as 20:00.
        long lastTime = model.serverTimestamp - model.taskCreateTime;
        lastTime = model.limitTime * 60 * 1000 - lastTime;
        if (lastTime > 0) {
            // The timer is created only once, so loading again does not start a second countdown.
            if (timecount == null) {
                timecount = new TimeCount(lastTime, 1000);// 构造CountDownTimer对象
            }
            timecount.start();// 开始计时
        } else {
            tvLastTime.setText("");
        }

        // The model's field template, which is a different value from the accountPlayInfo field
        // that getPlayInfoStr fills for submission.
        String accountPlayInfo = model.accountPlayInfo;
        if (!TextUtils.isEmpty(accountPlayInfo)) {
            List<PlayInfo> playInfos = JSONArray.parseArray(accountPlayInfo, PlayInfo.class);
            mInfos.addAll(playInfos);
            addInfo(model.taskMode);
        } else {
            // Without account fields, mode 0 hides section 3 and numbers the claim step 3 instead
            // of 4.
            if (model.taskMode == 0) {
                llInfo3.setVisibility(View.GONE);
                tvStep_0.setText("3");
            } else if (model.taskMode == 1) {
                llInfo4.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Clears both containers, then builds the rows again from mInfos. The phone entry is shown as
     * text, and each other entry gets an input row in the section for the mode.
     */
    private void addInfo(int taskMode) {
        llAccount3.removeAllViews();
        llAccount4.removeAllViews();
        PlayInfo playInfo;

        for (int j = 0; j < mInfos.size(); j++) {
            playInfo = mInfos.get(j);
            if (playInfo.getCode().equals("mobile_register")) {
                if (taskMode == 0) {
                    llPhoneTip3.setVisibility(View.VISIBLE);
                    tvPhoneTip3.setVisibility(View.VISIBLE);
                    tvPhone3.setText(playInfo.getValue() + "");
                } else if (taskMode == 1) {
                    llPhoneTip4.setVisibility(View.VISIBLE);
                    tvPhoneTip4.setVisibility(View.VISIBLE);
                    tvPhone4.setText(playInfo.getValue() + "");
                }
            } else {
                View inflate = View.inflate(this, R.layout.rl_name_value, null);
                TextView tvNameE = inflate.findViewById(R.id.tvNameE);
                EditText edAccount = inflate.findViewById(R.id.edAccount);
                tvNameE.setText(playInfo.getName() + "：");
                edAccount.setHint("请输入" + playInfo.getName());
                // The EditText is kept on the entry, so getPlayInfoStr can read what the user
                // typed, row by row.
                playInfo.setEditText(edAccount);

                inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(40)));
                if (taskMode == 0) {
                    llAccount3.addView(inflate);
                } else if (taskMode == 1) {
                    llAccount4.addView(inflate);
                }
            }

        }
    }

    /**
     * Cancelling the timer keeps onFinish from showing a dialog after the activity is gone, and
     * the download, which goes on, stops reporting to this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timecount != null) {
            timecount.cancel();
            timecount = null;
        }
        if (task != null) {
            // The same tag string as the one passed in the LogDownloadListener constructor.
            task.unRegister("LogDownloadListener");
        }
    }
}
