/*
 * Shows success cases as full-screen pages in a ViewPager, with one radio dot per page as a
 * position marker. Three parallel string lists and a start index come from the launching Intent.
 * initView builds one page and one dot for each imageList entry, loading two images per page from
 * a '|'-separated URL string. Page changes check the matching dot, and tapping any page closes the
 * activity.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.presenter.CaseDetailAdapter;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CaseDetailActivity extends Activity {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;

    private CaseDetailAdapter detailAdapter;

    private List<View> viewList;

    /**
     * The Intent extras replace these three lists; entry i of each belongs to page i, so textList
     * and sTimeList are read at every index imageList has.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private ArrayList<String> textList = new ArrayList<>();
    private ArrayList<String> sTimeList = new ArrayList<>();

    /**
     * Zero-based index used both as the dot to check and as the page to show; it defaults to 1,
     * the second page, when the extra is absent.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_case_detail_layout);
        Intent caseData = getIntent();
        if (caseData != null) {
            imageList = caseData.getStringArrayListExtra("imageList");
            textList = caseData.getStringArrayListExtra("textList");
            sTimeList = caseData.getStringArrayListExtra("sTimeList");
            currentPage = caseData.getIntExtra("currentPage", 1);
        }
        viewList = new ArrayList<>();
        detailAdapter = new CaseDetailAdapter(viewList);
        // Must run before the dot is checked below, because the radio buttons only exist after
        // initView adds them.
        initView();

        ((RadioButton) (mRadioGroup.getChildAt(currentPage))).setChecked(true);
        // Keeps the dots in step with swipes: selecting page 3 (position 2) checks the third radio
        // button.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               @Override
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                               }

                                               @Override
                                               public void onPageSelected(int position) {
                                                   ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
                                               }

                                               @Override
                                               public void onPageScrollStateChanged(int state) {

                                               }
                                           }
        );
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.success_case_detail_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.success_case_detail_group);
        mViewPager.setAdapter(detailAdapter);
        // Loops over imageList only, adding one dot and one page per entry.
        for (int i = 0; i < imageList.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15, 15, 15, 15); // 4个参数按顺序分别是左上右下
            lp.gravity = Gravity.CENTER;
            radioButton.setLayoutParams(lp);
            // The drawable replaces the standard radio circle as the dot image.
            radioButton.setButtonDrawable(R.drawable.white_point_radio_btn);
            radioButton.setChecked(false);
            mRadioGroup.addView(radioButton);
            View view = LayoutInflater.from(this).inflate(R.layout.success_case_detail_item, null);
            final ImageView pass = (ImageView) view.findViewById(R.id.case_detail_pass);
            final ImageView now = (ImageView) view.findViewById(R.id.case_detail_now);
            pass.setScaleType(ImageView.ScaleType.CENTER_CROP);
            now.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The pipe is escaped because split takes a regex. For example, "a.jpg|b.jpg" sends
            // a.jpg to the pass view and b.jpg to the now view; a single URL leaves now blank.
            String[] images = imageList.get(i).split("\\|");
            if (images.length > 0) {
                DebugLog.i("images 0 ="+images[0]);
                // Asks for half the screen width by 244 dp (e.g. 540 px wide on a 1080 px screen);
                // the final ImageView is captured so the callback can set the bitmap.
                HttpUtils.getImageByUrl(images[0], ScreenUtils.getScreenWidth(this) / 2, DensityUtils.dp2px(this, 244), new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        pass.setImageBitmap(response);
                    }

                    // Errors are ignored and the image view stays empty.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });
                if (images.length > 1) {
                    DebugLog.i("images 1 ="+images[1]);
                    HttpUtils.getImageByUrl(images[1], ScreenUtils.getScreenWidth(this) / 2, DensityUtils.dp2px(this, 244), new HttpUtils.ImageResponseListener() {
                        @Override
                        public void onSuccess(Bitmap response) {
                            now.setImageBitmap(response);
                        }

                        @Override
                        public void onError(VolleyError error) {

                        }
                    });
                }
            }

            // 点击页面关闭
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CaseDetailActivity.this.finish();
                }
            });
            // The adapter was built on viewList, so each added page is followed by
            // notifyDataSetChanged to update its page count.
            viewList.add(view);
            detailAdapter.notifyDataSetChanged();
            // Text is set after the view is added; the same inflated view is updated in place.
            TextView sTime = (TextView) view.findViewById(R.id.case_detail_s_time);
            sTime.setText(sTimeList.get(i));
            TextView text = (TextView) view.findViewById(R.id.case_detail_text);
            text.setText(textList.get(i));
        }
        // Runs after all pages are added, so the starting index can refer to any of them.
        mViewPager.setCurrentItem(currentPage);

    }
}
