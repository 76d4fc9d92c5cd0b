/*
 * Shows a coach's student reviews in a paged pull-to-refresh list. The coach id comes from the
 * launching intent, and MyPresenter reads it, the page number and the page size of 20 through
 * getCid, getPage and getPageSize. The refresh flag records whether the pending request came from
 * a pull-down, which replaces the list and resets to page 1, or a pull-up, which appends the next
 * page. handleReviewSuccess and handleReviewFailed use that flag to merge the results or restore
 * the page, and they switch the list mode to stop pulling when no more data is expected.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meldelin.R;
import com.meldelin.bean.Reviews;
import com.meldelin.bean.ReviewsResult;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.presenter.StudentCommentAdapter;
import com.meldelin.ui.ICoachReviewsView;
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生评论列表界面
 */
public class StudentCommentListActivity extends Activity implements ICoachReviewsView{
    // 返回
    private TextView back;
    // 评论列表
    private PullToRefreshListView commentList;
    // 评论列表适配器
    private StudentCommentAdapter commentAdapter;

    /**
     * Built with this activity as its view; it reads the paging getters when a request starts.
     */
    private MyPresenter myPresenter;
    // 教练所有评论记录
    private List<Reviews> reviews;
    // 教练id
    private int coachId;
    // 当前页数
    private int currentPage;
    // 每页显示项数
    private int pageSize;
    // 是否刷新
    private boolean refresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_comment_layout);

        myPresenter = new MyPresenter(this);
        reviews = new ArrayList<>();

        initView();
        initEvent();

        // Set before the first request below, because getPage and getPageSize are read when it
        // runs.
        currentPage = 1;
        pageSize = 20;
        // 获取参数coachId
        Intent intent = getIntent();
        if (intent != null){
            // Stays 0 when the intent has no "coachId" extra.
            coachId = intent.getIntExtra("coachId",0);
        }
        // 获取教练所有评论记录
        myPresenter.getCoachReviews(this);

        commentAdapter = new StudentCommentAdapter(this, R.layout.student_comment_list_item, reviews);
        commentList.setAdapter(commentAdapter);
        // BOTH allows pull-down to reload and pull-up to load more.
        commentList.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置空view
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view_layout, null);
        // Shown by the list whenever the adapter holds no reviews.
        commentList.setEmptyView(emptyView);
    }


    private void initView(){
        // 返回
        back = (TextView)findViewById(R.id.student_comment_back);

        // 评论列表
        commentList = (PullToRefreshListView)findViewById(R.id.student_comment_list);
    }

    private void initEvent(){
        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 刷新列表数据
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page resets to 1 and both directions are allowed again, undoing a
                // PULL_FROM_START set after a last page.
                refresh = true;
                currentPage = 1;
                commentList.setMode(PullToRefreshBase.Mode.BOTH);
                // 联网获取教练评价数据
                myPresenter.getCoachReviews(StudentCommentListActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh = false;
                // Incremented before the request because getPage() reads it. A failed load rolls
                // it back.
                currentPage ++ ;
                // 联网获取教练评价数据
                myPresenter.getCoachReviews(StudentCommentListActivity.this);
            }
        });
    }

    @Override
    public int getCid() {
        return coachId;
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
    public void showLoading() {
        // Shows the pull-to-refresh indicator while a request is running.
        commentList.setRefreshing();
    }

    @Override
    public void hideLoading() {
        commentList.onRefreshComplete();
    }

    @Override
    public void handleReviewSuccess(Object obj) {
        // The indicator stops before the results are merged, whichever branch follows.
        commentList.onRefreshComplete();
        if (obj instanceof ReviewsResult){
            ReviewsResult reviewsResult = (ReviewsResult) obj;
            if (refresh){
                // A reload swaps out everything shown for page 1's data.
                commentAdapter.replaceAll(reviewsResult.getData());
                // 数据为空 禁止下拉刷新和上拉加载
                if (reviewsResult.getData() != null && reviewsResult.getData().size() == 0){
                    // With no reviews, both pull directions are turned off and only the empty view
                    // stays on screen.
                    commentList.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }else {
                // With pageSize 20, a page of 20 reviews keeps pull-up available, while a page of
                // 7 ends paging.
                commentAdapter.addAll(reviewsResult.getData());
                // A page shorter than pageSize is the last one: pull-up is turned off and the
                // end-of-list toast shows. Only a pull-down turns it back on.
                if (reviewsResult.getData().size() < pageSize) {
                    commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    T.showShort(this, "已经到最后啦");
                }
            }
        }
    }

    /**
     * A failed pull-down leaves the page at 1 and the current list unchanged.
     */
    @Override
    public void handleReviewFailed(int errorCode) {
        // A failed load-more asks for the same page again on the next pull-up.
        if (!refresh) {
            // For example, if page 3 fails, the page goes back to 2, and the next pull-up asks for
            // 3 again.
            currentPage --;
        }
    }
}
