/*
 * Sends every backend request and delivers the result on the main thread. Each public method names
 * an endpoint and its parameters. The call passes through api, which adds the "/api/" prefix, and
 * then post, which form-encodes the pairs. Next, send reads the host and token on the calling
 * thread and runs request on the shared thread pool. The reply is parsed as JSON and bound into
 * the model the caller supplied, and the callback is posted to the main looper. Several calls can
 * be in flight at once, and their callbacks come back in whatever order the replies finish.
 */
package net.pririnor.app.dao.cmd;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pririnor.app.MConfig;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.models.AppConfigModel;
import net.pririnor.app.utils.AppUtil;
import net.pririnor.app.viewModels.AccountViewModel;
import net.pririnor.app.viewModels.AdvertDetailViewModel;
import net.pririnor.app.viewModels.AuditListViewModel;
import net.pririnor.app.viewModels.AuthViewModel;
import net.pririnor.app.viewModels.DisViewModel;
import net.pririnor.app.viewModels.HomeViewModel;
import net.pririnor.app.viewModels.LoginViewModel;
import net.pririnor.app.viewModels.MessageDetailViewModel;
import net.pririnor.app.viewModels.MessageListViewModel;
import net.pririnor.app.viewModels.PDViewModel;
import net.pririnor.app.viewModels.PPViewModel;
import net.pririnor.app.viewModels.PaymentViewModel;
import net.pririnor.app.viewModels.RapViewModel;
import net.pririnor.app.viewModels.ShareViewModel;
import net.pririnor.app.viewModels.TaskListViewModel;
import net.pririnor.app.viewModels.TranViewModel;
import net.pririnor.app.viewModels.ViewModelBase;
import net.pririnor.app.widget.ext.Act2;

import org.json.JSONObject;

/**
 * The app's backend calls: each one is POST {HOST}/api/{method name}, form-encoded, with the session
 * token in a "token" header. The reply envelope is bound into a fresh model, and the callback runs
 * once on the main thread with (model.code, model); a network or parse failure gives
 * "error.network". Amounts are in cents.
 */
public class UUApi {
    /**
     * A cached pool starts a new thread whenever none is idle, so calls are never queued behind
     * each other and a slow request does not hold up the next one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper when the class loads, so every callback can touch views whatever
     * thread made the call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // ---- login and account

    public static void getLoginAndRegisterCode(String phone, Act2<String, ViewModelBase> cb) {
        // Only the envelope is read from this reply, so a plain ViewModelBase receives it.
        api("getLoginAndRegisterCode", new ViewModelBase(), cb, "phone", phone);
    }

    /** typeId "1" confirms moving the account to this device; deviceId is what the server binds the phone to. */
    public static void loginOrRegister(String typeId, String phone, String masterId, String captchaNo, Act2<String, LoginViewModel> cb) {
        // deviceId is filled in here from AppUtil.getUUID, so callers pass only the form fields; a
        // null masterId is left out of the form by post.
        api("loginOrRegister", new LoginViewModel(), cb, "typeId", typeId, "phone", phone, "masterId", masterId,
                "captchaNo", captchaNo, "deviceId", AppUtil.getUUID());
    }

    public static void getUserRegisterAward(Act2<String, ViewModelBase> cb) {
        api("getUserRegisterAward", new ViewModelBase(), cb);
    }

    /** The new-user award in cents, as vm.extra. */
    public static void getRegisterAwardAmount(Act2<String, ViewModelBase> cb) {
        api("getRegisterAwardAmount", new ViewModelBase(), cb);
    }

    public static void getAccount(Act2<String, AccountViewModel> cb) {
        api("getAccount", new AccountViewModel(), cb);
    }

    public static void getUserAuthentication(Act2<String, AuthViewModel> cb) {
        api("getUserAuthentication", new AuthViewModel(), cb);
    }

    public static void userAuthentication(String idCard, String name, Act2<String, ViewModelBase> cb) {
        api("userAuthentication", new ViewModelBase(), cb, "idCard", idCard, "name", name);
    }

    public static void feedback(String content, Act2<String, ViewModelBase> cb) {
        api("feedback", new ViewModelBase(), cb, "content", content);
    }

    public static void getAppConfig(Act2<String, AppConfigModel> cb) {
        api("getAppConfig", new AppConfigModel(), cb);
    }

    /** data {downUrl, content, type} when the server has a newer version than this one, else {}. */
    public static void checkVersion(String version, Act2<String, HomeViewModel> cb) {
        // MainActivity treats an empty vm.ver.downUrl in this reply as meaning there is no update.
        api("checkVersion", new HomeViewModel(), cb, "version", version);
    }

    // ---- home and tasks

    public static void carousel(Act2<String, HomeViewModel> cb) {
        api("carousel", new HomeViewModel(), cb);
    }

    /** advertType 1 quick tasks, 2 common tasks. */
    public static void queryCommonAdvert(int advertType, int pageNo, int pageSize, Act2<String, HomeViewModel> cb) {
        // The ints reach the form through String.valueOf, so pageNo 2 is sent as the text "2".
        api("queryCommonAdvert", new HomeViewModel(), cb, "advertType", advertType, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static void queryHighTask(int pageNo, int pageSize, Act2<String, HomeViewModel> cb) {
        api("queryHighTask", new HomeViewModel(), cb, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static void queryRecentAdvert(int pageNo, int pageSize, Act2<String, HomeViewModel> cb) {
        api("queryRecentAdvert", new HomeViewModel(), cb, "pageNo", pageNo, "pageSize", pageSize);
    }

    /** Claims an advert; extras is the serial number that polling resolves. */
    public static void create(int id, int advertType, Act2<String, ViewModelBase> cb) {
        // The serial returned here is what polling later takes as taskSerialNo.
        api("create", new ViewModelBase(), cb, "id", id, "advertType", advertType);
    }

    /** extra1 "0" while pending, "-1" when the claim failed (extras says why), else the taskId. */
    public static void polling(String taskSerialNo, Act2<String, ViewModelBase> cb) {
        api("polling", new ViewModelBase(), cb, "taskSerialNo", taskSerialNo);
    }

    public static void autoCancel(Act2<String, ViewModelBase> cb) {
        api("autoCancel", new ViewModelBase(), cb);
    }

    public static void queryAdvertDetail(int id, String taskId, Act2<String, AdvertDetailViewModel> cb) {
        api("queryAdvertDetail", new AdvertDetailViewModel(), cb, "id", id, "taskId", taskId);
    }

    public static void onworking(Act2<String, TaskListViewModel> cb) {
        api("onworking", new TaskListViewModel(), cb);
    }

    public static void cancel(String taskId, Act2<String, ViewModelBase> cb) {
        api("cancel", new ViewModelBase(), cb, "taskId", taskId);
    }

    /** type 4 download pressed, 5 trial pressed. */
    public static void audit(String taskId, int type, Act2<String, ViewModelBase> cb) {
        api("audit", new ViewModelBase(), cb, "taskId", taskId, "type", type);
    }

    /** The last audit step of the task as vm.extra (0 if none). */
    public static void tasklog(String taskId, Act2<String, ViewModelBase> cb) {
        api("tasklog", new ViewModelBase(), cb, "taskId", taskId);
    }

    public static void submit(String accountPlayInfo, String taskId, String fsecond, Act2<String, ViewModelBase> cb) {
        api("submit", new ViewModelBase(), cb, "accountPlayInfo", accountPlayInfo, "taskId", taskId, "fsecond", fsecond);
    }

    public static void submitwithpic(String accountPlayInfo, String fsecond, String pics, String taskId, Act2<String, ViewModelBase> cb) {
        api("submitwithpic", new ViewModelBase(), cb, "accountPlayInfo", accountPlayInfo, "fsecond", fsecond, "pics", pics, "taskId", taskId);
    }

    /** status 1 in review, 2 passed, 3 rejected. */
    public static void onAuditing(int status, int pageNo, int pageSize, Act2<String, AuditListViewModel> cb) {
        api("onAuditing", new AuditListViewModel(), cb, "status", status, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static void addPageLog(int type, Act2<String, ViewModelBase> cb) {
        api("addPageLog", new ViewModelBase(), cb, "type", type);
    }

    // ---- money

    public static void getReceiptsAndPayDetail(Act2<String, RapViewModel> cb) {
        api("getReceiptsAndPayDetail", new RapViewModel(), cb);
    }

    /** status 0 all, 11 tasks, 12 disciples, 20 withdrawals. */
    public static void trans(int status, Act2<String, TranViewModel> cb) {
        api("trans", new TranViewModel(), cb, "status", status);
    }

    public static void getPaymentPageInfo(Act2<String, PaymentViewModel> cb) {
        api("getPaymentPageInfo", new PaymentViewModel(), cb);
    }

    public static void confirmPayment(String receiveAccount, String receiveUserName, int loanType, int cashApplyAmt, Act2<String, ViewModelBase> cb) {
        // cashApplyAmt is in cents and held in an int, so Integer.MAX_VALUE cents is the largest
        // amount it can carry.
        api("confirmPayment", new ViewModelBase(), cb, "receiveAccount", receiveAccount, "receiveUserName", receiveUserName,
                "loanType", loanType, "cashApplyAmt", cashApplyAmt);
    }

    public static void paymentProgress(int pageNo, int pageSize, Act2<String, PPViewModel> cb) {
        api("paymentProgress", new PPViewModel(), cb, "pageNo", pageNo, "pageSize", pageSize);
    }

    public static void paymentDetail(String cashId, Act2<String, PDViewModel> cb) {
        api("paymentDetail", new PDViewModel(), cb, "cashId", cashId);
    }

    // ---- messages

    public static void queryNewOne(Act2<String, MessageListViewModel> cb) {
        api("queryNewOne", new MessageListViewModel(), cb);
    }

    /** type 1 system, 2 personal; the server marks that kind read. */
    public static void queryList(int type, Act2<String, MessageDetailViewModel> cb) {
        api("queryList", new MessageDetailViewModel(), cb, "type", type);
    }

    public static void deleteById(int msgId, Act2<String, ViewModelBase> cb) {
        api("deleteById", new ViewModelBase(), cb, "msgId", msgId);
    }

    // ---- invites and disciples

    public static void getInviteContent(Act2<String, ShareViewModel> cb) {
        api("getInviteContent", new ShareViewModel(), cb);
    }

    public static void getSlaveAwardTotalInfo(Act2<String, DisViewModel> cb) {
        api("getSlaveAwardTotalInfo", new DisViewModel(), cb);
    }

    public static void getAwardSetting(Act2<String, DisViewModel> cb) {
        api("getAwardSetting", new DisViewModel(), cb);
    }

    // ---- transport

    private static <VM extends ViewModelBase> void api(String method, VM vm, Act2<String, VM> cb, Object... params) {
        // Only the "/api/" prefix is added here; JXWApi calls post with its own prefix and reaches
        // the same transport.
        post("/api/" + method, vm, cb, params);
    }

    /** Form-encodes the name/value pairs (null values are left out) and sends them to {HOST}{path}. */
    static <VM extends ViewModelBase> void post(String path, VM vm, Act2<String, VM> cb, Object... params) {
        StringBuilder form = new StringBuilder();
        try {
            // Walks the varargs as name and value pairs, and the test i + 1 < length drops a
            // trailing name that has no value. For ("id", 5, "taskId", null, "type", 4) the form
            // is "id=5&type=4".
            for (int i = 0; i + 1 < params.length; i += 2) {
                // Null values are skipped rather than sent as the text "null", so optional fields
                // simply don't appear.
                if (params[i + 1] == null)
                    continue;
                // The separator goes in only after a pair has been written, so a skipped first
                // pair leaves no leading '&'.
                if (form.length() > 0)
                    form.append('&');
                // Only the value is URL-encoded, as UTF-8 with spaces turned into '+'; names are
                // appended as they are, so they must already be form-safe.
                form.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
            }
        } catch (Exception ignored) {
            // UTF-8 is always there
        }
        // After encoding, the form is plain ASCII, so the default charset used by getBytes gives
        // the same bytes; with no pairs the body is empty.
        send(path, "application/x-www-form-urlencoded", form.toString().getBytes(), vm, cb);
    }

    /**
     * POSTs body to {HOST}{path} on a background thread and binds the reply into vm; cb runs once on
     * the main thread with (vm.code, vm). Shared by JXWApi and FileUploadUtil.
     */
    public static <VM extends ViewModelBase> void send(String path, String contentType, byte[] body, VM vm, Act2<String, VM> cb) {
        // HOST and the token are read now, on the caller's thread, so a later change to either
        // does not affect a request that is already queued.
        String url = MConfig.HOST + path;
        String token = MSession.token;
        EXECUTOR.execute(() -> {
            try {
                // request throws when the connection fails or the status is an HTTP error, and
                // JSONObject throws on a body that isn't JSON; both cases land in the outer catch.
                JSONObject root = new JSONObject(request(url, token, contentType, body));
                try {
                    // A bind failure is only logged, so the callback still gets a partly filled
                    // model with the envelope's code.
                    vm.bind(root);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set again in case a model's bind skips the envelope (AppConfigModel does).
                vm.code = root.getString("code");
                // code is read with getString, so a reply without it counts as a network error;
                // msg uses optString and becomes empty when it is absent.
                vm.msg = root.optString("msg");
            } catch (Exception e) {
                // Callers can tell a transport failure by this code, because a parsed reply takes
                // its code from the server.
                vm.code = "error.network";
                vm.msg = "网络异常，请稍后再试";
            }
            // Posted after both the success path and the failure path, so callers get their answer
            // on the main thread either way.
            MAIN.post(() -> cb.run(vm.code, vm));
        });
    }

    private static String request(String url, String token, String contentType, byte[] body) throws Exception {
        // openConnection does not connect yet, so the timeouts and headers below must be set
        // before getOutputStream opens the connection.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Waits up to 10 s to connect and up to 20 s between reads; running out of either
            // throws, and send reports that as error.network.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // No token header is sent while the user is signed out, because MSession holds an
            // empty token then.
            if (!TextUtils.isEmpty(token))
                conn.setRequestProperty("token", token);
            // The body is written and the stream closed before the reply is read; getInputStream
            // then completes the exchange and throws an IOException for a status of 400 or above.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                // Copies the reply in 8 KB chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(b)) > 0; )
                    buf.write(b, 0, n);
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return new String(buf.toByteArray(), "UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
