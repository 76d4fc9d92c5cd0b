/*
 * Shows the user's own dream detail, reloaded from the server on every resume, and lets the user
 * edit it or request a refund. onCreate reads dreamId from the launching intent and uid from the
 * "sp_user" preferences, and MyPresenter, given this activity as its view, reads them back through
 * getUid, getDreamId, getDid and getReason. handleSuccess fills the views from a UserBodyInfo and
 * keeps it for the edit screen and the big-image viewer, along with the remaining cash shown in
 * the refund dialogs. After a successful refund, status -1 is written to preferences and the
 * screen closes once the result dialog is dismissed.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.UserBodyInfo;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IGetDreamDetailView;
import com.meldelin.ui.IUserRefundView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.ui.dialog.DialogRefund;
import com.meldelin.ui.dialog.DialogResult;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 显示自己梦想的界面
 */
public class ShowMyDreamActivity extends Activity implements IGetDreamDetailView,IUserRefundView {
    // 放置详情布局的RelativeLayout
    private RelativeLayout layoutContent;
    // 放置进度条的progressBar
    private ProgressBar progressBar;
    // 修改信息按钮
    private Button editInfo;
    // 退款按钮
    private Button refund;
    // 页面关闭
    private TextView back;
    // 梦想类型
    private TextView dreamTypeView;
    // 梦想目标
    private TextView dreamTargetView;
    // 梦想状态
    private ImageView statusView;
    // 预算
    private TextView budgetView;
    // 教练要求
    private TextView coachReqView;
    // 上课地点要求
    private TextView teachSiteView;
    // 其他要求
    private TextView otherReqView;
    // 体态图片
    private LinearLayout bodyStatusPic;
    // 身高
    private TextView heightView;
    // 体重
    private TextView weightView;
    // 投标数
    private TextView bidNumView;
    // 阅读数
    private TextView readNumView;
    // 梦想时间
    private TextView dateView;

    /**
     * Built with this activity as its view; the detail and refund requests are started through it.
     */
    private MyPresenter myPresenter;
    /**
     * Null until the first successful detail load, and replaced on each later one.
     */
    private UserBodyInfo userBodyInfo;
    /**
     * Stays 0 when the intent has no "dreamId" extra; getDreamId and getDid both return it.
     */
    private int dreamId;
    /**
     * Read from the "sp_user" preference file, defaulting to 0 when absent.
     */
    private int uid;
    /**
     * Remaining cash from the last loaded detail, cast to int; it goes to the refund dialog as
     * "cash" and to the result dialog as "leftCash".
     */
    private int leftCash;
    /**
     * Filled by the refund dialog's confirm callback so that getReason has a value when the refund
     * request runs.
     */
    private int refundReason;
    private DialogLoading dialogLoading;

    // 用来加载图片
    private Handler mHandler;
    /**
     * Thumbnail size, 86dp converted to pixels for width and height, so each picture is square; it
     * is set before onResume, the first place a load starts.
     */
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_body_dream_layout);

        // Selects the "sp_user" file before the uid is read from it below.
        SPUtils.setFileName("sp_user");
        myPresenter = new MyPresenter(this);
        mHandler = new Handler();
        // 获得梦想id
        Intent intent = getIntent();
        if (intent != null) {
            dreamId = intent.getIntExtra("dreamId", 0);
        }
        uid = (int) SPUtils.get(this, "uid", 0);
        initView();
        initEvent();
        // Computed after the views are wired, which is still early enough because thumbnails are
        // only built in handleSuccess.
        imageWidth = DensityUtils.dp2px(this, 86);
        imageHeight = DensityUtils.dp2px(this, 86);
    }


    private void initView() {
        // 详情布局
        layoutContent = (RelativeLayout) findViewById(R.id.my_body_dream_content);
        // 进度条
        progressBar = (ProgressBar) findViewById(R.id.my_body_dream_progress);
        // 修改按钮
        editInfo = (Button) findViewById(R.id.my_body_dream_show_change);
        // 退款按钮
        refund = (Button) findViewById(R.id.my_body_dream_show_refund);
        // 页面关闭
        back = (TextView) findViewById(R.id.my_body_dream_back);
        // 梦想类型
        dreamTypeView = (TextView) findViewById(R.id.my_body_dream_show_type);
        // 梦想目标
        dreamTargetView = (TextView) findViewById(R.id.my_body_dream_show_target);
        // 梦想状态
        statusView = (ImageView) findViewById(R.id.my_body_dream_status);
        // 梦想预算
        budgetView = (TextView) findViewById(R.id.my_body_dream_show_budget);
        // 教练要求
        coachReqView = (TextView) findViewById(R.id.my_body_dream_show_coach_request);
        // 上课地址要求
        teachSiteView = (TextView) findViewById(R.id.my_body_dream_show_location_request);
        // 其他要求
        otherReqView = (TextView) findViewById(R.id.my_body_dream_show_other_request);
        // 体态图片
        bodyStatusPic = (LinearLayout) findViewById(R.id.my_body_dream_pics);
        // 身高
        heightView = (TextView) findViewById(R.id.my_body_dream_height);
        // 体重
        weightView = (TextView) findViewById(R.id.my_body_dream_weight);
        // 投标数
        bidNumView = (TextView) findViewById(R.id.my_body_dream_bid);
        // 阅读数
        readNumView = (TextView) findViewById(R.id.my_body_dream_read);
        // 创建日期
        dateView = (TextView) findViewById(R.id.my_body_dream_date);
    }

    private void initEvent() {
        editInfo.setOnClickListener(onClickListener);
        refund.setOnClickListener(onClickListener);
        back.setOnClickListener(onClickListener);
        // Hidden until handleSuccess shows it, so blank fields never appear while the first load
        // runs.
        layoutContent.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        // 联网获取用户梦想信息
        myPresenter.showDreamDetail(this);
        super.onResume();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 修改梦想
                case R.id.my_body_dream_show_change:
                    Intent intent = new Intent(ShowMyDreamActivity.this, MyDreamActivity.class);
                    // Passes the last loaded detail for editing; it is null if no load has
                    // succeeded yet.
                    intent.putExtra("userBodyInfo",userBodyInfo);
                    startActivity(intent);
                    break;
                // 退款
                case R.id.my_body_dream_show_refund:
                    Intent data = new Intent();
                    // The dialog gets the remaining cash under the key "cash".
                    data.putExtra("cash",leftCash);
                    DialogRefund dialogRefund = new DialogRefund(ShowMyDreamActivity.this,data,R.style.MyDialog);
                    dialogRefund.setOnConfirmListener(new DialogRefund.OnDialogConfirmListener() {
                        @Override
                        public void confirm(int reason) {
                            // Stored before userRefund because the refund request reads the reason
                            // through getReason.
                            refundReason = reason;
                            // 联网用户退款
                            myPresenter.userRefund(ShowMyDreamActivity.this);
                        }
                    });
                    dialogRefund.show();
                    break;
                case R.id.my_body_dream_back:
                    finish();
                    break;
            }
        }
    };

    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public int getDreamId() {
        return dreamId;
    }

    @Override
    public int getReason() {
        return refundReason;
    }

    @Override
    public int getDid() {
        return dreamId;
    }

    // 获取详情成功
    @Override
    public void handleSuccess(Object obj) {
        DebugLog.i("获取梦想详情成功");
        if (obj instanceof UserBodyInfo) {
            DebugLog.i("获取梦想详情成功");
            userBodyInfo = (UserBodyInfo) obj;
            // The int cast drops any fraction, so 99.5 becomes 99.
            leftCash = (int) userBodyInfo.getCash();
            dreamTypeView.setText(userBodyInfo.gettType());
            dreamTargetView.setText(userBodyInfo.getTarget());
            budgetView.setText("预算 ￥" + (int) userBodyInfo.getBudget());
            // Only statuses 0, 1 and 3 set a postmark image; any other value, such as 2, leaves
            // the image unchanged.
            switch (userBodyInfo.getStatus()) {
                // 正在招标中
                case 0:
                    statusView.setImageResource(R.drawable.postmark_ok);
                    break;
                // 雇用中
                case 1:
                    statusView.setImageResource(R.drawable.postmark_ing);
                    break;
                // 完成
                case 3:
                    statusView.setImageResource(R.drawable.postmark_ok_2);
                    break;
            }
            coachReqView.setText(userBodyInfo.getCoachReq());
            teachSiteView.setText(userBodyInfo.getTeachSite());
            otherReqView.setText(userBodyInfo.getOtherReq());
            bidNumView.setText("投标 " + userBodyInfo.getcBid());
            readNumView.setText("阅读 " + userBodyInfo.getcRead());
            // Once any bid exists, for example a count of 1, the edit button is disabled and
            // removed from the layout.
            if (userBodyInfo.getcBid() != 0) {
                editInfo.setEnabled(false);
                editInfo.setVisibility(View.GONE);
            }
            // atime is in seconds; the 1000L multiplier keeps the arithmetic in long, so values
            // above about 2,147,483 seconds don't overflow int.
            Date date = new Date(userBodyInfo.getAtime() * 1000L);
            // Only month and day are shown; the year is dropped.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
            dateView.setText(dateFormat.format(date));
            // 身高
            if ((int)userBodyInfo.getHeight() > 0){
                heightView.setText((int)userBodyInfo.getHeight() + "cm");
            }else {
                heightView.setText("未知");
            }
            // 体重
            if ((int)userBodyInfo.getWeight() > 0) {
                // Same rule as height, but the unit is 斤.
                weightView.setText((int) userBodyInfo.getWeight() + "斤");
            }else {
                weightView.setText("未知");
            }
            // 创建现状图
            bodyStatusPic.removeAllViews();
            for (int i = 0; i < userBodyInfo.getNowImage().size(); i++) {
                DebugLog.i("现状图 " + userBodyInfo.getNowImage().get(i));
                // Final so the click listener and both download callbacks can use this view.
                final ImageView nowPic = new ImageView(this);
                nowPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                lp.setMargins(4, 4, 4, 4);
                nowPic.setLayoutParams(lp);
                bodyStatusPic.addView(nowPic);
                // Captures this thumbnail's index, so the big-image screen opens at the picture
                // that was tapped.
                final int currentPage = i;
                nowPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到大图
                        Intent data = new Intent(ShowMyDreamActivity.this, ShowBIgImageActivity.class);
                        // The list is cast to ArrayList because putStringArrayListExtra takes that
                        // type.
                        data.putStringArrayListExtra("imageUrl", (ArrayList<String>) (userBodyInfo.getNowImage()));
                        data.putExtra("currentPage",currentPage);
                        startActivity(data);
                    }
                });
                // A placeholder is shown while the download runs.
                nowPic.setImageResource(R.drawable.icon_img_on);
                // The callbacks post to mHandler, which was created in onCreate on the main
                // thread, so setImageBitmap runs on the UI thread.
                HttpUtils.getImageNotVolley(userBodyInfo.getNowImage().get(i), 0, 0, new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        if (response != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    nowPic.setImageBitmap(response);
                                }
                            });
                            DebugLog.i("现状图 宽：" + response.getWidth());
                            DebugLog.i("现状图 高：" + response.getHeight());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a failed download the placeholder is set again.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                nowPic.setImageResource(R.drawable.icon_img_on);
                            }
                        });
                    }
                });

            }
        }
        // Runs even when obj is not a UserBodyInfo, so the content becomes visible after any
        // success callback.
        layoutContent.setVisibility(View.VISIBLE);
    }


    // 获取梦想详情失败
    @Override
    public void handleFailed(int errorCode) {
        // An expired token and a sign error both send the user to the login screen; any other code
        // is ignored here.
        switch (errorCode) {
            // 用户未登录
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                T.showLong(this, "请先登录");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleRefundFailed(int errorCode) {
        // Only codes 2012, 2018 and 2017 show a message; any other refund failure shows nothing.
        switch (errorCode){
            // 已停标或已完成，无法退款
            case 2012:
                T.showLong(this,"你已停标或已完成，无法退款");
                break;
            // 你有未评价的授课
            case 2018:
                T.showLong(this,"你有未评价的授课");
                break;
            //你的体验课已完结
            case 2017:
                T.showLong(this,"你的体验课已完结");
                break;
        }
    }

    @Override
    public void showLoading() {
        // The progress bar sits outside the content layout, so it is shown while the content
        // itself may still be hidden.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void handleRefundSuccess() {
        DebugLog.i("停标成功");

        // 设置停标标记
        SPUtils.put(this,"status",-1);
        Intent data = new Intent();
        data.putExtra("leftCash",leftCash);
        DialogResult dialogResult = new DialogResult(this,data,R.style.MyDialog);
        dialogResult.show();
        // The screen closes only after the user dismisses the result dialog, not right after the
        // refund succeeds.
        dialogResult.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
