/*
 * Shows the home page of the app: an ad carousel, a slogan holding two counts, and either an area
 * for starting a new dream or a card with the user's dream and the bids made on it. The presenter
 * fetches the page data when the fragment becomes visible and passes it to handleSuccess or
 * handleFailed. handleSuccess fills the slogan, the bid list and the ads, picks which area to show
 * from the status, and opens or closes a payment dialog based on the first bid. The same presenter
 * and MyPresenter read the user ids back through the getters below, and the ignore button on a bid
 * row sets bidId before asking MyPresenter to act. The refreshed flag keeps one show-and-resume
 * cycle from loading the page twice.
 */
package com.meldelin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.AdsData;
import com.meldelin.bean.BidInfo;
import com.meldelin.bean.FirstPageDreamInfo;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.GetFirstPageInfoPresenter;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;
import com.meldelin.ui.IGetFirstPageInfoView;
import com.meldelin.ui.IUserIgnoreBidView;
import com.meldelin.ui.activity.AdsTargetActivity;
import com.meldelin.ui.activity.HomePageActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.ui.activity.MyDreamActivity;
import com.meldelin.ui.activity.ProjectDetailActivity;
import com.meldelin.ui.activity.ShowMyDreamActivity;
import com.meldelin.ui.dialog.PaymentDialog;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class FirstPageFragment extends Fragment implements IGetFirstPageInfoView, IUserIgnoreBidView {
    private View mainView;
    private RelativeLayout showDream, newArea;
    private CardView showInfo;
    private ListView bidList;
    private LinearLayout waitBidView;
    private TextView bidNumView, readNumView, myTargetView, menuBtn, scan;
    private ViewPager adView;
    private RadioGroup adGroup;
    private ScrollView mScrollView;
    private ProgressBar progress;


    private BidAdapter bidListAdapter;
    private AdsAdapter adsAdapter;

    private List<BidInfo> bidInfos;
    private List<View> images;
    private List<AdsData> ads;

    private GetFirstPageInfoPresenter pageInfoPresenter;
    private MyPresenter myPresenter;


    /**
     * status is the server's status for the dream and drives both the area switch and the row
     * badge; bidId holds the bid last picked for ignoring; dreamId is used by the list clicks and
     * the dream card.
     */
    private int coachNum, bidNum, status, myreadNum, bidId, myBidNum, dreamId;
    private String myTarget;

    private final int STATUS_ON_BID = 1,
            STATUS_ON_REFUND = 2,
            STATUS_ON_EXPERIENCE = 3,
            STATUS_ON_DEAL = 0, STATUS_NON_BID = -1;

    private PaymentDialog paymentDialog = null;

    private boolean refreshed = false;  //防止初始化界面刷新两次

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request code 4103 closes the payment dialog if it is open; every other code
        // goes straight to the superclass.
        if (requestCode == 4103) {
            if (paymentDialog != null && paymentDialog.isShowing()) {
                paymentDialog.dismiss();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so layout attributes on its root are not resolved
        // against the container.
        mainView = LayoutInflater.from(getActivity()).inflate(R.layout.first_page_layout, null);
        initView();
        initEvent();
        // Sets the preferences file name before any getter below calls SPUtils.get or
        // handleSuccess calls SPUtils.put.
        SPUtils.setFileName("sp_user");
        pageInfoPresenter = new GetFirstPageInfoPresenter(this, getActivity());
        myPresenter = new MyPresenter(getActivity());
        images = new ArrayList<>();
        ads = new ArrayList<>();
        adsAdapter = new AdsAdapter();
        // The scroll view stays invisible until the first successful load makes it visible at the
        // end of handleSuccess, so the layout before data arrives is never shown.
        mScrollView.setVisibility(View.INVISIBLE);
        return mainView;
    }


    private void initView() {
        editDream = (TextView) mainView.findViewById(R.id.first_page_new_bid);
        newArea = (RelativeLayout) mainView.findViewById(R.id.first_page_new_area);
        showDream = (RelativeLayout) mainView.findViewById(R.id.first_page_show_bid);
        slogan = (TextView) mainView.findViewById(R.id.first_page_slogan);

        bidList = (ListView) mainView.findViewById(R.id.first_page_bid_list);
        waitBidView = (LinearLayout) mainView.findViewById(R.id.first_page_wait_bid);

        bidNumView = (TextView) mainView.findViewById(R.id.first_page_bid);
        readNumView = (TextView) mainView.findViewById(R.id.first_page_read);
        showInfo = (CardView) mainView.findViewById(R.id.first_page_show_info);
        myTargetView = (TextView) mainView.findViewById(R.id.first_page_show_dream_target);
        menuBtn = (TextView) mainView.findViewById(R.id.first_page_menu);
        adView = (ViewPager) mainView.findViewById(R.id.home_page_adv);
        adGroup = (RadioGroup) mainView.findViewById(R.id.home_page_adv_group);
        scan = (TextView) mainView.findViewById(R.id.me_scan_to_lesson);
        progress = (ProgressBar) mainView.findViewById(R.id.first_page_progress);
        mScrollView = (ScrollView) mainView.findViewById(R.id.my_scroll_view);

        // The slogan text from the layout is split on spaces into the pieces placed around the two
        // counts. For example, "A B C" becomes [A, B, C] and is later shown as A, coach count, B,
        // bid count, C, with the spaces gone.
        sloganText = slogan.getText().toString();
        sloganParts = sloganText.split(" ");
        bidInfos = new ArrayList<BidInfo>();
        // The adapter starts with an empty list; handleSuccess later replaces its contents with
        // replaceAll.
        bidListAdapter = new BidAdapter(getActivity(), R.layout.project_item_layout, bidInfos);
        bidList.setAdapter(bidListAdapter);
        ((HomePageActivity) getActivity()).getResideMenu().addIgnoredView(bidList);
        ((HomePageActivity) getActivity()).getResideMenu().addIgnoredView(adView);
    }

    private void initEvent() {
        editDream.setOnClickListener(clickListener);
        showDream.setOnClickListener(clickListener);
        menuBtn.setOnClickListener(clickListener);
        scan.setOnClickListener(clickListener);
        bidList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProjectDetailActivity.class);
                // Reads the bidInfos field when the click happens; handleSuccess assigns that
                // field to the list it passes to the adapter, so positions match the rows on
                // screen.
                intent.putExtra("bidId", bidInfos.get(position).getId());
                intent.putExtra("dreamId", dreamId);
                startActivity(intent);
            }
        });
        adView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Keeps the dot indicator in step with the carousel. handleSuccess adds exactly one
            // radio button per ad page, so the page index is also the child index in adGroup.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) adGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private boolean hidden;

    /**
     * When the fragment is shown again it fetches the page and marks refreshed, so an onResume
     * that follows does not start a second request.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        if (!hidden) {
            refreshed = true;
            pageInfoPresenter.getFirstPageInfo();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Fetches on resume only when the fragment is visible and no fetch from onHiddenChanged is
        // pending; handleSuccess and handleFailed clear refreshed once a reply arrives.
        if (!refreshed && !hidden) {
            pageInfoPresenter.getFirstPageInfo();
        }
        super.onResume();
    }

    /**
     * One listener serves the four clickable views and dispatches on view id; ids not listed do
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_page_menu:
                    ((HomePageActivity) getActivity()).getResideMenu().openMenu(0);
                    break;
                case R.id.me_scan_to_lesson:
                    Intent scan = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(scan);
                    break;
                case R.id.first_page_show_bid:
                    Intent showDream = new Intent(getActivity(), ShowMyDreamActivity.class);
                    showDream.putExtra("dreamId", dreamId);
                    startActivity(showDream);
                    break;
                case R.id.first_page_new_bid:
                    Intent intent = new Intent(getActivity(), MyDreamActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    private String sloganText;
    private String[] sloganParts;
    private TextView slogan, editDream;

    /**
     * Fills one bid row: coach name, hours, price, score, site, a status badge and an avatar
     * loaded over the network, plus an ignore button that goes through MyPresenter.
     */
    class BidAdapter extends QuickAdapter<BidInfo> {
        private int imageHeight;
        private int imageWidth;

        public BidAdapter(Context context, int layoutResId) {
            this(context, layoutResId, null);
        }

        public BidAdapter(Context context, int layoutResId, List<BidInfo> data) {
            super(context, layoutResId, data);
            // The avatar request asks for a 40dp square, converted to pixels for the current
            // screen.
            this.imageHeight = DensityUtils.dp2px(context, 40);
            this.imageWidth = DensityUtils.dp2px(context, 40);
        }

        @Override
        protected void convert(final BaseAdapterHelper helper, final BidInfo item) {

            if (item != null) {
                helper.setText(R.id.project_item_coach_name, item.getName());
                helper.setText(R.id.project_item_class_count, item.getExpClass() + "小时");
                // The price string holds '#'-separated numbers that are summed into an int. The
                // compound += truncates after each step, so "50.5#30" gives 0+50.5 to 50, then
                // 50+30 to 80, shown as ¥80. A part that fails to parse is logged and skipped, and
                // a null price string shows ¥0.
                int expPrice = 0;
                if (item.getExpPrice() != null) {
                    String[] priceStr = item.getExpPrice().split("#");
                    float[] prices = new float[priceStr.length];
                    for (int i = 0; i < priceStr.length; i++) {
                        try {

                            prices[i] = Float.valueOf(priceStr[i]);
                            expPrice += prices[i];
                        } catch (Exception e) {
                            DebugLog.e("浮点数据转换错误");
                        }

                    }
                }
                // The badge follows the fragment's status, not the item, so every row shows it
                // only while the dream is in the experience state; rows drawn before the first
                // load see the default status 0.
                if (status == STATUS_ON_EXPERIENCE) {
                    helper.setVisible(R.id.project_item_status, true);
                } else {
                    helper.setVisible(R.id.project_item_status, false);
                }
                helper.setText(R.id.project_item_class_price, "¥" + expPrice);
                helper.setText(R.id.project_item_total_class, item.getTotalHour() + "");
                helper.setText(R.id.project_item_teach_year, "执教" + item.getTeachYears() + "年");
                float score = 0;
                int num = item.getcTotalNum();
                int grade = item.getcTotalGrade();
                // The score is the average grade, total grade over number of ratings; for example
                // 45 over 10 shows 4.5分. With no ratings the division is skipped, and a score of
                // zero or less shows the "no score yet" text.
                if (num != 0) {
                    score = (float) grade / num;
                }
                if (score > 0) {
                    helper.setText(R.id.project_item_score, score + "分");
                } else {
                    helper.setText(R.id.project_item_score, "暂无评分");
                }
                helper.setText(R.id.project_item_site, item.getTeachSite());
                // The default round avatar goes in first, so a reused row does not keep the
                // previous item's picture while the new request runs.
                helper.setImageBitmap(R.id.project_item_avatar, BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_head)));
                // Tagged with the item it shows now, so a reply for an earlier item of this row is
                // dropped.
                final View avatar = helper.getView(R.id.project_item_avatar);
                avatar.setTag(item);

                HttpUtils.getImageByUrl(item.getHeadImage(), imageWidth, imageHeight, new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        if (avatar.getTag() != item) {
                            return;
                        }
                        // A null bitmap from a successful reply leaves the default avatar in
                        // place.
                        if (response != null) {
                            Bitmap bitmap = BitmapUtils.toRoundBitmap(response);
                            helper.setImageBitmap(R.id.project_item_avatar, bitmap);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (avatar.getTag() != item) {
                            return;
                        }
                        helper.setImageBitmap(R.id.project_item_avatar, BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_head)));
                    }
                });
                helper.setOnClickListener(R.id.project_item_ignore, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen bid is stored in the field because MyPresenter is handed this
                        // fragment and getBidId returns that field; on success handleIgnoreSuccess
                        // reloads the page.
                        bidId = item.getId();
                        myPresenter.ignoreBid(FirstPageFragment.this);

                    }
                });
            }
        }
    }

    //广告适配器


    class AdsAdapter extends PagerAdapter {

        /**
         * Each carousel page is one ImageView from images, built in handleSuccess. instantiateItem
         * adds that view to the pager and returns the view itself as the page key, which is why
         * isViewFromObject compares by identity and destroyItem removes the same view.
         */
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(images.get(position));
            return images.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getUid() {
        // Values come from the preferences file set in onCreateView; a missing uid reads as 0, and
        // the other ids read as -1.
        return (int) SPUtils.get(getActivity(), "uid", 0);
    }

    @Override
    public int getBidId() {
        return bidId;
    }

    @Override
    public int getDreamId() {
        // Returns the stored dream id, which handleSuccess writes, not the dreamId field itself.
        return (int) SPUtils.get(getActivity(), "dreamId", -1);
    }

    @Override
    public int getUType() {
        return (int) SPUtils.get(getActivity(), "uType", -1);
    }

    @Override
    public int getAType() {
        return (int) SPUtils.get(getActivity(), "aType", -1);
    }

    @Override
    public void showLoading() {
        DebugLog.i("显示loading");
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        DebugLog.i("关闭loading");
        progress.setVisibility(View.GONE);
    }

    @Override
    public void handleIgnoreSuccess() {
        // Ignoring succeeded, so the whole page is fetched again and the list is rebuilt from the
        // server's reply.
        pageInfoPresenter.getFirstPageInfo();
    }


    /**
     * Sizes the ListView to show every row at once inside the ScrollView. Each row is built and
     * measured with no limit, the heights are summed, and the dividers between rows are added. For
     * example, 3 rows of 120px with a 2px divider give 360 + 2*2 = 364. An empty adapter leaves
     * the current height unchanged.
     */
    private void calculateView() {
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < bidListAdapter.getCount(); i++) {
            view = bidListAdapter.getView(i, null, bidList);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ///确定子项的宽高
            totalHeight += view.getMeasuredHeight();//统计所有子项的总高度
        }
        DebugLog.i("totalHeight= " + totalHeight);
        if (bidListAdapter.getCount() > 0) {
            ViewGroup.LayoutParams params = bidList.getLayoutParams();
            params.height = totalHeight + bidList.getDividerHeight() * (bidListAdapter.getCount() - 1);
            bidList.setLayoutParams(params);
        }
    }

    @Override
    public void handleSuccess(FirstPageDreamInfo dreamInfo) {
        // The pending fetch has answered, so a later onResume may fetch again.
        refreshed = false;
        DebugLog.i("首页信息获取成功");
        status = dreamInfo.getStatus();
        DebugLog.i("status=" + status);
        // Status is also saved to preferences under "status".
        SPUtils.put(getActivity(), "status", status);
        // The shown counts are the server's counts plus fixed offsets; a coach count of 35 shows
        // as 235, and a bid count of 12 as 112.
        coachNum = dreamInfo.getCount().getCoachNum() + 200;
        bidNum = dreamInfo.getCount().getBidNum() + 100;
        if (dreamInfo.getDreamInfoData() != null) {
            dreamId = dreamInfo.getDreamInfoData().getId();
            // Saved so getDreamId returns this dream id from preferences.
            SPUtils.put(getActivity(), "dreamId", dreamId);
            myBidNum = dreamInfo.getDreamInfoData().getcBid();
            myreadNum = dreamInfo.getDreamInfoData().getcRead();
            myTarget = dreamInfo.getDreamInfoData().getTarget();
            bidInfos = dreamInfo.getDreamInfoData().getaBidInfo();
            bidListAdapter.replaceAll(bidInfos);    //添加数据
            myTargetView.setText(myTarget);   //显示目标
            bidNumView.setText("投标 " + myBidNum);
            readNumView.setText("阅读 " + myreadNum);

            // Measured after replaceAll, so the height is taken from the rows of the new data.
            calculateView();

            if (bidInfos.size() > 0) {
                // Only the first bid is checked: when its expStatus is 1 a payment dialog is built
                // from its fields, and otherwise any open dialog is closed.
                if (dreamInfo.getDreamInfoData().getaBidInfo().get(0).getExpStatus() == 1) {

                    Intent data = new Intent();
                    data.putExtra("name", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getName());
                    // The long literal 1000l makes the multiplication run in long arithmetic, so
                    // it cannot overflow an int.
                    data.putExtra("time", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getGotime() * 1000l);
                    data.putExtra("avatar", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getHeadImage());
                    data.putExtra("coachId", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getCoachId());

                    data.putExtra("expPrice", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getExpPrice());
                    data.putExtra("goClass", dreamInfo.getDreamInfoData().getaBidInfo().get(0).getGoClass());
                    // The dialog is built afresh from the current first bid whenever it is not
                    // showing, so a later lesson does not show an earlier lesson's data.
                    if (paymentDialog == null || !paymentDialog.isShowing()) {
                        paymentDialog = new PaymentDialog(getActivity(), R.style.MyDialog, data, getActivity());
                        paymentDialog.setCancelable(true);
                        paymentDialog.show();
                    }

                } else {
                    if (paymentDialog != null && paymentDialog.isShowing()) {
                        paymentDialog.dismiss();
                    }
                }
            }
            DebugLog.i("bidInfos size = " + bidInfos.size());

        } else {
            DebugLog.i("getDreamInfoData = null");
        }


        //首页动态
        slogan.setText("");
        slogan.append(sloganParts[0]);
        String strNum = "" + coachNum;
        String strBidNum = "" + bidNum;
        DebugLog.i("status= " + status);
        DebugLog.i("coachNum= " + coachNum);
        DebugLog.i("bidNum= " + bidNum);
        SpannableString spanCoachNum = new SpannableString(strNum);
        spanCoachNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_alpha87)), 0, strNum.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        slogan.append(spanCoachNum);
        slogan.append(sloganParts[1]);
        SpannableString spanBidNum = new SpannableString(strBidNum);
        spanBidNum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_alpha87)), 0, strBidNum.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        slogan.append(spanBidNum);
        slogan.append(sloganParts[2]);  //为动态字段设置颜色

        //需要获取哪个模块显示
        switch (status) {
            case STATUS_ON_BID:
                newArea.setVisibility(View.GONE);    //显示投标信息
                showInfo.setVisibility(View.VISIBLE);
                if (bidInfos.size() == 0) {
                    bidList.setVisibility(View.GONE);
                    waitBidView.setVisibility(View.VISIBLE);
                } else {
                    bidList.setVisibility(View.VISIBLE);
                    waitBidView.setVisibility(View.GONE);
                }

                break;
            case STATUS_ON_REFUND:
                newArea.setVisibility(View.VISIBLE);     //显示新梦想区域
                showInfo.setVisibility(View.GONE);
                break;
            case STATUS_ON_EXPERIENCE:
                newArea.setVisibility(View.GONE);    //显示投标信息
                showInfo.setVisibility(View.VISIBLE);
                break;
            case STATUS_ON_DEAL:
                newArea.setVisibility(View.VISIBLE);     //显示新梦想区域
                showInfo.setVisibility(View.GONE);
                break;
            case STATUS_NON_BID:
                newArea.setVisibility(View.VISIBLE);     //显示新梦想区域
                showInfo.setVisibility(View.GONE);
                break;
        }

        // Ads, pages and indicator dots are cleared together and rebuilt in one loop, so index i
        // means the same ad in ads, images and adGroup.
        ads.clear();
        ads.addAll(dreamInfo.getAds());
        DebugLog.i("首页广告数量：" + ads.size());
        images.clear();
        adGroup.removeAllViews();

        if (ads != null && ads.size() != 0) {
            for (int i = 0; i < ads.size(); i++) {

                DebugLog.i("首页广告:" + String.valueOf(ads.get(i)));

                final RadioButton radioButton = new RadioButton(getActivity());
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels, not dp.
                lp.setMargins(15, 15, 15, 15);
                lp.gravity = Gravity.CENTER;
                radioButton.setLayoutParams(lp);

                radioButton.setButtonDrawable(R.drawable.white_point_radio_btn);
                radioButton.setChecked(false);
                adGroup.addView(radioButton);

                final ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lpImage);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                images.add(imageView);
                // The target URL is captured per ad, so each image opens its own link; a null or
                // empty URL makes the click do nothing.
                final String targetUrl = ads.get(i).getTargetUrl();

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (targetUrl != null && targetUrl.length() > 0) {
                            DebugLog.i(targetUrl);
                            Intent data = new Intent(getActivity(), AdsTargetActivity.class);
                            data.putExtra("url", targetUrl);
                            startActivity(data);
                        }
                    }
                });
                // Requested with width and height 0; a failed load leaves the image empty with no
                // retry.
                HttpUtils.getImageByUrl(ads.get(i).getImgUrl(), 0, 0, new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        imageView.setImageBitmap(response);
                        imageView.invalidate();
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
            }
            // The adapter is set again after the pages are rebuilt, and the first dot is checked
            // to match page 0.
            adView.setAdapter(adsAdapter);
            adsAdapter.notifyDataSetChanged();
            ((RadioButton) adGroup.getChildAt(0)).setChecked(true);
        }

        // The content is revealed only after a successful load; a failure leaves it as it was.
        mScrollView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void handleFailed(int errorCode) {
        // Clears refreshed so the next onResume can retry. Code -1 and code 3001 each show a
        // toast, token-expiry and sign errors open the login screen, and any other code is only
        // logged.
        refreshed = false;
        DebugLog.i("首页信息获取失败 ：" + errorCode);
        switch (errorCode) {
            case -1:
                T.showLong(getActivity(), "获取信息失败，请重试");
                break;
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                // 重新登录
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                break;
            case 3001:
                T.showLong(getActivity(), "操作失败了~\\(≧▽≦)/~");
                break;
            default:
        }
    }
}
