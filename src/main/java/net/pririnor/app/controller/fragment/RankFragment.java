/*
 * Shows a vertical list of top-ten award totals that is handed in when the fragment is created.
 * newInstance stores the list in the argument Bundle under "list", doInitArgs reads it back into
 * the field, and doInitView hands that same list object to a RankAdapter.
 */
package net.pririnor.app.controller.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import net.pririnor.app.R;
import net.pririnor.app.controller.FragmentBase;
import net.pririnor.app.controller.adapter.RankAdapter;
import net.pririnor.app.controller.home.MainActivity;
import net.pririnor.app.utils.StatusBarUtil;
import net.pririnor.app.viewModels.DisViewModel;

/**
 * Use the {@link RankFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RankFragment extends FragmentBase {
    private RecyclerView recyclerView;

    private OnFragmentInteractionListener mListener;

    /**
     * Starts empty so the adapter still gets a list when the fragment has no arguments; doInitArgs
     * replaces it only when arguments exist.
     */
    private ArrayList<DisViewModel.AwardTraceSlaveTop10Total> list = new ArrayList<>();

    private RankAdapter mRankAdapter;

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public static RankFragment newInstance(ArrayList<DisViewModel.AwardTraceSlaveTop10Total> param1) {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        // Stored as a Serializable, so the elements must be serializable whenever the arguments
        // are saved and restored.
        args.putSerializable("list", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 获取 Activity 传递过来的参数
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void doInitArgs() {
        Bundle args = getArguments();
        if (args != null) {
            // Unchecked cast back to the element type that newInstance put in; the key must match
            // the one used there.
            list = (ArrayList<DisViewModel.AwardTraceSlaveTop10Total>)args.getSerializable("list");
        }
    }

    @Override
    protected void immersionInit() {
        super.immersionInit();
        StatusBarUtil.initStatusBar(this, null, true);
    }

    @Override
    protected void doInitView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));

        // The host activity has to be a MainActivity, or this cast throws.
        mRankAdapter = new RankAdapter((MainActivity)getActivity(), list);
        recyclerView.setAdapter(mRankAdapter);
    }


    /**
     * 设置根布局资源 id
     *
     * @return 布局layout
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rank;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }

    @Override
    protected void doLoadData() {

    }
}
