/*
 * Shows a paged, pull-to-refresh list of dreams, with a type filter and a button whose icon and
 * target depend on a status value read from shared preferences. The fragment is the view for
 * MyPresenter. Each load first sets currentPage, refresh and dreamType and then calls
 * getDreamList(this), so the presenter can read them back through getPage, getPageSize and
 * getTType. The refresh flag decides whether handleSuccess replaces the list or appends to it, and
 * handleFailed rolls back the page number after a failed append. The type list is fetched once in
 * onCreateView, and the filter button stays disabled until it arrives.
 */
package com.meldelin.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelin.R;
import com.meldelin.application.MeldelinApplication;
import com.meldelin.bean.DreamType;
import com.meldelin.bean.OtherDream;
import com.meldelin.presenter.DreamListAdapter;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.presenter.TypeSelectAdapter;
import com.meldelin.ui.IGetDreamListView;
import com.meldelin.ui.activity.MyDreamActivity;
import com.meldelin.ui.activity.ShowMyDreamActivity;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.ScreenUtils;
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

public class DreamFragment extends Fragment implements IGetDreamListView {
    private View                mainView;
    private Handler             mHandler;
    private ProgressBar         progressBar;
    private TextView            createBid;
    private TextView            selectType;
    private PullToRefreshListView dreamList;

    private Drawable            drawableCreate;
    private Drawable            drawable;

    /**
     * One-based page number: set to 1 by every replacing load and raised by one on each pull-up.
     */
    private int                 currentPage;
    private int                 pageSize;
    private List<OtherDream>    datas;
    /**
     * Index into types, used as-is as the filter value; 0 is the entry inserted at the head of the
     * list and is the initial filter.
     */
    private int                 dreamType;
    private MyPresenter         myPresenter;
    private DreamListAdapter    adapter;
    /**
     * True means the next result replaces the list; false means it is appended. Set before each
     * getDreamList call and read in handleSuccess and handleFailed.
     */
    private boolean             refresh = false;
    /**
     * Cached copy of the "status" preference; the values 1 and 3 choose the white pen icon and the
     * management screen.
     */
    private int                 status;
    private TypeSelectAdapter   selectAdapter;
    private List<String>        types = new ArrayList<>();
    private int                 popWindowWidth;
    private int                 popWindowHeight;
    private DialogLoading       dialogLoading;
    private boolean             hidden;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = LayoutInflater.from(getActivity()).inflate(R.layout.the_others_body_dream_layout, null);
        mHandler = new Handler();
        popWindowWidth     = DensityUtils.dp2px(getActivity(), 150);
        popWindowHeight    = DensityUtils.dp2px(getActivity(), 150);
        // initData must run first, because initEvent hands its adapter to the list, and the button
        // code later uses its drawables.
        initData();
        initView();
        initEvent();
        currentPage     = 1;
        pageSize        = 20;
        dreamType       = 0;
        // Disabled until the type request succeeds, so showPopWindow never binds a null
        // selectAdapter; after a failed request it stays disabled.
        selectType.setEnabled(false);
        //获取Type列表
        StringRequest typeString = new StringRequest("https://app.sample-host.example/dream/gettypes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This local DreamType shadows the dreamType field only inside this callback; the
                // field still holds the selected index.
                DreamType dreamType = JSON.parseObject(response, DreamType.class);
                types = dreamType.getData();
                // The inserted head entry makes list position 0 the initial, unfiltered choice,
                // matching the starting dreamType of 0.
                types.add(0, "全部");
                // The adapter is created and the button enabled through the Handler built in
                // onCreateView, so both happen on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        selectAdapter = new TypeSelectAdapter(types, getActivity());
                        selectType.setEnabled(true);
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //加载失败时类型筛选保持不可用
            }
        });
        // The request runs asynchronously, so the view is returned before any types have arrived.
        MeldelinApplication.getVolleyQueue().add(typeString);
        return mainView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        DebugLog.i("Fragment 隐藏改变");
        // Becoming visible triggers a first-page reload that replaces the current list.
        if (hidden == false){
            //刷新状态 有没有招标
            currentPage    = 1;
            refresh = true;
            // Status is read again on each show, so the button icon follows the current preference
            // value.
            status = (Integer) SPUtils.get(getActivity(), "status", -1);
            if (status == 1 || status == 3){
                createBid.setCompoundDrawables(drawable, null, null, null);
            }else {
                createBid.setCompoundDrawables(drawableCreate, null, null, null);
            }
            myPresenter.getDreamList(this);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        DebugLog.i("Fragment 开始");
        super.onStart();
    }

    @Override
    public void onResume() {
        DebugLog.i("Fragment 恢复");
        // Same icon check as in onHiddenChanged, but resuming does not reload the list.
        status = (Integer) SPUtils.get(getActivity(), "status", -1);
        if (status == 1 || status == 3){
            createBid.setCompoundDrawables(drawable, null, null, null);
        }else {
            createBid.setCompoundDrawables(drawableCreate, null, null, null);
        }
        super.onResume();
    }

    private void initData(){
        // Picks the preference file before the first SPUtils.get call.
        SPUtils.setFileName("sp_user");
        status = (Integer) SPUtils.get(getActivity(), "status", -1);
        myPresenter = new MyPresenter(getActivity());
        datas = new ArrayList<>();
        adapter = new DreamListAdapter(getActivity(), R.layout.dream_list_item_layout, datas);
        DebugLog.i("招标状态：" + status);
        //设置图片
        drawable = getResources().getDrawable(R.drawable.icon_white_pen_selector);
        // setCompoundDrawables draws each drawable within its existing bounds, so without these
        // bounds the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        drawableCreate = getResources().getDrawable(R.drawable.pen_btn_selector);
        drawableCreate.setBounds(0, 0, drawableCreate.getMinimumWidth(), drawableCreate.getMinimumHeight());
    }

    private void initView(){
        progressBar = (ProgressBar) mainView.findViewById(R.id.the_others_body_dream_progress);
        createBid   = (TextView) mainView.findViewById(R.id.the_others_body_dream_bids);
        selectType  = (TextView) mainView.findViewById(R.id.the_others_body_dream_select);
        dreamList   = (PullToRefreshListView) mainView.findViewById(R.id.the_others_body_dream_list);
        // BOTH allows pull-down to reload and pull-up to fetch the next page; handleSuccess
        // narrows this at the end of the data.
        dreamList.setMode(PullToRefreshBase.Mode.BOTH);
        dreamList.setClickable(false);
        dreamList.setLongClickable(false);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view_layout, null);
        dreamList.setEmptyView(emptyView);

    }

    private void initEvent(){
        createBid.setOnClickListener(onClickListener);
        selectType.setOnClickListener(onClickListener);
        dreamList.setAdapter(adapter);
        dreamList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 and restores BOTH, in case an empty first page or
                // the last page had limited the modes.
                currentPage = 1;
                refresh     = true;
                dreamList.setMode(PullToRefreshBase.Mode.BOTH);
                myPresenter.getDreamList(DreamFragment.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request. For example, if page 3 fails,
                // handleFailed sets it back to 2, so the next pull-up asks for page 3 again.
                currentPage++;
                refresh = false;
                myPresenter.getDreamList(DreamFragment.this);
            }
        });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.the_others_body_dream_select:
                    showPopWindow();
                    break;
                case R.id.the_others_body_dream_bids:
                    // Status 1 or 3 opens the management screen with the stored dreamId, or 0 if
                    // none is stored; any other value, including the default -1, opens the
                    // creation screen.
                    if (status == 1 || status == 3){
                        //进入我的招标 管理界面
                        Intent show = new Intent(getActivity(), ShowMyDreamActivity.class);
                        show.putExtra("dreamId",(int) SPUtils.get(getActivity(), "dreamId", 0));
                        startActivity(show);
                    }else {
                        //进入创建界面
                        Intent toCreate = new Intent(getActivity(), MyDreamActivity.class);
                        startActivity(toCreate);
                    }
                    break;
            }
        }
    };

    private void showPopWindow(){
        // A new popup is built on each click: 150dp wide, with height wrapping the type list.
        final PopupWindow popupWindow = new PopupWindow(popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.type_select_dialog, null);
        popupWindow.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.type_select_dialog_list);
        listView.setAdapter(selectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A filter choice reloads from page 1 and marks the chosen row in the shared
                // selectAdapter, so the mark persists the next time the popup opens.
                dreamType = position;
                refresh     = true;
                currentPage = 1;
                myPresenter.getDreamList(DreamFragment.this);
                selectAdapter.setSelectPosition(position);
                dreamList.setMode(PullToRefreshBase.Mode.BOTH);
                popupWindow.dismiss();
            }
        });
        // Focusable, outside-touchable and a non-null background together let a tap outside the
        // popup or the back key dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Pinned to the window's top-right corner: 6dp in from the right edge, and 44dp plus the
        // status bar height down from the top.
        popupWindow.showAtLocation(selectType, Gravity.TOP | Gravity.RIGHT,
                 DensityUtils.dp2px(getActivity(), 6), DensityUtils.dp2px(getActivity(), 44) + ScreenUtils.getStatusHeight(getActivity()));
        final Window window = getActivity().getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Dims the whole activity window to half opacity while the popup is open; the dismiss
        // listener sets it back to 1.0 on the same LayoutParams.
        lp.alpha = 0.5f;
        window.setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

    }

    @Override
    public int getPage() {
        return currentPage;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getTType() {
        return dreamType;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleSuccess(List<OtherDream> objects) {
        // Ends the pull animation for every result, whether it replaces or appends.
        dreamList.onRefreshComplete();
        DebugLog.i("当前页号： " + currentPage);
        if (refresh){
            // An empty first page turns off both pull gestures, leaving just the empty view; the
            // list is still replaced, which clears any old rows.
            if (objects.size() == 0){
                dreamList.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            adapter.replaceAll(objects);
        }else {
            adapter.addAll(objects);
            // A page shorter than pageSize is the last one.
            if (objects.size() < pageSize) {
                dreamList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                T.showShort(getActivity(), "已经到最后啦");
            }
        }
    }

    @Override
    public void handleFailed(int errorCode) {
        // Stops the pull animation. A failed replacing load keeps page 1, so only a failed append
        // changes the page.
        dreamList.onRefreshComplete();
        // A failed load-more asks for the same page again on the next pull-up.
        if (!refresh) {
            currentPage--;
        }
    }
}
