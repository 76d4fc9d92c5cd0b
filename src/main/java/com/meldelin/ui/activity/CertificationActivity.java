/*
 * Shows certification images full screen in a ViewPager, with a row of radio-button dots marking
 * the current page. onCreate reads the URL list from the launching intent's certificationList
 * extra. For each URL it adds a dot to mRadioGroup and an ImageView to images, which ImageAdapter
 * serves as pages, then fetches the bitmap through HttpUtils and sets it when the callback
 * arrives. Once a bitmap is shown, PhotoViewAttacher makes it zoomable and a tap on it closes the
 * activity. pageChangeListener checks the dot whose index equals the selected page, so the dots
 * and the pages must be kept in the same order.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CertificationActivity extends Activity {
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Page views in pager order; ImageAdapter reads this list directly, so index i here matches
     * dot i in mRadioGroup and URL i in certificationList.
     */
    private List<View> images;
    private ArrayList<String> certificationList;
    private PhotoViewAttacher viewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certification_detail_layout);
        Intent data = getIntent();
        if(data != null){
            // Stays null when the extra is absent, in which case the guard below builds no dots or
            // pages and the pager stays empty.
            certificationList = data.getStringArrayListExtra("certificationList");
        }
        images = new ArrayList<View>();
        mViewPager = (ViewPager) findViewById(R.id.certification_detail_viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.certification_detail_group);
        final ImageAdapter mImageAdapter = new ImageAdapter();
        mViewPager.setAdapter(mImageAdapter);
        // The first dot is checked only after the loop has created every dot, because page 0 is
        // shown first; with an empty or missing list nothing is checked.
        if(certificationList != null && certificationList.size() != 0){
            for(int i = 0; i<certificationList.size(); i++){
                // 设置轮播的小圆点
                RadioButton radioButton = new RadioButton(this);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pixel margins that space the dots apart; the gravity centers each dot within the
                // group.
                lp.setMargins(15, 15, 15, 15);
                lp.gravity= Gravity.CENTER;
                radioButton.setLayoutParams(lp);
                radioButton.setButtonDrawable(R.drawable.white_point_radio_btn);
                radioButton.setChecked(false);
                mRadioGroup.addView(radioButton);
                final ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp2);
                images.add(imageView);
                // Called after each add so that the adapter's count, taken from images.size(),
                // keeps pace as pages are appended.
                mImageAdapter.notifyDataSetChanged();

                HttpUtils.getImageByUrl(certificationList.get(i), 0, 0, new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        imageView.setImageBitmap(response);
                        // The attacher is created only after the bitmap is set, which makes that
                        // page pinch-zoomable; a tap anywhere on the image ends the activity.
                        viewAttacher = new PhotoViewAttacher(imageView);
                        viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                CertificationActivity.this.finish();
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
            }
            ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
        }
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }


    /**
     * Keeps the dots in step with the pager: selecting page n checks the nth RadioButton, and the
     * RadioGroup unchecks the others.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            ((RadioButton)mRadioGroup.getChildAt(page)).setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    class ImageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The views are built once in onCreate and reused, so this method and destroyItem only
            // attach and detach them.
            container.addView(images.get(position));
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(images.get(position));
        }
    }
}
