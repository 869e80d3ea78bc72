/*
 * Stands in for the app's backend and the partner offer wall (JXW), which can't be had here: the
 * in-memory state, seeded from stubs/server/seed.json, and the answer to every call, computed from
 * that state and the request. StubServer puts it on HTTP.
 */
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** All state and rules; every public method is synchronized on the one instance. Money in fen. */
final class Backend {
    static final class User {
        int id;
        String phone, deviceId, token, inviteCode, masterCode, realName, idCard;
        long registerTime, authTime, balance;
        boolean awardPending = true;
        JSONArray accounts = new JSONArray();
        Set<Integer> read = new HashSet<>(), deleted = new HashSet<>();
        Map<Integer, Long> joined = new LinkedHashMap<>();
    }

    static final class Task {
        String taskId = "", serialNo, status = "pending", failText = "", failReason = "", pics = "";
        User user;
        JSONObject advert;
        int polls, lastStep, auditStatus;
        long createTime, submitTime, auditTime;
    }

    static final class Tran {
        User user, from;
        int type;
        long money, createTime;
        String name, icon = "", account = "", crasher = "";
        Cash cash;
    }

    static final class Cash {
        String cashId, account, userName;
        User user;
        long amount, updateTime;
        int loanType, status = 10;
        JSONArray logs = new JSONArray();
    }

    private final JSONObject seed;
    private final long start = System.currentTimeMillis();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, JSONObject> adverts = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Tran> trans = new ArrayList<>();
    private final List<Cash> cashes = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>(), pageLogs = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1000;
    private final String taskPackage;
    private String base = "";

    /** taskPackage: the package of the served task APK, the boundId of every advert. */
    Backend(String seedJson, String taskPackage) {
        seed = JSON.parseObject(seedJson);
        this.taskPackage = taskPackage;
        for (Object o : seed.getJSONArray("adverts"))
            adverts.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
    }

    // ---- the calls: POST /api/{method} and /jxw/{method}

    /** Answers one call, or null for an unknown method. base is the server's own address (for links). */
    synchronized JSONObject call(String path, Map<String, String> p, String token, String base) {
        this.base = base;
        User u = token == null ? null : tokens.get(token);
        switch (path) {
            case "/api/getLoginAndRegisterCode": return sendCode(p.get("phone"));
            case "/api/loginOrRegister": return login(p);
            case "/api/getRegisterAwardAmount": return ok(seed.getIntValue("registerAward"));
            case "/api/getAppConfig": return appConfig();
            case "/api/checkVersion": return checkVersion(p.get("version"));
            case "/api/carousel": return ok(seed.getJSONArray("banners").stream().map(o -> {
                    JSONObject b = (JSONObject) ((JSONObject) o).clone();
                    b.put("imgUrl", abs(b.getString("imgUrl")));
                    b.put("url", abs(b.getString("url")));
                    return b;
                }).collect(Collectors.toList()));
            case "/api/queryCommonAdvert": return advertList(num(p, "advertType") == 1 ? "quick" : "common", p);
            case "/api/queryHighTask": return advertList("high", p);
            case "/api/queryRecentAdvert": return recentAdverts();
            case "/api/getSlaveAwardTotalInfo": return slaveInfo(u);
            case "/api/getAwardSetting": return ok(obj("awardSettingList", seed.getJSONArray("awardSettings"),
                    "contributeLimit", seed.getIntValue("contributeLimit")));
            case "/api/addPageLog":
                pageLogs.add(obj("userId", u == null ? null : u.id, "type", num(p, "type"), "time", now()));
                return ok(null);
            case "/jxw/games": return offers(u, "jxwGames", "myGames", "games");
            case "/jxw/adverts": return offers(u, "jxwAdverts", "myAdverts", "adverts");
            default: break;
        }
        if (!path.startsWith("/api/") && !path.startsWith("/jxw/"))
            return null;
        if (u == null)
            return fail("error.token.invalid", "请重新登录");
        switch (path) {
            case "/api/getUserRegisterAward": return registerAward(u);
            case "/api/getAccount": return account(u);
            case "/api/userAuthentication": return authenticate(u, p.get("idCard"), p.get("name"));
            case "/api/getUserAuthentication": return u.realName == null ? ok(null) : ok(obj("createTime", u.authTime,
                    "subIdCardNo", mask(u.idCard, 3, 4), "subUserName", mask(u.realName, 0, 1), "userName", u.realName));
            case "/api/feedback": return feedback(u, p.getOrDefault("content", ""));
            case "/api/create": return create(u, num(p, "id"));
            case "/api/polling": return polling(u, p.get("taskSerialNo"));
            case "/api/autoCancel": return cancel(tasks.stream().filter(t -> t.user == u && isOpen(t)
                    && !t.advert.getBooleanValue("routine")).findFirst().orElse(null));
            case "/api/cancel": return cancel(task(u, p.get("taskId"), this::isOpen));
            case "/api/queryAdvertDetail": return advertDetail(u, num(p, "id"), p.getOrDefault("taskId", ""));
            case "/api/onworking": return ok(tasks.stream().filter(t -> t.user == u && "open".equals(t.status))
                    .sorted(Comparator.comparingLong((Task t) -> t.createTime).reversed()).map(this::taskItem).collect(Collectors.toList()));
            case "/api/audit": return auditStep(u, p.get("taskId"), num(p, "type"));
            case "/api/tasklog": {
                Task t = task(u, p.get("taskId"), x -> true);
                return t == null ? fail("error.task.not_found", "任务不存在") : ok(t.lastStep);
            }
            case "/api/submit": return submit(u, p, false);
            case "/api/submitwithpic": return submit(u, p, true);
            case "/api/onAuditing": return ok(obj("list", page(tasks.stream().filter(t -> t.user == u && t.auditStatus == num(p, "status"))
                    .sorted(Comparator.comparingLong((Task t) -> t.submitTime).reversed()).map(this::auditItem)
                    .collect(Collectors.toList()), p)));
            case "/api/getReceiptsAndPayDetail": return receipts(u);
            case "/api/trans": return ok(obj("list", transList(u, num(p, "status"))));
            case "/api/getPaymentPageInfo": return ok(obj("accountBalance", u.balance, "cashInMoney", cashSum(u, 10),
                    "hasCashMoney", cashSum(u, 99), "cashInMinMoney", seed.getIntValue("cashInMinMoney"), "acCashAccountVoList", u.accounts));
            case "/api/confirmPayment": return confirmPayment(u, p);
            case "/api/paymentProgress": return ok(obj("list", page(cashes.stream().filter(c -> c.user == u)
                    .sorted(Comparator.comparingLong((Cash c) -> c.updateTime).reversed()).map(c -> obj("cashId", c.cashId,
                            "cashApplyAmt", c.amount, "cashStatus", c.status, "loanType", c.loanType, "receiveAccount", c.account,
                            "receiveUserName", c.userName, "updateTime", c.updateTime)).collect(Collectors.toList()), p)));
            case "/api/paymentDetail": {
                Cash c = cashes.stream().filter(x -> x.user == u && x.cashId.equals(p.get("cashId"))).findFirst().orElse(null);
                return c == null ? fail("error.payment.not_found", "提现记录不存在") : ok(obj("cashApplyAmt", c.amount, "cashStatus", c.status,
                        "receiveAccount", c.account, "receiveUserName", c.userName, "acCashLogVoList", c.logs));
            }
            case "/api/queryNewOne": return newestMessages(u);
            case "/api/queryList": return messageList(u, num(p, "type"));
            case "/api/deleteById": {
                int id = num(p, "msgId");
                if (messages(u, 0).noneMatch(m -> m.getIntValue("msgId") == id))
                    return fail("error.message.not_found", "消息不存在");
                u.deleted.add(id);
                return ok(null);
            }
            case "/api/getInviteContent": {
                JSONObject inv = seed.getJSONObject("invite");
                return ok(obj("invited_url", base + "/invite?code=" + u.inviteCode, "invited_title", inv.getString("title"),
                        "invited_content", inv.getString("content"), "invited_img", abs(inv.getString("img"))));
            }
            case "/jxw/advertsdetail": return joinOffer(u, num(p, "advertType") == 1 ? "jxwGames" : "jxwAdverts", num(p, "ad_id"));
            default: return null;
        }
    }

    /** POST /api/upload: keeps the file and answers its address. */
    synchronized JSONObject upload(String token, byte[] data, String base) {
        if (token == null || !tokens.containsKey(token))
            return fail("error.token.invalid", "请重新登录");
        if (data == null || data.length == 0)
            return fail("error.upload.empty", "上传失败，请重新选择图片");
        String name = "u" + (++seq) + ".jpg";
        files.put(name, data);
        return ok(base + "/files/" + name);
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The text of a seeded page, or null. */
    String page(String name) {
        return seed.getJSONObject("pages").getString(name);
    }

    /** The offer a user joined through advertsdetail, or null. */
    synchronized JSONObject offer(int id) {
        return findOffer("jxwGames", id) != null ? findOffer("jxwGames", id) : findOffer("jxwAdverts", id);
    }

    // ---- test hooks (StubServer exposes them)

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Binds the phone to deviceId, registering it there if it is new (as a login on that device would). */
    synchronized void bindDevice(String phone, String deviceId) {
        users.computeIfAbsent(phone, ph -> newUser(ph, null)).deviceId = deviceId;
    }

    /** Settles a task in review: passed (status 2, award credited) or rejected (status 3 with reason). */
    synchronized boolean review(String taskId, boolean pass, String reason) {
        Task t = tasks.stream().filter(x -> x.taskId.equals(taskId) && x.auditStatus == 1).findFirst().orElse(null);
        if (t == null)
            return false;
        t.auditStatus = pass ? 2 : 3;
        t.auditTime = now();
        t.failReason = pass ? "" : reason;
        if (pass)
            reward(t);
        return true;
    }

    /** Settles a withdrawal: 99 paid, or 98 failed (reason logged, money back to the balance). */
    synchronized boolean settle(String cashId, boolean paid, String reason) {
        Cash c = cashes.stream().filter(x -> x.cashId.equals(cashId) && x.status == 10).findFirst().orElse(null);
        if (c == null)
            return false;
        c.status = paid ? 99 : 98;
        c.updateTime = now();
        c.logs.add(obj("optTime", c.updateTime, "optRemark", paid ? "提现成功，已转至支付宝" : reason));
        if (!paid)
            c.user.balance += c.amount;
        return true;
    }

    // ---- login and account

    private JSONObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}"))
            return fail("error.phone.invalid", "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code + "，用于登录/注册，请勿告诉他人。");
        return ok(null);
    }

    private JSONObject login(Map<String, String> p) {
        String phone = p.getOrDefault("phone", ""), device = p.getOrDefault("deviceId", "");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.get("captchaNo")))
            return fail("error.captcha.invalid", "验证码错误，请重新输入");
        User u = users.get(phone);
        if (u != null && !device.equals(u.deviceId) && !"1".equals(p.get("typeId")))
            return ok(obj("isLoginOrRegister", 0, "changeDeviceSituation", 2, "title", "更换登录设备",
                    "content", "该账号已绑定其他设备，确认后将改为绑定本机，原设备需重新登录。"));
        smsCodes.remove(phone);
        if (u == null)
            users.put(phone, u = newUser(phone, p.get("masterId")));
        u.deviceId = device;
        tokens.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u);
        return ok(obj("isLoginOrRegister", 1, "changeDeviceSituation", 0, "token", u.token,
                "isHaveUserRegisterAward", u.awardPending ? 1 : 2));
    }

    private User newUser(String phone, String masterId) {
        User u = new User();
        u.id = users.size() + 1;
        u.phone = phone;
        u.inviteCode = "P" + (10000 + u.id);
        u.masterCode = users.values().stream().anyMatch(m -> m.inviteCode.equals(masterId)) ? masterId : null;
        u.registerTime = now();
        return u;
    }

    private JSONObject registerAward(User u) {
        if (!u.awardPending)
            return fail("error.award.received", "新人红包已领取过了");
        u.awardPending = false;
        credit(u, 10, seed.getIntValue("registerAward"), "新人红包", "");
        return ok(null);
    }

    private JSONObject account(User u) {
        return ok(obj("balance", u.balance, "todayEarns", income(u, day(0), x -> true), "totalIncome", income(u, 0, x -> true),
                "withdrawMoney", cashSum(u, 99), "hasNotReadMsg", messages(u, 0).anyMatch(m -> !u.read.contains(m.getIntValue("msgId"))),
                "mobile", u.phone, "userId", String.valueOf(u.id)));
    }

    private JSONObject authenticate(User u, String idCard, String name) {
        if (u.realName != null)
            return fail("error.auth.done", "您已完成实名认证，不能重复认证");
        if (name == null || name.trim().isEmpty() || idCard == null || !idCard.matches("\\d{17}[\\dXx]"))
            return fail("error.auth.invalid", "身份信息有误，请核对后重试");
        u.realName = name.trim();
        u.idCard = idCard.toUpperCase();
        u.authTime = now();
        return ok(null);
    }

    private JSONObject feedback(User u, String content) {
        if (content.trim().length() < 10 || content.length() > 100)
            return fail("error.feedback.length", "反馈内容需在10~100字之间");
        feedback.add(obj("userId", u.id, "content", content, "time", now()));
        return ok(null);
    }

    private JSONObject appConfig() {
        JSONObject c = seed.getJSONObject("appConfig");
        return ok(obj("appConfigVo", obj("linkUs", abs(c.getString("linkUs")), "privacy", abs(c.getString("privacy")),
                "userProtocol", abs(c.getString("userProtocol")), "qq", c.getString("qq"), "companyPhone", c.getString("companyPhone"))));
    }

    private JSONObject checkVersion(String version) {
        JSONObject v = seed.getJSONObject("version");
        if (compareVersions(v.getString("name"), version == null ? "" : version) <= 0)
            return ok(new JSONObject());
        return ok(obj("downUrl", abs(v.getString("downUrl")), "content", v.getString("content"), "type", v.getIntValue("type")));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    // ---- adverts and tasks

    private JSONObject advertList(String list, Map<String, String> p) {
        List<JSONObject> all = adverts.values().stream().filter(a -> list.equals(a.getString("list"))).map(this::advertItem)
                .collect(Collectors.toList());
        return ok(obj("list", page(all, p), "pages", (all.size() + pageSize(p) - 1) / pageSize(p)));
    }

    private JSONObject recentAdverts() {
        List<JSONObject> today = new ArrayList<>(), next = new ArrayList<>();
        for (JSONObject a : adverts.values()) {
            long at = startTime(a);
            if ("upcoming".equals(a.getString("list")) && at > now() && at < day(4))
                (at < day(1) ? today : next).add(advertItem(a));
        }
        return ok(obj("todayVos", today, "tomorrowVos", next));
    }

    private JSONObject advertItem(JSONObject a) {
        return obj("id", a.getIntValue("id"), "advertType", a.getIntValue("advertType"), "name", a.getString("name"),
                "imgSrc", abs(a.getString("imgSrc")), "awardAmt", a.getIntValue("awardAmt"), "lastNum", a.getIntValue("lastNum"),
                "description", a.getString("description"), "startTime", startTime(a));
    }

    private long startTime(JSONObject a) {
        return start + a.getLongValue("startsInMinutes") * 60000;
    }

    private JSONObject create(User u, int id) {
        JSONObject a = adverts.get(id);
        if (a == null)
            return fail("error.task.not_found", "任务不存在");
        if (startTime(a) > now())
            return fail("error.task.not_started", "还没开始哦~");
        if (a.getIntValue("lastNum") <= 0)
            return fail("error.task.run_out", "任务抢光了");
        boolean routine = a.getBooleanValue("routine");
        if (tasks.stream().anyMatch(t -> t.user == u && isOpen(t) && t.advert.getBooleanValue("routine") == routine))
            return routine ? fail("error.task.routine_task_is_full", "请先完成或放弃进行中的常规任务")
                    : fail("error.task.unroutine_task_is_full", "不能同时抢多个任务");
        Task t = new Task();
        t.user = u;
        t.advert = a;
        t.serialNo = "SN" + (++seq);
        tasks.add(t);
        return ok(null).fluentPut("extras", t.serialNo);
    }

    /** The claim is settled on the second poll: the stock is taken then, or the claim fails if it ran out. */
    private JSONObject polling(User u, String serialNo) {
        Task t = tasks.stream().filter(x -> x.user == u && x.serialNo.equals(serialNo)).findFirst().orElse(null);
        if (t == null)
            return fail("error.task.not_found", "任务不存在");
        if ("pending".equals(t.status) && ++t.polls >= 2) {
            if (t.advert.getIntValue("lastNum") <= 0) {
                t.status = "failed";
                t.failText = "手慢了，任务已被抢光";
            } else {
                t.advert.put("lastNum", t.advert.getIntValue("lastNum") - 1);
                t.status = "open";
                t.taskId = "T" + (++seq);
                t.createTime = now();
            }
        }
        if ("pending".equals(t.status))
            return ok(null).fluentPut("extra1", "0");
        if ("failed".equals(t.status) || "cancelled".equals(t.status))
            return ok(null).fluentPut("extra1", "-1").fluentPut("extras", "failed".equals(t.status) ? t.failText : "任务已取消");
        return ok(null).fluentPut("extra1", t.taskId);
    }

    private JSONObject cancel(Task t) {
        if (t == null)
            return fail("error.task.not_found", "没有可放弃的任务");
        if ("open".equals(t.status))
            t.advert.put("lastNum", t.advert.getIntValue("lastNum") + 1);
        t.status = "cancelled";
        return ok(null);
    }

    private JSONObject advertDetail(User u, int id, String taskId) {
        JSONObject a = adverts.get(id);
        Task t = task(u, taskId, x -> x.advert == a);
        if (a == null || (!taskId.isEmpty() && t == null))
            return fail("error.task.not_found", "任务不存在");
        JSONArray playInfo = new JSONArray();
        for (Object o : a.getJSONArray("playInfo")) {
            JSONObject f = (JSONObject) o;
            playInfo.add(obj("code", f.getString("code"), "name", f.getString("name"), "remark", "",
                    "value", "mobile_register".equals(f.getString("code")) ? u.phone : ""));
        }
        return ok(obj("id", id, "advertType", a.getIntValue("advertType"), "name", a.getString("name"),
                "subhead", a.getString("subhead"), "description", a.getString("description"), "notice", a.getString("notice"),
                "imgSrc", abs(a.getString("imgSrc")), "boundId", taskPackage, "downUrl", base + "/apk/task.apk",
                "awardAmt", a.getIntValue("awardAmt") / 100.0, "taskMode", a.getIntValue("taskMode"), "limitTime", a.getIntValue("limitTime"),
                "experienceTime", a.getIntValue("experienceTime"), "reminder", a.getString("reminder"),
                "accountPlayInfo", playInfo.isEmpty() ? "" : playInfo.toJSONString(),
                "advertDetailCourseVo", courses(a.getJSONArray("courses")), "advertPicCourseVo", courses(a.getJSONArray("picSlots")),
                "taskCreateTime", t == null ? 0 : t.createTime, "serverTimestamp", now()));
    }

    private List<JSONObject> courses(JSONArray list) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            out.add(obj("id", c.containsKey("id") ? c.getIntValue("id") : i + 1, "imgUrl", abs(c.getString("imgUrl")),
                    "notice", c.getString("notice"), "type", 1));
        }
        return out;
    }

    private JSONObject taskItem(Task t) {
        return obj("taskId", t.taskId, "advertId", t.advert.getIntValue("id"), "appId", t.advert.getIntValue("id"),
                "advertName", t.advert.getString("name"), "appCorn", abs(t.advert.getString("imgSrc")),
                "advertType", t.advert.getIntValue("advertType"), "advertLimitTime", t.advert.getIntValue("limitTime") * 60,
                "createTime", t.createTime, "serverTimestamp", now());
    }

    private JSONObject auditStep(User u, String taskId, int type) {
        Task t = task(u, taskId, x -> "open".equals(x.status));
        if (t == null)
            return fail("error.task.not_found", "任务不存在或已结束");
        if (type != 4 && type != 5)
            return fail("error.task.step", "任务步骤有误");
        t.lastStep = type;
        return ok(null);
    }

    /** taskMode 0 (submit) credits at once; taskMode 1 (submitwithpic) goes to review. */
    private JSONObject submit(User u, Map<String, String> p, boolean withPics) {
        Task t = task(u, p.get("taskId"), x -> "open".equals(x.status));
        if (t == null)
            return fail("error.task.not_found", "任务不存在或已结束");
        JSONObject a = t.advert;
        if (a.getIntValue("taskMode") != (withPics ? 1 : 0))
            return fail("error.task.mode", withPics ? "该任务无需上传截图" : "该任务需上传截图审核");
        if (a.getIntValue("limitTime") > 0 && now() > t.createTime + a.getIntValue("limitTime") * 60000L)
            return fail("error.task.timeout", "任务已超时");
        if (toDouble(p.get("fsecond")) < a.getIntValue("experienceTime") * 60)
            return fail("error.task.try_time", "试玩时间不足，请继续试玩");
        Map<String, String> filled = new HashMap<>();
        JSONArray given = parseArray(p.get("accountPlayInfo"));
        for (int i = 0; i < given.size(); i++)
            filled.put(given.getJSONObject(i).getString("code"), given.getJSONObject(i).getString("value"));
        for (Object o : a.getJSONArray("playInfo")) {
            JSONObject f = (JSONObject) o;
            String v = filled.get(f.getString("code"));
            if (!"mobile_register".equals(f.getString("code")) && (v == null || v.trim().isEmpty()))
                return fail("error.task.info", "请输入" + f.getString("name"));
        }
        t.submitTime = now();
        if (!withPics) {
            t.status = "done";
            reward(t);
            return ok(null);
        }
        Set<Integer> uploaded = new HashSet<>();
        JSONArray pics = parseArray(p.get("pics"));
        for (int i = 0; i < pics.size(); i++)
            if (!pics.getJSONObject(i).getString("url").isEmpty())
                uploaded.add(pics.getJSONObject(i).getIntValue("advertCourseId"));
        for (JSONObject slot : courses(a.getJSONArray("picSlots")))
            if (!uploaded.contains(slot.getIntValue("id")))
                return fail("error.task.pics", "请上传凭据截图");
        t.pics = pics.toJSONString();
        t.status = "audit";
        t.auditStatus = 1;
        return ok(null);
    }

    private JSONObject auditItem(Task t) {
        return obj("appId", t.advert.getIntValue("id"), "advertName", t.advert.getString("name"),
                "advertAwardAmt", t.advert.getIntValue("awardAmt"), "imgSrc", abs(t.advert.getString("imgSrc")),
                "taskSerialNo", t.serialNo, "createTime", t.createTime, "submitTime", t.submitTime, "auditTime", t.auditTime,
                "failReason", t.failReason);
    }

    /** Credits a finished task (type 11) and the inviter's share of it (type 12). */
    private void reward(Task t) {
        User u = t.user;
        long award = t.advert.getIntValue("awardAmt");
        credit(u, 11, award, t.advert.getString("name"), abs(t.advert.getString("imgSrc")));
        User master = users.values().stream().filter(m -> m.inviteCode.equals(u.masterCode)).findFirst().orElse(null);
        JSONObject s = setting(2);
        if (master == null || s == null)
            return;
        boolean first = trans.stream().filter(x -> x.user == u && x.type == 11).count() == 1;
        int value = first ? s.getIntValue("valueFirst") : s.getIntValue("valueFollow");
        long paid = trans.stream().filter(x -> x.user == master && x.type == 12 && x.from == u).mapToLong(x -> x.money).sum();
        long share = Math.min(s.getIntValue("awardType") == 1 ? value : award * value / 100, seed.getIntValue("contributeLimit") - paid);
        if (share > 0)
            credit(master, 12, share, "徒弟贡献", "").from = u;
    }

    private JSONObject setting(int platform) {
        return seed.getJSONArray("awardSettings").stream().map(o -> (JSONObject) o)
                .filter(s -> s.getIntValue("platform") == platform).findFirst().orElse(null);
    }

    // ---- money

    private Tran credit(User u, int type, long money, String name, String icon) {
        Tran t = new Tran();
        t.user = u;
        t.type = type;
        t.money = money;
        t.name = name;
        t.icon = icon;
        t.createTime = now();
        trans.add(t);
        u.balance += money;
        return t;
    }

    /** Income (types 10, 11, 12) since the given time. */
    private long income(User u, long since, Predicate<Tran> also) {
        return trans.stream().filter(t -> t.user == u && t.type < 20 && t.createTime >= since && also.test(t))
                .mapToLong(t -> t.money).sum();
    }

    private long cashSum(User u, int status) {
        return cashes.stream().filter(c -> c.user == u && c.status == status).mapToLong(c -> c.amount).sum();
    }

    private JSONObject receipts(User u) {
        List<JSONObject> days = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            long from = day(-i), to = day(1 - i);
            days.add(obj("ymd", from / 1000, "money", income(u, from, t -> t.createTime < to) / 100.0));
        }
        return ok(obj("totalIncome", income(u, 0, x -> true), "balance", u.balance, "freezeBalance", cashSum(u, 10),
                "withdrawMoney", cashSum(u, 99), "accountIncomeLast7Days", days));
    }

    /** status 0 all, 11 tasks, 12 disciples, 20 withdrawals (21/22); newest first. */
    private List<JSONObject> transList(User u, int status) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = trans.size() - 1; i >= 0; i--) {
            Tran t = trans.get(i);
            if (t.user == u && (status == 0 || t.type == status || (status == 20 && t.type > 20)))
                out.add(obj("type", t.type, "name", t.name, "money", t.money, "icon", t.icon, "account", t.account,
                        "crasher", t.crasher, "status", t.cash == null ? "" : t.cash.status == 10 ? "提现中" : t.cash.status == 99 ? "提现成功" : "提现失败",
                        "createTime", t.createTime));
        }
        return out;
    }

    private JSONObject confirmPayment(User u, Map<String, String> p) {
        long amount = num(p, "cashApplyAmt"), min = seed.getIntValue("cashInMinMoney");
        String account = p.getOrDefault("receiveAccount", ""), name = p.getOrDefault("receiveUserName", "");
        if (u.realName == null)
            return fail("error.user.not_verified", "请先完成实名认证");
        if (amount <= 0 || amount > u.balance)
            return fail("error.payment.balance", "余额不足");
        if (amount < min)
            return fail("error.payment.min", "提现金额不能低于" + min / 100 + "元");
        if (amount % 500 != 0)
            return fail("error.payment.multiple", "提现金额须为5元的整数倍");
        if (!account.matches("1\\d{10}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"))
            return fail("error.payment.account", "请输入正确的支付宝账号");
        if (!u.realName.equals(name))
            return fail("error.payment.name", "收款人须与实名认证姓名一致");
        Cash c = new Cash();
        c.cashId = "C" + (++seq);
        c.user = u;
        c.amount = amount;
        c.loanType = num(p, "loanType");
        c.account = account;
        c.userName = name;
        c.updateTime = now();
        c.logs.add(obj("optTime", c.updateTime, "optRemark", "提交提现申请"));
        cashes.add(c);
        if (u.accounts.isEmpty())
            u.accounts.add(obj("account", account, "userName", name, "type", c.loanType));
        Tran t = credit(u, c.loanType == 1 ? 21 : 22, -amount, c.loanType == 1 ? "支付宝提现" : "微信提现", "");
        t.cash = c;
        t.account = account;
        t.crasher = name;
        return ok(obj("cashId", c.cashId));
    }

    // ---- messages (seeded ones reach every user; read and deleted are kept per user)

    private java.util.stream.Stream<JSONObject> messages(User u, int type) {
        return seed.getJSONArray("messages").stream().map(o -> (JSONObject) o)
                .filter(m -> (type == 0 || m.getIntValue("type") == type) && !u.deleted.contains(m.getIntValue("msgId")))
                .sorted(Comparator.comparingLong((JSONObject m) -> m.getLongValue("minutesAgo")));
    }

    private JSONObject newestMessages(User u) {
        JSONObject d = new JSONObject(true);
        String[][] kinds = {{"sysMessageIsNotReadCount", "systemMessage", "系统消息"}, {"personMessageIsNotReadCount", "personMessage", "个人消息"}};
        for (int type = 1; type <= 2; type++) {
            String[] k = kinds[type - 1];
            long unread = messages(u, type).filter(m -> !u.read.contains(m.getIntValue("msgId"))).count();
            d.put(k[0], unread);
            messages(u, type).findFirst().ifPresent(m -> d.put(k[1], obj("title", k[2], "content", m.getString("title"),
                    "createTime", msgTime(m), "linkUrl", abs(m.getString("linkUrl")), "isNewMsg", unread > 0 ? 1 : 0)));
        }
        return ok(d);
    }

    private JSONObject messageList(User u, int type) {
        List<JSONObject> list = messages(u, type).map(m -> obj("msgId", m.getIntValue("msgId"), "title", m.getString("title"),
                "content", m.getString("content"), "createTime", msgTime(m), "linkUrl", abs(m.getString("linkUrl")),
                "linkType", m.getString("linkUrl").isEmpty() ? 0 : 1)).collect(Collectors.toList());
        list.forEach(m -> u.read.add(m.getIntValue("msgId")));
        return ok(obj("list", list));
    }

    private long msgTime(JSONObject m) {
        return start - m.getLongValue("minutesAgo") * 60000;
    }

    // ---- disciples

    private JSONObject slaveInfo(User u) {
        List<User> slaves = u == null ? new ArrayList<>() : users.values().stream().filter(s -> u.inviteCode.equals(s.masterCode))
                .collect(Collectors.toList());
        List<JSONObject> ticker = new ArrayList<>();
        for (int i = trans.size() - 1; i >= 0 && ticker.size() < 10; i--)
            if (trans.get(i).type == 12 && trans.get(i).createTime >= day(0))
                ticker.add(obj("mobile", mask(trans.get(i).user.phone, 3, 4), "money", trans.get(i).money));
        LocalDate today = LocalDate.now();
        return ok(obj("todaySlaveAwardMoney", u == null ? 0 : income(u, day(0), t -> t.type == 12),
                "todayNewSlaveCount", slaves.stream().filter(s -> s.registerTime >= day(0)).count(),
                "slaveTotalAwardMoney", u == null ? 0 : income(u, 0, t -> t.type == 12), "slaveCount", slaves.size(),
                "contributeLimit", seed.getIntValue("contributeLimit"),
                "todayAwardTraceSlaveTop10TotalVoList", ranking(day(0)),
                "weekAwardTraceSlaveTop10TotalVoList", ranking(millis(today.with(DayOfWeek.MONDAY))),
                "monthAwardTraceSlaveTop10TotalVoList", ranking(millis(today.withDayOfMonth(1))),
                "slaveAwardSettingVoList", seed.getJSONArray("awardSettings"), "todayNewAwardTraceList", ticker));
    }

    /** Top ten inviters by disciple contributions (type 12) since the given time. */
    private List<JSONObject> ranking(long since) {
        Map<User, Long> sums = new LinkedHashMap<>();
        trans.stream().filter(t -> t.type == 12 && t.createTime >= since).forEach(t -> sums.merge(t.user, t.money, Long::sum));
        return sums.entrySet().stream().sorted(Map.Entry.<User, Long>comparingByValue().reversed()).limit(10)
                .map(e -> obj("mobile", mask(e.getKey().phone, 3, 4), "summoney", e.getValue())).collect(Collectors.toList());
    }

    // ---- partner offers (JXW)

    private JSONObject offers(User u, String kind, String mineKey, String restKey) {
        List<JSONObject> mine = new ArrayList<>(), rest = new ArrayList<>();
        for (Object o : seed.getJSONArray(kind)) {
            JSONObject f = (JSONObject) o;
            Long joined = u == null ? null : u.joined.get(f.getIntValue("id"));
            JSONObject item = obj("id", f.getIntValue("id"), "ad_id", f.getIntValue("id"), "type", f.getIntValue("type"),
                    "title", f.getString("title"), "app_name", f.getString("app_name"), "slogan", f.getString("slogan"),
                    "icon", abs(f.getString("icon")), "image", abs(f.getString("icon")), "prize", f.getString("prize"),
                    "max_prize", f.getString("max_prize"), "start_time", start / 1000 - 86400,
                    "end_time", start / 1000 + f.getLongValue("days") * 86400, "status", joined == null ? 0 : 1);
            if (joined != null)
                mine.add(item.fluentPut("cdate", joined / 1000).fluentPut("uid", String.valueOf(u.id)));
            else
                rest.add(item);
        }
        return ok(obj(mineKey, mine, restKey, rest));
    }

    private JSONObject findOffer(String kind, int id) {
        return seed.getJSONArray(kind).stream().map(o -> (JSONObject) o).filter(f -> f.getIntValue("id") == id).findFirst().orElse(null);
    }

    private JSONObject joinOffer(User u, String kind, int id) {
        if (findOffer(kind, id) == null)
            return fail("error.jxw.not_found", "活动不存在或已结束");
        u.joined.putIfAbsent(id, now());
        return ok(base + "/jxw/offer?id=" + id + "&uid=" + u.id);
    }

    // ---- helpers

    private Task task(User u, String taskId, Predicate<Task> also) {
        return tasks.stream().filter(t -> t.user == u && t.taskId.equals(taskId) && !taskId.isEmpty() && also.test(t))
                .findFirst().orElse(null);
    }

    private boolean isOpen(Task t) {
        return "pending".equals(t.status) || "open".equals(t.status);
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? base + path : path == null ? "" : path;
    }

    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> p) {
        int from = Math.max(0, num(p, "pageNo") - 1) * pageSize(p);
        return all.subList(Math.min(from, all.size()), Math.min(from + pageSize(p), all.size()));
    }

    private static int pageSize(Map<String, String> p) {
        return num(p, "pageSize") > 0 ? num(p, "pageSize") : 20;
    }

    /** A masked text: the first head and last tail characters kept, the rest as '*'. */
    private static String mask(String s, int head, int tail) {
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++)
            b.append('*');
        return b.append(s.substring(s.length() - tail)).toString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /** Start of the day offset days from today, in ms. */
    private static long day(int offset) {
        return millis(LocalDate.now().plusDays(offset));
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JSONArray parseArray(String s) {
        try {
            return s == null || s.trim().isEmpty() ? new JSONArray() : JSON.parseArray(s);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static int num(Map<String, String> p, String key) {
        return toInt(p.get(key));
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject ok(Object data) {
        return obj("code", "success", "msg", "", "data", data);
    }

    static JSONObject fail(String code, String msg) {
        return obj("code", code, "msg", msg);
    }
}
