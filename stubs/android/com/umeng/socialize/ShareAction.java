// Stand-in for Umeng's ShareAction (com.umeng.socialize). The host apps (WeChat, QQ) are not
// available, so share() hands the link, its title, description and text to Android's ACTION_SEND
// chooser, started from the activity, and reports to the listener on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/** Builds and sends one share. */
public class ShareAction {

    private final Activity activity;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts the ACTION_SEND chooser (text/plain; EXTRA_SUBJECT the title, EXTRA_TEXT the text,
     * description and link, one per line). The listener then gets onStart and onResult, or onError
     * if the chooser could not be started, posted to the main thread.
     */
    public void share() {
        Handler main = new Handler(Looper.getMainLooper());
        SHARE_MEDIA target = platform;
        UMShareListener listener = callback;
        if (listener != null) main.post(() -> listener.onStart(target));
        try {
            StringBuilder body = new StringBuilder();
            String title = web != null ? web.getTitle() : null;
            for (String part : new String[]{text, web != null ? web.getDescription() : null,
                    web != null ? web.getUrl() : null}) {
                if (!TextUtils.isEmpty(part)) {
                    if (body.length() > 0) body.append('\n');
                    body.append(part);
                }
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TEXT, body.toString());
            String chooserTitle = "分享到" + (target != null ? target.getLabel() : "");
            activity.startActivity(Intent.createChooser(send, chooserTitle));
            if (listener != null) main.post(() -> listener.onResult(target));
        } catch (RuntimeException e) {
            if (listener != null) main.post(() -> listener.onError(target, e));
        }
    }
}
