package net.pririnor.app.controller.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import net.pririnor.app.R;
import net.pririnor.app.controller.ActivityBase;
import net.pririnor.app.controller.fragment.DiscipleFragment;
import net.pririnor.app.controller.fragment.MainTabFragment;
import net.pririnor.app.controller.fragment.MineTabFragment;
import net.pririnor.app.controller.fragment.SaveFragment;
import net.pririnor.app.dao.MSession;
import net.pririnor.app.dao.cmd.UUApi;
import net.pririnor.app.dao.listener.EventBase;
import net.pririnor.app.utils.AppUtil;
import net.pririnor.app.utils.PushUtil;
import net.pririnor.app.widget.dialog.RedPacketDialog;
import net.pririnor.app.widget.dialog.UpdateVersionDialog;

/**
 * Home screen with four tabs: home, contact (web page), disciples and mine. Each tab fragment is
 * added to the container the first time it is shown and then switched by show/hide, so the
 * tabs refresh in onHiddenChanged.
 */
public class MainActivity extends ActivityBase implements MainTabFragment.OnFragmentInteractionListener {

    private static final String TAG_PREFIX = "tab";

    private final Fragment[] tabFragments = new Fragment[4];
    private TextView[] tabs;
    private int current = -1;
    /** The token the push alias was set for. */
    private String aliasToken;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void doInitArgs() {
    }

    @Override
    protected void doInitView() {
        tabs = new TextView[]{$(R.id.tabHome), $(R.id.tabSave), $(R.id.tabDisciple), $(R.id.tabMine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        // After a re-creation the fragment manager has restored the tabs it had; reuse them.
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < tabFragments.length; i++) {
            tabFragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
        }
        showTab(0);
    }

    @Override
    protected void doLoadData() {
        UUApi.getAppConfig((status, config) -> {
            if ("success".equals(status)) {
                MSession.userProtocol = config.userProtocol;
                MSession.qq = config.qq;
                MSession.companyPhone = config.companyPhone;
                MSession.save();
            }
        });
        // The server answers a download URL only when it has a newer version than this one.
        UUApi.checkVersion(AppUtil.getVersion(), (status, vm) -> {
            if ("success".equals(status) && !TextUtils.isEmpty(vm.ver.downUrl) && !isFinishing()) {
                new UpdateVersionDialog(this, vm.ver).show();
            }
        });
    }

    /**
     * Sets the push alias once for each signed-in user: at start, or on coming back after a
     * sign-in during the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(MSession.token) && !MSession.token.equals(aliasToken)) {
            aliasToken = MSession.token;
            PushUtil.setAlias(this);
        }
    }

    /**
     * Shows the disciples tab. The home banner calls this for "apprentice" links.
     */
    public void showDiscipleTab() {
        showTab(2);
    }

    /**
     * Shows tab index (0 home, 1 contact, 2 disciples, 3 mine) and hides the others. A tab's
     * fragment is created and added on its first show.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i != index && tabFragments[i] != null && !tabFragments[i].isHidden()) {
                ft.hide(tabFragments[i]);
            }
        }
        if (tabFragments[index] == null) {
            tabFragments[index] = createTab(index);
            ft.add(R.id.container, tabFragments[index], TAG_PREFIX + index);
        } else {
            ft.show(tabFragments[index]);
        }
        ft.commit();
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return MainTabFragment.newInstance("", "首页");
            case 1:
                return SaveFragment.newInstance("联系我们");
            case 2:
                return DiscipleFragment.newInstance("收徒");
            default:
                return new MineTabFragment();
        }
    }

    @Override
    public void onFragmentInteraction(String uri) {
    }

    /**
     * After a login that has the new-user award open, shows the red packet with the amount from
     * the server (in fen).
     */
    @Subscribe
    public void onEventBase(EventBase event) {
        if (event.code == EventBase.RED_PACKET) {
            UUApi.getRegisterAwardAmount((status, vm) -> {
                if ("success".equals(status) && !isFinishing()) {
                    new RedPacketDialog(this, vm.extra).show();
                }
            });
        }
    }
}
