/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, opening
 * at the "currentPage" index. For each URL it adds a dot radio button and an ImageView, then
 * starts a download for that view. A loaded image becomes zoomable and closes the screen on tap; a
 * failed one shows a toast and closes on click. The pager adapter serves the ImageViews from the
 * list, and the page-change listener keeps the checked dot in step with the visible page.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowBIgImageActivity extends Activity{
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    /**
     * imageUrls and images are index-aligned: page i shows the download of URL i, and radio child
     * i marks that page.
     */
    private List<String> imageUrls;
    private List<View> images;
    private ImageAdapter imageAdapter;
    private int currentPage;
    /**
     * Reassigned by every successful download, so it ends up holding the attacher of whichever
     * image loaded last.
     */
    private PhotoViewAttacher viewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_image_layout);
        viewPager = (ViewPager) findViewById(R.id.show_big_image_viewpager);
        radioGroup = (RadioGroup) findViewById(R.id.show_big_image_group);
        imageUrls = new ArrayList<String>();
        images = new ArrayList<View>();
        Intent intent = getIntent();
        if(intent!=null){
            // Replaces the empty list created above with the list from the intent.
            imageUrls = intent.getStringArrayListExtra("imageUrl");
            currentPage = intent.getIntExtra("currentPage",0);
        }
        if(imageUrls.size()!=0){
            for(int i=0;i<imageUrls.size();i++) {
                RadioButton radioButton = new RadioButton(this);
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, 15 on every side of each dot.
                lp.setMargins(15, 15, 15, 15);
                lp.gravity = Gravity.CENTER;
                radioButton.setLayoutParams(lp);
                //设置个性化点
                radioButton.setButtonDrawable(R.drawable.white_point_radio_btn);
                // Every dot starts unchecked; the one at currentPage is checked after the loop.
                radioButton.setChecked(false);
                radioGroup.addView(radioButton);

                // Declared final so the download callbacks can set its bitmap and listeners.
                final ImageView imageView = new ImageView(this);
                //设置加载图片的背景
                imageView.setBackgroundColor(Color.parseColor("#020003"));
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lpImage);
                images.add(imageView);
                // Passes 0 for both size arguments, unlike the 50 dp request in
                // ScanSuccessActivity.
                HttpUtils.getImageByUrl(imageUrls.get(i),0,0,new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        // The attacher is created only after the bitmap is set, so zooming and
                        // tap-to-close start once the image has loaded.
                        viewAttacher = new PhotoViewAttacher(imageView);
                        //PhotoViewAttacher的点击监听
                        viewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        T.showShort(ShowBIgImageActivity.this, "图片加载失败");
                        // A failed page gets no attacher, so a plain click listener lets the user
                        // close the screen from it.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }
                });
            }
            ((RadioButton)radioGroup.getChildAt(currentPage)).setChecked(true);
        }

        // The adapter is set after the loop so its count covers every ImageView; setCurrentItem
        // then opens on the starting page.
        imageAdapter = new ImageAdapter();
        viewPager.setAdapter(imageAdapter);
        viewPager.setCurrentItem(currentPage);
        //设置ViewPager切换回调函数
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Pages are the prebuilt ImageViews. instantiateItem adds the view at a position and returns
     * it as the page key, so isViewFromObject is an identity check. destroyItem removes that same
     * view, which lets it be added again later without already having a parent.
     */
    class ImageAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position));
            return images.get(position);
        }
    }

    /**
     * ViewPager页面切换的回调函数
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Checking the dot at the new position unchecks the previous one, because all the dots
        // share one RadioGroup.
        @Override
        public void onPageSelected(int position) {
            ((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
