package net.pririnor.app;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.web.WebBaseActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The in-app web page opened from a home banner: the page's title, links kept inside, back
 * through the history, the error view and its retry. Robolectric's WebView loads nothing, so the test
 * plays the engine's part through the clients the screen set on it (its page title is its address).
 */
public class WebTest extends AppTestBase {

    @Test
    public void showsTitleGoesBackThroughHistoryAndRetriesAfterAnError() {
        signIn("13800000051");
        MainActivity main = home();
        RecyclerView banners = (RecyclerView) ((ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        until(() -> banners.findViewHolderForAdapterPosition(0) != null);
        tap(banners.findViewHolderForAdapterPosition(0).itemView);
        WebBaseActivity web = open(main, WebBaseActivity.class);
        WebView page = web.findViewById(R.id.wb);
        WebViewClient engine = shadowOf(page).getWebViewClient();
        TextView title = web.findViewById(R.id.tvTitle);
        View close = web.findViewById(R.id.ivclose), error = web.findViewById(R.id.llWebError);
        String guide = web.getIntent().getStringExtra("url");
        assertTrue(guide, guide.endsWith("/page/guide"));
        assertEquals(guide, shadowOf(page).getLastLoadedUrl());

        loaded(page, guide);
        assertEquals(guide, title.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        String link = guide.replace("guide", "userProtocol");
        assertTrue(engine.shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        loaded(page, link);
        assertEquals(link, title.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());

        tap(web.findViewById(R.id.ivBack));
        engine.onPageFinished(page, guide);
        assertEquals(guide, title.getText().toString());
        assertEquals(View.GONE, close.getVisibility());
        assertFalse(web.isFinishing());

        engine.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", link);
        assertEquals(View.VISIBLE, error.getVisibility());
        tap(error);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(guide, shadowOf(page).getLastLoadedUrl());

        assertFalse("the volume keys keep their own use", web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        tap(web.findViewById(R.id.ivBack));
        assertTrue(web.isFinishing());
    }

    /** What the engine does when a page has arrived: history entry, progress done, page finished. */
    private static void loaded(WebView page, String url) {
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }
}
