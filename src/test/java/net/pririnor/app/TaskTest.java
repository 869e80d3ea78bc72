/*
 * Runs TaskDownDetailActivity, which claim opens from a home task tab, with the task app installed
 * through the shadow package manager by installApk and its foreground time set by usedFor. This
 * lets the screen's install, launch and trial-time checks run in Robolectric. Dialogs are read
 * through dialogText, which gives null while no dialog shows so it can sit in wait conditions. Two
 * nested classes back the image-saving path: FileImageDecoder gives Robolectric's ImageDecoder
 * shadow a file-descriptor decode, and LegacyMediaStore is registered as the MediaStore provider
 * to record what is inserted.
 */
package net.pririnor.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.TaskDownDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * Doing a claimed task in its detail screen: download the task app with progress, install and try
 * it, then claim the award (task mode 0) or upload screenshots and submit them for audit (task mode 1); a
 * download goes on when the user leaves the screen.
 * Saving a tutorial image from a long press.
 */
public class TaskTest extends AppTestBase {

    /**
     * The package name inside the downloaded APK. Install intents, launch intents and the usage
     * stats from usedFor are all matched against it.
     */
    private static final String TASK_APP = "org.example.taskapp";

    @Test
    public void downloadsTriesAndClaimsTheAward() {
        signIn("13800000021");
        TaskDownDetailActivity detail = claim(3, "星空消除");
        TextView download = detail.findViewById(R.id.tvDownLoad), tryIt = detail.findViewById(R.id.tvTry),
                receive = detail.findViewById(R.id.tvReceive);
        assertEquals("星空消除-【下载注册并试玩1分钟】", text(detail, R.id.tvName));
        assertEquals("1.5", text(detail, R.id.tvAwardAmt));
        assertEquals("  任务描述：请使用本机号码注册，试玩满1分钟后回到本页领取奖励。", text(detail, R.id.tvNotice));
        assertEquals("1", text(detail, R.id.tvExperienceTime));
        assertEquals("13800000021", text(detail, R.id.tvPhone3));
        // Only the minutes of the remaining time are checked, because the seconds change while the
        // test runs.
        assertTrue(text(detail, R.id.tvLastTime).startsWith("剩余时间：29:"));
        assertEquals("前往下载", download.getText().toString());
        // Try stays disabled until the task app is downloaded.
        assertFalse(tryIt.isEnabled());

        List<String> shown = new ArrayList<>();
        // The watcher records every text the download button passes through, because by the time
        // the tap returns, 开始中 and 0.00% have already been replaced by 打开.
        download.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        tap(download);
        // The install request is ACTION_VIEW with the APK MIME type and a file path, and the
        // archive at that path is parsed to confirm it is TASK_APP.
        Intent install = started(detail);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(TASK_APP, detail.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
        assertTrue(shown.toString(), shown.contains("开始中") && shown.contains("0.00%") && shown.contains("打开"));
        assertEquals(1000, ((ProgressBar) detail.findViewById(R.id.progressbar)).getProgress());

        installApk(install.getData().getPath());
        // Once the app is installed, Try launches TASK_APP. Claiming before the usage stats show a
        // minute gives 试玩时间不足, and confirming that tip launches the app again.
        tap(tryIt);
        assertEquals(TASK_APP, started(detail).getComponent().getPackageName());
        tap(receive);
        assertEquals("试玩时间不足，请继续试玩APP", dialogText(R.id.tvContent));
        tapInDialog(R.id.tvConfirm);
        assertEquals(TASK_APP, started(detail).getComponent().getPackageName());

        // 90 000 ms is 90 seconds in front, more than the 1 minute shown in tvExperienceTime. The
        // claim then asks for the game nickname, and closing the success dialog finishes the
        // screen.
        usedFor(90_000);
        tap(receive);
        assertEquals("请输入游戏昵称", hint());
        ((TextView) detail.findViewById(R.id.edAccount)).setText("星空小明");
        tap(receive);
        until(() -> "领取成功".equals(dialogText(R.id.tvTitle)));
        assertEquals("1.5元  奖励金已打至您的账户", dialogText(R.id.tvContent));
        tapInDialog(R.id.tvConfirm);
        assertTrue(detail.isFinishing());
        MainActivity main = home();
        until(() -> "￥1.5".equals(text(main, R.id.tvTotalIncome)));
    }

    @Test
    public void aDownloadLeftRunningNoLongerReportsToTheClosedScreen() {
        signIn("13800000024");
        TaskDownDetailActivity detail = claim(3, "星空消除");
        // The download threads (OkDownload has three) are held until the user has left the screen.
        CountDownLatch left = new CountDownLatch(1);
        // Every pool thread blocks on the latch, so the download can be queued while the screen is
        // open but cannot run until the latch opens.
        for (int i = 0; i < 3; i++)
            OkDownload.getInstance().getThreadPool().execute(() -> {
                try {
                    left.await();
                } catch (InterruptedException ignored) {
                }
            });
        try {
            tap(detail.findViewById(R.id.tvDownLoad));
            // The test waits for the download record to exist before leaving, so the download is
            // known to have started from the open screen.
            until(() -> !DownloadManager.getInstance().getAll().isEmpty());
            leave(detail);
        } finally {
            // The latch opens even if the tap or leave throws, so the pool threads are not left
            // blocked for later tests.
            left.countDown();
        }
        // The download then finishes, and because the screen has closed it must not start an
        // install.
        until(() -> DownloadManager.getInstance().getAll().get(0).status == Progress.FINISH);
        assertNull("no install offered from the closed screen", shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void uploadsScreenshotsAndSubmitsForAudit() throws Exception {
        signIn("13800000022");
        // Installing before claiming makes the screen show 已安装, with the download button launching
        // the app. This task asks for screenshots and hides the receive button.
        installApk("target/task.apk");
        TaskDownDetailActivity detail = claim(4, "城市跑酷");
        assertEquals("已安装", text(detail, R.id.tvDownLoad));
        assertEquals("  试玩结束上传凭据截图", text(detail, R.id.tvStep));
        assertEquals(View.GONE, detail.findViewById(R.id.tvReceive).getVisibility());
        tap(detail.findViewById(R.id.tvDownLoad));
        assertEquals(TASK_APP, started(detail).getComponent().getPackageName());
        tap(detail.findViewById(R.id.tvTry));
        assertEquals(TASK_APP, started(detail).getComponent().getPackageName());
        // 11 minutes of foreground time for the task app.
        usedFor(11 * 60_000);

        TextView submit = detail.findViewById(R.id.tvSubmit);
        // Submitting with no screenshot gives a hint, and submitting again without a role name
        // gives another; each check must pass before the next is reached.
        tap(submit);
        assertEquals("请上传凭据截图", hint());
        RecyclerView slots = detail.findViewById(R.id.rvPicCourse);
        tap(slots.getChildAt(0).findViewById(R.id.ivPic));
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picture comes back as the data Uri of an RESULT_OK result, as a gallery picker
        // returns it, and the slot then shows its delete icon.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(screenshot()));
        until(() -> slots.getChildAt(0).findViewById(R.id.ivDel).getVisibility() == View.VISIBLE);

        tap(submit);
        assertEquals("请输入角色名", hint());
        ((TextView) detail.findViewById(R.id.edAccount)).setText("跑酷王");
        tap(submit);
        until(() -> "任务已提交审核".equals(dialogText(R.id.tvTitle)));
        tapInDialog(R.id.tvConfirm);
        assertTrue(detail.isFinishing());
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void savesATutorialImageOnLongPress() {
        // The provider is registered under MediaStore.AUTHORITY before the screen opens, so saving
        // the image inserts into it.
        LegacyMediaStore gallery = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        signIn("13800000023");
        TaskDownDetailActivity detail = claim(3, "星空消除");
        tap(detail.findViewById(R.id.tvCourse));
        until(() -> "1/2".equals(dialogText(R.id.tvIndex)));
        Dialog viewer = getLatestDialog();
        View image = ((ViewGroup) viewer.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.image);
        until(() -> ((ImageView) image).getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. A second of main-looper time lets the long-press delay pass,
        // so the save dialog appears without a move or an up.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("保存图片至手机", dialogText(R.id.tvTitle));
        tapInDialog(R.id.tvConfirm);
        until(() -> "保存成功".equals(hint()));
        // The save is checked on both ends: a provider row with the image's display name, and a
        // media-scanner broadcast for a file of the same name.
        assertTrue(gallery.rows.stream().anyMatch(v -> "c101-1.png".equals(v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && i.getData().getPath().endsWith("c101-1.png")));
    }

    /** Claims the named task on a home task tab as the user does; returns the detail screen the app opens. */
    private TaskDownDetailActivity claim(int tab, String name) {
        MainActivity main = home();
        tapRow(main, tab, name);
        TaskDownDetailActivity detail = open(main, TaskDownDetailActivity.class);
        // The wait ends when the detail's title starts with the task name, so the server's task
        // detail has loaded before callers read the screen.
        until(() -> text(detail, R.id.tvName).startsWith(name));
        return detail;
    }

    /** Installs the APK as the system installer would, with the launcher entry its manifest declares. */
    private void installApk(String path) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        // The activities are taken off the PackageInfo before installPackage and registered one by
        // one, each given a MAIN/LAUNCHER filter as an installed app's entry has.
        ActivityInfo[] activities = info.activities;
        info.activities = null;
        shadowOf(pm).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ActivityInfo a : activities) {
            ComponentName name = new ComponentName(a.packageName, a.name);
            shadowOf(pm).addActivityIfNotPresent(name);
            shadowOf(pm).addIntentFilterForActivity(name, launcher);
        }
    }

    /** What the phone's usage stats record once the task app has been in front for this long today. */
    private void usedFor(long ms) {
        long now = System.currentTimeMillis();
        // Adds one usage record for TASK_APP under INTERVAL_BEST, spanning the last ms
        // milliseconds with all of that time in the foreground.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(TASK_APP).setFirstTimeStamp(now - ms).setLastTimeStamp(now)
                        .setTotalTimeInForeground(ms).build());
    }

    /** A picture in the gallery, as the picker hands it back. */
    private Uri screenshot() throws Exception {
        File file = new File(app.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file is a blank 320×480 PNG in the cache dir, returned as a file Uri.
            Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Robolectric's ImageDecoder lacks the SDK 35 file-descriptor entry that MediaStore.insertImage
     * uses; this one reads the file and decodes its bytes as the byte-array entry does.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            // Reads the descriptor to its end 8 KB at a time without using length, then decodes
            // the whole array from offset 0 through the byte-array entry.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileInputStream in = new FileInputStream(fd);
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
            return nCreate(out.toByteArray(), 0, out.size(), preferAnimation, src);
        }
    }

    /**
     * The phone's media store as an app targeting SDK 28 (legacy storage) finds it: it keeps what is
     * inserted, _data included, which Robolectric's own media store refuses to every app.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Every inserted ContentValues, in insert order; the test looks up DISPLAY_NAME among
         * them.
         */
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id appended is the row count after adding, so the first insert returns a Uri
            // ending in /1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A content Uri maps to the cache file "media" plus its last segment, so id 1 opens
            // media1, with mode strings such as "w" parsed as ParcelFileDescriptor modes.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * update reports one row changed, delete reports none, and query and getType return null;
         * only insert and openFile keep anything.
         */
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 1;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }
    }

    private static String dialogText(int id) {
        Dialog dialog = getLatestDialog();
        // Gives null when there is no dialog, when it is hidden or when it lacks the view, so
        // callers can test it before a dialog appears.
        TextView tv = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return tv == null ? null : tv.getText().toString();
    }
}
