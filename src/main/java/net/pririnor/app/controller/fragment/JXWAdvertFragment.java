/*
 * Lists adverts of one of two kinds, picked by the "type" argument, in a RecyclerView with
 * pull-to-refresh. getData starts JXWApi.games or JXWApi.adverts, whose callbacks refill mList and
 * reattach the adapter that was built over it. It runs once in onActivityCreated, on each pull and
 * from refresh(); without a network it only ends the refresh. A row tap checks login, requests
 * that advert's detail, then opens the returned URL in a web page or shows the error message.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.List;

import net.pririnor.app.MNavigation;
import net.pririnor.app.R;
import net.pririnor.app.controller.adapter.JXWAdvertAdapter;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.dao.cmd.JXWApi;
import net.pririnor.app.models.JXWAdvert;
import net.pririnor.app.utils.BusProviderUtil;
import net.pririnor.app.utils.HintUtil;
import net.pririnor.app.utils.LoginUtil;
import net.pririnor.app.utils.NetworkUtil;

public class JXWAdvertFragment extends Fragment implements JXWAdvertAdapter.OnItemClickListener {
    /**
     * These values match the "type" argument; any other value makes getData load nothing.
     */
    public static final int TYPE_JXW_GAME = 1;
    public static final int TYPE_JXW_XS = 2;
    private static final String TAG = "TAG";
    private int advertType;
    private RecyclerView recyclerView;
    private JXWAdvertAdapter mJXWAdvertAdapter;
    private SpringView springView;
    private LoginUtil mLoginUtil;

    /**
     * Passed to the adapter's constructor; callbacks refill this same list in place and then set
     * the adapter again to redraw.
     */
    private List<JXWAdvert> mList = new ArrayList<>();

    public static JXWAdvertFragment newInstance(int advertType) {
        JXWAdvertFragment fragment = new JXWAdvertFragment();
        Bundle args = new Bundle();
        args.putInt("type", advertType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, advertType stays 0, which matches neither type constant.
        if (getArguments() != null) {
            advertType = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advert, null);
        recyclerView = view.findViewById(R.id.recyclerview);
        springView = view.findViewById(R.id.springview);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BusProviderUtil.getInstance().register(this);
        mLoginUtil = new LoginUtil(getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // Casts the host to MainActivity, so this fragment must live in a MainActivity or this
        // line throws ClassCastException.
        mJXWAdvertAdapter = new JXWAdvertAdapter((MainActivity) getActivity(), advertType, mList);
        mJXWAdvertAdapter.setOnItemClickListener(this);
        //下拉刷新
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new AliHeader(getActivity(), true));
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadmore() {

            }
        });

        // Starts the first load right after the views are set up.
        getData();
    }

    private void getData() {
        if (NetworkUtil.isConnected()) {
            if (advertType == TYPE_JXW_XS) {
                adverts();
            } else if (advertType == TYPE_JXW_GAME) {
                games();
            }
            // Ends the pull-down as soon as the request has started, not when its reply arrives.
            springView.onFinishFreshAndLoad();
        } else {
            springView.onFinishFreshAndLoad();
        }

    }

    private void games() {
        JXWApi.games((s, model) -> {
            // On success, the user's own adverts come first, followed by the others. On any other
            // status the list is emptied, so the screen shows no rows.
            if (s.equals("success")) {
                mList.clear();
                mList.addAll(model.myAdverts);
                mList.addAll(model.adverts);
            } else {
                mList.clear();
            }
            recyclerView.setAdapter(mJXWAdvertAdapter);
        });
    }

    private void adverts() {
        JXWApi.adverts((s, model) -> {
            if (s.equals("success")) {
                mList.clear();
                mList.addAll(model.myAdverts);
                mList.addAll(model.adverts);
            } else {
                mList.clear();
            }
            recyclerView.setAdapter(mJXWAdvertAdapter);
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void itemClick(int position) {
        // The row is read from mList only after login is confirmed. Games send max_prize and the
        // other kind sends prize, along with advertType and the advert's own type.
        mLoginUtil.checkLogin(isLogin -> {
                    if (isLogin) {
                        JXWAdvert jxwAdvert = mList.get(position);
                        String prize = advertType == TYPE_JXW_GAME ? jxwAdvert.max_prize : jxwAdvert.prize;
                        HintUtil.showLoading(getActivity());
                        JXWApi.advertsdetail(jxwAdvert.ad_id, jxwAdvert.image, jxwAdvert.app_name, jxwAdvert.title, jxwAdvert.start_time, jxwAdvert.end_time, prize, advertType, jxwAdvert.type, (status, model) -> {
                            HintUtil.hideLoading();
                            if (status.equals("success")) {
                                MNavigation.GoToWeb(getActivity(), model.jxw_url);
                            } else {
                                HintUtil.showErrorHint(getActivity(), model.msg);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Lets other code reload the list the same way a pull does.
     */
    public void refresh() {
        getData();

    }
}
