package net.pririnor.app;

import android.support.v7.widget.RecyclerView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.WelcomeActivity;
import net.pririnor.app.widget.tab.CuTabLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the launcher activity hands over to the home tab, which shows what the server sent. */
public class StartTest extends AppTestBase {

    @Test
    public void welcomeHandsOverToHome() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        until(welcome::isFinishing);
        MainActivity main = open(welcome, MainActivity.class);
        RecyclerView banners = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
        CuTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        System.out.println("home: " + banners.getAdapter().getItemCount() + " banners, " + tabs.getTabCount() + " task tabs");
    }
}
