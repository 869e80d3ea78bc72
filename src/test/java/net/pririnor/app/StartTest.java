package net.pririnor.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.WelcomeActivity;
import net.pririnor.app.widget.tab.CuTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher activity hands over to the home tab, which shows what the server sent. */
public class StartTest extends AppTestBase {

    @Test
    public void welcomeHandsOverToHome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        until(welcome::isFinishing);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView banners = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
        CuTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        System.out.println("home: " + banners.getAdapter().getItemCount() + " banners, " + tabs.getTabCount() + " task tabs");
    }
}
