/*
 * Binds BidInfo items to rows of a swipeable list and lets the user drop a bid from it. For each
 * row, convert fills in the coach's name, hours, summed price, teaching years, average score and
 * site, shows a grey placeholder avatar, then loads the real head image and applies it only if the
 * row still shows the same item. The ignore button asks MyPresenter to ignore the bid using the
 * uid and dreamId stored in the sp_user preferences, and removes the row once that succeeds.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.volley.VolleyError;
import com.daimajia.swipe.SwipeLayout;
import com.meldelin.R;
import com.meldelin.bean.BidInfo;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;
import com.meldelin.ui.IUserIgnoreBidView;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;

import java.util.List;

public class BidListAdapter extends QuickAdapter<BidInfo> {
	private Context context;
	private MyPresenter myPresenter;
	private List<BidInfo> data;

	/**
	 * 构造器，初始化适配器，当用原始的构造方法初始化适配器时，data初始化为null；后续可以用 {@link #addAll(java.util.List)}和{@link #remove(T)}添加和删除数据项!!!
	 * 
	 * @param context
	 *            上下文环境
	 * @param layoutResId
	 *            用于指定Item布局的资源ID
	 */
	public BidListAdapter(Context context, int layoutResId) {
		this(context, layoutResId, null);
	}

	/**
	 * 构造器，初始化适配器
	 * 
	 * @param context
	 *            上下文环境
	 * @param layoutResId
	 *            用于指定Item布局的资源ID
	 * @param data
	 *            数据
	 */
	public BidListAdapter(Context context, int layoutResId, List<BidInfo> data) {
		super(context, layoutResId, data);
		this.context = context;
		// One MyPresenter serves the ignore button of every row.
		myPresenter = new MyPresenter(context);
		this.data = data;
	}

	@Override
	protected void convert(final BaseAdapterHelper helper, final BidInfo item) {

		// Tapping the content sets its SwipeLayout parent to close on click; the content view must
		// be a direct child of a SwipeLayout, or the cast throws ClassCastException.
		helper.setOnClickListener(R.id.project_item_content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SwipeLayout) v.getParent()).setClickToClose(true);
			}
		});
		helper.setText(R.id.project_item_coach_name, item.getName());
		helper.setText(R.id.project_item_class_count, item.getExpClass() + "小时");
		// expPrice sums the '#'-separated prices; e.g. "100#50.5" gives 150.5, shown as ¥150.5. A
		// null field shows ¥0.0, and a part that doesn't parse is logged and adds nothing.
		float expPrice = 0;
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
		helper.setText(R.id.project_item_class_price, "¥" + expPrice);
		helper.setText(R.id.project_item_total_class, item.getTotalHour() + "");
		helper.setText(R.id.project_item_teach_year, "执教" + item.getTeachYears() + "年");
		int num = item.getcTotalNum();
		int grade = item.getcTotalGrade();
		// Average rating is total grade over rating count, e.g. 45 over 10 gives 4.5分; with no
		// ratings it stays 0.0 instead of dividing by zero.
		float score = 0;
		if (num != 0) {
			score = (float) grade / num;
		}
		helper.setText(R.id.project_item_score, score + "分");
		helper.setText(R.id.project_item_site, item.getTeachSite());
		// The placeholder is set on every bind, so a recycled row doesn't keep the previous item's
		// avatar while the download runs.
		helper.setImageBitmap(
				R.id.project_item_avatar,
				BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.icon_head_gray)));
		// Tagged with the item it shows now, so a reply for an earlier item of this row is dropped.
		final View avatar = helper.getView(R.id.project_item_avatar);
		avatar.setTag(item);
		HttpUtils.getImageByUrl(item.getHeadImage(), 80, 80,
				new HttpUtils.ImageResponseListener() {
					@Override
					public void onSuccess(Bitmap response) {
						if (avatar.getTag() != item) {
							return;
						}
						helper.setImageBitmap(R.id.project_item_avatar,
								BitmapUtils.toRoundBitmap(response));
					}

					@Override
					public void onError(VolleyError error) {
						if (avatar.getTag() != item) {
							return;
						}
						helper.setImageBitmap(R.id.project_item_avatar,
								BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
										context.getResources(),
										R.drawable.icon_head_gray)));
					}
				});

		helper.setOnClickListener(R.id.project_item_ignore, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myPresenter.ignoreBid(new IUserIgnoreBidView() {

					// Loading and failure callbacks are empty, so an ignore attempt shows no
					// progress and a failure leaves the row in place.
					@Override
					public void showLoading() {

					}

					@Override
					public void hideLoading() {

					}

					@Override
					public int getUid() {
						// The file name is set right before reading so the uid comes from sp_user;
						// a missing key yields the default 0.
						SPUtils.setFileName("sp_user");
						return (Integer) SPUtils.get(context, "uid", 0);
					}

					@Override
					public int getBidId() {
						return item.getId();
					}

					@Override
					public int getDreamId() {
						SPUtils.setFileName("sp_user");
						return (Integer) SPUtils.get(context, "dreamId", 0);
					}

					@Override
					public void handleIgnoreSuccess() {
						// Removes the entry at the helper's position as read when the success
						// arrives.
						remove(helper.getPosition());
					}

					@Override
					public void handleFailed(int errorCode) {

					}
				});
			}
		});

	}

}
