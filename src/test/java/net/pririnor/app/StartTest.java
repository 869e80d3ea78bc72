/*
 * Denies the five permissions so WelcomeActivity has to request them, then grants them and
 * delivers the permission result by hand. The test then waits for the welcome screen to finish and
 * checks the home screen's banners, tabs and update dialog.
 */
package net.pririnor.app;

import android.Manifest;
import android.support.v7.widget.RecyclerView;

import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.controller.home.WelcomeActivity;
import net.pririnor.app.widget.dialog.UpdateVersionDialog;
import net.pririnor.app.widget.tab.CuTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

/**
 * The launcher activity asks a new user for its permissions and, once they are granted, hands over
 * to the home tab, which shows what the server sent, and offers the newer version the server has.
 */
public class StartTest extends AppTestBase {

    @Test
    public void welcomeHandsOverToHome() {
        // The welcome screen requests these permissions only while they are denied, and its
        // request must name all five.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        until(() -> shadowOf(welcome).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(5, asked.requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int[5] is all zeros, which is PackageManager.PERMISSION_GRANTED, so the result
        // reports each permission as granted.
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[5]);

        until(welcome::isFinishing);
        MainActivity main = open(welcome, MainActivity.class);
        // The banner list is the first child of bannerlayout, and its adapter is null or empty
        // until the server's banners arrive.
        RecyclerView banners = (RecyclerView) ((android.view.ViewGroup) main.findViewById(R.id.bannerlayout)).getChildAt(0);
        until(() -> banners.getAdapter() != null && banners.getAdapter().getItemCount() > 0);
        CuTabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        until(() -> getLatestDialog() instanceof UpdateVersionDialog && getLatestDialog().isShowing());
        assertTrue(text(getLatestDialog(), R.id.tvContent).contains("新增高额任务专区"));
        // Prints the counts to the test output.
        System.out.println("home: " + banners.getAdapter().getItemCount() + " banners, " + tabs.getTabCount() + " task tabs");
    }
}
