/*
 * Starts the app's screens from a calling activity. Each method builds an explicit Intent for one
 * target, puts in the extras that screen needs and calls startActivity on the caller, without
 * asking for a result or setting flags. The extra names are a contract with the targets: renaming
 * one here without changing the target's read leaves that value missing there. GoTaskDetail hands
 * off to GoTaskDownDetail, so both task kinds share one path.
 */
package net.pririnor.app;

import android.app.Activity;
import android.content.Intent;

import net.pririnor.app.controller.home.AboutActivity;
import net.pririnor.app.controller.home.AccountActivity;
import net.pririnor.app.controller.home.AuditListActivity;
import net.pririnor.app.controller.home.DisRuleActivity;
import net.pririnor.app.controller.home.FeedbackActivity;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.MessageDetailActivity;
import net.pririnor.app.controller.home.MessageListActivity;
import net.pririnor.app.controller.home.PPActivity;
import net.pririnor.app.controller.home.PaymentActivity;
import net.pririnor.app.controller.home.PaymentDetailActivity;
import net.pririnor.app.controller.home.PaymentRetActivity;
import net.pririnor.app.controller.home.RAPActivity;
import net.pririnor.app.controller.home.TaskDownDetailActivity;
import net.pririnor.app.controller.web.WebBaseActivity;
import net.pririnor.app.models.AdvertModel;
import net.pririnor.app.models.PPModel;

/**
 * Opens the app's screens. The extras are the keys each target reads in doInitArgs.
 */
public final class MNavigation {

    /**
     * Only static methods are offered, and the private constructor stops instances from being
     * made.
     */
    private MNavigation() {
    }

    public static void GoHome(Activity activity) {
        // No extras are passed; MainActivity's doInitView shows tab 0, so a newly created home
        // screen opens on the home tab.
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    /**
     * Opens the in-app browser on url.
     */
    public static void GoToWeb(Activity activity, String url) {
        Intent intent = new Intent(activity, WebBaseActivity.class);
        // No check is made here, so an empty or null url reaches the browser screen as it is.
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void GoToMessageList(Activity activity) {
        activity.startActivity(new Intent(activity, MessageListActivity.class));
    }

    /**
     * type 1 lists system messages, 2 personal ones.
     */
    public static void GoToMessageDetail(Activity activity, String title, int type) {
        Intent intent = new Intent(activity, MessageDetailActivity.class);
        intent.putExtra("title", title);
        // type goes in as an int, so the receiver must read it with getIntExtra; reading it as a
        // String gives null.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void GoAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public static void GoFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public static void GoAuditList(Activity activity) {
        activity.startActivity(new Intent(activity, AuditListActivity.class));
    }

    public static void GoAccount(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    /**
     * Income and expense details.
     */
    public static void GoReceiptsAndPay(Activity activity) {
        activity.startActivity(new Intent(activity, RAPActivity.class));
    }

    public static void GoPayment(Activity activity) {
        activity.startActivity(new Intent(activity, PaymentActivity.class));
    }

    /**
     * hasCashMoney is the withdrawn total, already formatted in yuan.
     */
    public static void GoPaymentProgress(Activity activity, String hasCashMoney) {
        Intent intent = new Intent(activity, PPActivity.class);
        // The amount is passed as the display string and not parsed again, so the progress screen
        // shows the caller's text.
        intent.putExtra("hasCashMoney", hasCashMoney);
        activity.startActivity(intent);
    }

    public static void GoPaymentDetail(Activity activity, String cashId) {
        Intent intent = new Intent(activity, PaymentDetailActivity.class);
        intent.putExtra("cashId", cashId);
        activity.startActivity(intent);
    }

    /**
     * type 1 shows the success page, 0 the failure page with model.msg.
     */
    public static void GoPaymentRet(Activity activity, PPModel model, int type) {
        Intent intent = new Intent(activity, PaymentRetActivity.class);
        // This putExtra overload only takes a Serializable or Parcelable model, and the target
        // receives its own copy, so changes made there never reach the caller's object.
        intent.putExtra("ppModel", model);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Disciple reward rules.
     */
    public static void GoRule(Activity activity) {
        activity.startActivity(new Intent(activity, DisRuleActivity.class));
    }

    /**
     * Plain tasks (advertType 1) open the same detail screen as download tasks, which handles
     * both modes.
     */
    public static void GoTaskDetail(Activity activity, AdvertModel model) {
        // Forwards unchanged, so a plain task and a download task with the same model open the
        // same screen.
        GoTaskDownDetail(activity, model);
    }

    /**
     * The detail screen reads apk.id and apk.taskId from the "advert" extra.
     */
    public static void GoTaskDownDetail(Activity activity, AdvertModel model) {
        Intent intent = new Intent(activity, TaskDownDetailActivity.class);
        // The whole AdvertModel goes under "advert", which the target reads in doInitArgs.
        intent.putExtra("advert", model);
        activity.startActivity(intent);
    }
}
