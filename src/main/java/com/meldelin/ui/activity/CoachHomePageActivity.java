/*
 * Displays a coach's profile: a photo pager with a page counter, the avatar, price, rating,
 * personal details, certifications and success cases. onCreate reads coachId from the intent and
 * asks MyPresenter for the details. The activity implements IGetCoachDetailView, so the presenter
 * can read coachId and the stored user ids through the getters and report back through
 * showLoading, hideLoading, handleSuccess and handleFailed. handleSuccess fills every view from
 * the CoachDetail, builds the top pager pages and one inflated row per success case, and stores
 * the image and certificate lists. The click listeners later pass those lists to
 * ShowBIgImageActivity and CertificationActivity.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.CoachDetail;
import com.meldelin.bean.CoachDetailSuccessCase;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.CoachImageAdapter;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IGetCoachDetailView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

public class CoachHomePageActivity extends Activity implements IGetCoachDetailView {
    private int coachId;
    private MyPresenter myPresenter;
    private DialogLoading dialogLoading;
    private CoachDetail coachDetail;
    /**
     * URLs for the top pager; handleSuccess replaces the whole list, and the same list is handed
     * to ShowBIgImageActivity.
     */
    private ArrayList<String> coachImages;
    /**
     * Certificate URLs; this stays empty until handleSuccess runs, so tapping check before the
     * data arrives takes the empty branch instead of opening CertificationActivity.
     */
    private ArrayList<String> certifications;


    private ImageView back;
    private ViewPager topImages;                //顶部图片
    private TextView topImageNum;               //顶部图片页码
    private ImageView avatar;                   //头像
    private TextView coachName;                 //教练姓名
    private TextView price;                     //教练课程价格
    private TextView teachYear;                 //执教年限
    private RatingBar ratingBar;                //评价等级
    private TextView commentNum;                //评价人数
    private LinearLayout commentArea;           //评价区域
    private TextView teachSite;                 //执教场地
    private TextView sex;                       //性别
    private TextView age;                       //年龄
    private TextView weightHeight;              //体重身高
    private LinearLayout successCase;           //成功案例
    private TextView experience;                //执教经验
    private RelativeLayout check;               //查看证书
    private TextView confirm;                   //认证
    private TextView goodAt;                    //擅长
    private TextView serviceLocation;           //授课地点
    private TextView teachWay;                  //授课方式

    /**
     * Shared with coachImageAdapter, which receives this same list at construction and again
     * through setData.
     */
    private List<View> topImageViews;           //顶部图片列表

    private CoachImageAdapter coachImageAdapter;
    private ArrayList<CoachDetailSuccessCase> detailSuccessCase;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_home_page_layout);
        // Set before the presenter call and before getUid, getAccountType and getUserType read
        // uid, aType and uType through SPUtils.
        SPUtils.setFileName("sp_user");
        myPresenter = new MyPresenter(this);
        // Defaults to 0 when the extra is missing; getCoachId returns it, and the comment-list
        // intent passes it on.
        coachId = getIntent().getIntExtra("coachId", 0);
        // handleSuccess fills the views and uses the adapter that are created below, so its result
        // must be delivered after onCreate returns.
        myPresenter.getCoachDetail(this);
        coachImages = new ArrayList<>();
        certifications = new ArrayList<>();
        topImageViews = new ArrayList<>();

        initView();
        initEvent();
        coachImageAdapter = new CoachImageAdapter(topImageViews);
        topImages.setAdapter(coachImageAdapter);
        avatar.setImageResource(R.drawable.img_head);
    }

    private void initView() {
        back = (ImageView)findViewById(R.id.coach_home_page_back);
        topImages = (ViewPager)findViewById(R.id.coach_home_page_top_images);
        topImageNum = (TextView)findViewById(R.id.coach_home_page_top_images_num);
        avatar = (ImageView)findViewById(R.id.coach_home_page_avatar);
        coachName = (TextView)findViewById(R.id.coach_home_page_name);
        price = (TextView)findViewById(R.id.coach_home_page_price);
        teachYear = (TextView)findViewById(R.id.coach_home_page_teach_year);
        ratingBar = (RatingBar)findViewById(R.id.coach_home_page_comment_rating);
        commentNum = (TextView)findViewById(R.id.coach_home_page_comment_num);
        commentArea = (LinearLayout)findViewById(R.id.coach_home_page_comment_area);
        teachSite = (TextView)findViewById(R.id.coach_home_page_site);
        sex = (TextView)findViewById(R.id.coach_home_page_sex);
        age = (TextView)findViewById(R.id.coach_home_page_age);

        weightHeight = (TextView)findViewById(R.id.coach_home_page_weight_height);
        successCase = (LinearLayout)findViewById(R.id.coach_home_page_case);
        experience = (TextView)findViewById(R.id.coach_home_page_experience);
        check = (RelativeLayout)findViewById(R.id.coach_home_page_check);
        confirm = (TextView)findViewById(R.id.coach_home_page_confirm);
        goodAt = (TextView)findViewById(R.id.coach_home_page_good_at);
        serviceLocation = (TextView)findViewById(R.id.coach_home_page_location);
        teachWay = (TextView)findViewById(R.id.coach_home_page_teach_way);
    }

    private void initEvent() {
        back.setOnClickListener(onClickListener);
        commentArea.setOnClickListener(onClickListener);
        check.setOnClickListener(onClickListener);
        topImages.setOnClickListener(onClickListener);
        topImages.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Routes taps by view id. The comment area opens the student comment list for this coach,
     * check opens the certificate viewer with the current certifications list, and back closes the
     * screen; other ids do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.coach_home_page_comment_area:
                    intent = new Intent(CoachHomePageActivity.this, StudentCommentListActivity.class);
                    intent.putExtra("coachId", coachId);
                    startActivity(intent);
                    break;
                case R.id.coach_home_page_check:
                    if(certifications.size() == 0){
                        T.showShort(CoachHomePageActivity.this, "该教练暂无证书图片");
                    } else {
                        intent = new Intent(CoachHomePageActivity.this, CertificationActivity.class);
                        intent.putStringArrayListExtra("certificationList", certifications);
                        startActivity(intent);
                    }
                    break;
                case R.id.coach_home_page_back:
                    CoachHomePageActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * One-based page number shown in the counter; it starts at 1 so the label built in
     * handleSuccess reads 1/N before any swipe.
     */
    private int currentImagePage = 1;
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based position into the label, e.g. position 2 with 5 images shows
            // 3/5; this is skipped while no images are loaded.
            if(coachImages.size() != 0){
                topImageNum.setText((position + 1) + "/" + coachImages.size());
                currentImagePage = position + 1;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    @Override
    public int getUid() {
        // This getter and the two below pass -1 as the default to SPUtils.get when reading the
        // stored value.
        return (int)(SPUtils.get(this, "uid", -1));
    }

    @Override
    public int getCoachId() {
        return coachId;
    }

    @Override
    public int getAccountType() {
        return (int)(SPUtils.get(this, "aType", -1));
    }

    @Override
    public int getUserType() {
        return (int)(SPUtils.get(this, "uType", -1));
    }

    @Override
    public void showLoading() {
        // Creates the dialog lazily, once, and reuses it; the isShowing check keeps repeated calls
        // from showing it twice.
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(true);
        }
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void handleSuccess(Object obj) {
        // Only CoachDetail results are handled; any other object is ignored.
        if(obj instanceof CoachDetail){
            coachDetail = (CoachDetail)obj;
            // 64dp is converted to pixels for the avatar request. The response is cropped to a
            // circle, and a failed load falls back to the default head image, the same one set in
            // onCreate.
            int width = DensityUtils.dp2px(this, 64);
            int height = DensityUtils.dp2px(this, 64);
            HttpUtils.getImageByUrl(coachDetail.getHeadImage(), width, height, new HttpUtils.ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap response) {
                    avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
                }

                @Override
                public void onError(VolleyError error) {
                    avatar.setImageResource(R.drawable.img_head);
                }
            });
            coachName.setText(coachDetail.getName());
            // The price is truncated to whole units, e.g. 199.9 shows as ￥199/小时.
            price.setText("￥" + (int)(coachDetail.getLessonPrice()) + "/" + "小时");
            teachYear.setText("执教" + coachDetail.getTeachYears() + "年");
            // The rating is the total grade divided by the comment count; the zero check avoids
            // dividing by zero, so a coach with no comments shows 0 stars.
            if(coachDetail.getcTotalNum() != 0){
                ratingBar.setRating(coachDetail.getcTotalGrade() / coachDetail.getcTotalNum());
            } else {
                ratingBar.setRating(0);
            }
            commentNum.setText(coachDetail.getcTotalNum() + "人评价");
            teachSite.setText(coachDetail.getTeachSite());
            sex.setText(coachDetail.getSex());
            age.setText(coachDetail.getAge() + "岁");
            // 体重由公斤换算为斤
            weightHeight.setText((int)(coachDetail.getHeight()) + "cm/" + (int)(coachDetail.getWeight()) * 2 + "斤");
            experience.setText(coachDetail.getHistory());
            // Trimmed first, then each inner space becomes a line break, so "A B" shows on two
            // lines.
            confirm.setText(coachDetail.getCertified().trim().replace(" ", "\n"));
            goodAt.setText(coachDetail.getGoodAt());
            serviceLocation.setText(coachDetail.getTeachSite());
            teachWay.setText(coachDetail.getTeachWay());
            // Both lists are replaced by those from CoachDetail; the casts require getImages and
            // getCertification to return ArrayList instances.
            coachImages = (ArrayList<String>) coachDetail.getImages();
            certifications = (ArrayList<String>)coachDetail.getCertification();
            // Builds one CENTER_CROP page per URL, each requested at 360x178dp converted to
            // pixels; clicking a page opens the full-size viewer at that page's index.
            if(coachImages.size() != 0){
                topImageNum.setVisibility(View.VISIBLE);
                for(int i = 0; i<coachImages.size(); i++){
                    final ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int w = DensityUtils.dp2px(this, 360);
                    int h = DensityUtils.dp2px(this, 178);
                    HttpUtils.getImageByUrl(coachImages.get(i), w, h, new HttpUtils.ImageResponseListener() {
                        @Override
                        public void onSuccess(Bitmap response) {
                            imageView.setImageBitmap(response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    });
                    // Copied into a final local so that each click listener keeps its own index.
                    final int currentPage = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CoachHomePageActivity.this, ShowBIgImageActivity.class);
                            intent.putStringArrayListExtra("imageUrl", coachImages);
                            intent.putExtra("currentPage", currentPage);
                            startActivity(intent);
                        }
                    });
                    topImageViews.add(imageView);
                }
                // The views are already in topImageViews, which the adapter holds; they are handed
                // over again and the pager is refreshed, and the counter then shows
                // currentImagePage, which is 1 on the first load.
                coachImageAdapter.setData(topImageViews);
                coachImageAdapter.notifyDataSetChanged();
                topImageNum.setText(currentImagePage + "/" + coachImages.size());
            } else {
                // Hidden when the coach has no images, since there is no N/M to show.
                topImageNum.setVisibility(View.GONE);
            }
            detailSuccessCase = (ArrayList<CoachDetailSuccessCase>)coachDetail.getSuccessCase();
            if(detailSuccessCase.size() != 0){
                // Parallel lists indexed like detailSuccessCase; each row's click passes all three
                // lists plus its own index, so CaseDetailActivity receives every case along with
                // the position that was tapped.
                final ArrayList<String> imageList = new ArrayList<>();
                final ArrayList<String> textList = new ArrayList<>();
                final ArrayList<String> sTimeList = new ArrayList<>();
                for(int i = 0; i < detailSuccessCase.size(); i++){
                    // Inflated with no parent, so layout attributes on the XML root are not
                    // applied when the row is added to successCase.
                    View v = LayoutInflater.from(this).inflate(R.layout.success_case_layout, null);
                    final ImageView noImage = (ImageView)v.findViewById(R.id.success_case_no_image);
                    imageList.add(detailSuccessCase.get(i).getImages());
                    textList.add(detailSuccessCase.get(i).getText());
                    sTimeList.add(detailSuccessCase.get(i).getsTime());
                    final int current = i;
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CoachHomePageActivity.this, CaseDetailActivity.class);
                            intent.putExtra("currentPage", current);
                            intent.putStringArrayListExtra("imageList", imageList);
                            intent.putStringArrayListExtra("textList", textList);
                            intent.putStringArrayListExtra("sTimeList", sTimeList);
                            startActivity(intent);
                        }
                    });
                    // The images field is split on "|": the first part loads into pass and the
                    // second into now, e.g. "a.jpg|b.jpg". Any further parts are not shown in this
                    // row, though the whole string goes into imageList.
                    String[] images = detailSuccessCase.get(i).getImages().split("\\|");
                    DebugLog.i("images =" + detailSuccessCase.get(i).getImages());
                    final ImageView pass = (ImageView)v.findViewById(R.id.success_case_pass);
                    final ImageView now = (ImageView)v.findViewById(R.id.success_case_now);
                    pass.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    now.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if(images.length != 0){
                        DebugLog.i("images[0] =" + images[0]);
                        HttpUtils.getImageByUrl(images[0], DensityUtils.dp2px(this, 115), DensityUtils.dp2px(this, 73), new HttpUtils.ImageResponseListener() {
                            @Override
                            public void onSuccess(Bitmap response) {
                                // A successful load of either image hides the placeholder; if both
                                // loads fail, the placeholder stays visible.
                                noImage.setVisibility(View.GONE);
                                pass.setImageBitmap(response);
                            }

                            @Override
                            public void onError(VolleyError error) {
                            }
                        });
                        if(images.length > 1){
                            DebugLog.i("images[1] =" + images[1]);
                            HttpUtils.getImageByUrl(images[1], DensityUtils.dp2px(this, 115), DensityUtils.dp2px(this, 73), new HttpUtils.ImageResponseListener() {
                                @Override
                                public void onSuccess(Bitmap response) {
                                    noImage.setVisibility(View.GONE);
                                    now.setImageBitmap(response);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                }
                            });
                        }
                    }
                    successCase.addView(v);
                }
            } else {
                // With no cases, one empty row is added, with no data and no click handler.
                View v = LayoutInflater.from(this).inflate(R.layout.success_case_layout, null);
                successCase.addView(v);
            }
        }
    }

    @Override
    public void handleFailed(int errorCode) {
        // SQL errors are only logged; an expired token or a sign error opens LoginActivity; other
        // codes are ignored.
        switch (errorCode) {
            case HandleError.CODE_SQL_ERROR:
                DebugLog.e("数据库查询失败");
                break;
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                Intent intent = new Intent(CoachHomePageActivity.this, LoginActivity.class);
                startActivity(intent);
                break;


        }
    }
}
