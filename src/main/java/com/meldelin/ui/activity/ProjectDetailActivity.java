/*
 * Shows one coach's bid on a user's request and lets the user accept or ignore it, change coach,
 * call the coach or open the coach's page. onCreate reads bidId and dreamId from the launching
 * intent, binds views and clicks, asks MyPresenter for the bid detail, and registers three payment
 * broadcast receivers that onDestroy unregisters. handleBidSuccess fills the screen and stores
 * cash, expClass and expPrice; handleAcceptSuccess later passes these to BudgetAddDialog with the
 * prepayment fields. The content layout stays invisible until a bid-detail, accept or failure
 * callback makes it visible.
 */
package com.meldelin.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.BidDetailData;
import com.meldelin.bean.PrePaymentInfo;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IGetBidDetailView;
import com.meldelin.ui.IUserAcceptBidView;
import com.meldelin.ui.IUserChangeCoachView;
import com.meldelin.ui.IUserIgnoreBidView;
import com.meldelin.ui.dialog.BudgetAddDialog;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements four view interfaces: getUid, getDreamId and getBidId supply ids, and the handle*
 * methods receive results and errors.
 */
public class ProjectDetailActivity extends Activity implements IGetBidDetailView,IUserAcceptBidView,IUserIgnoreBidView,
IUserChangeCoachView{
	
	/**
	 * Both ids stay 0 when the launching intent carries no matching extra.
	 */
	private int bidId;
	private int dreamId;
	
	private MyPresenter myPresenter;
	private DialogLoading dialogLoading;
	
	private TextView accept;
	private TextView ignore;
	private TextView onTaught;
	private TextView onTaughtChangeCoach;
	private RelativeLayout detailToCoach;
	private TextView back;
	private ImageView avatar;
	private TextView coachName;
	private TextView lessonPrice;
	private TextView teachYear;
	private TextView commentNum;
	private RatingBar ratingBar;
	
	private TextView firstExp;
	private TextView secondExp;
	private TextView totalTime;
	private TextView saveMoney;
	
	private TextView projectContent;
	private TextView projectDate;
	private TextView projectStatus;
	private TextView coachPhoneNum;
	
	private LinearLayout optionAccept;
	private LinearLayout optionTime;
	
	private LinearLayout touchCoach;
	private BidDetailData bidDetailData;
	private PrePaymentInfo prePaymentInfo;
	private BudgetAddDialog budgetAddDialog;
	
	private TextView sitePriceFirst;
	private TextView sitePriceSecond;
	private String phoneNum;
	private RelativeLayout saveArea;
	private RelativeLayout contentLayout;
	
	/**
	 * Taken from the loaded bid and used by the coach-page click; it is 0 until handleBidSuccess
	 * has run.
	 */
	private int coachId;
	
	/**
	 * cash, expPrice and expClass come from the last loaded bid detail and are forwarded in the
	 * intent that handleAcceptSuccess builds.
	 */
	private int cash;
	private int expPrice;
	private int expClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_detail_layout);
		// Runs before the presenter is created and asked for data, so later SPUtils reads such as
		// getUid's use this file name.
		SPUtils.setFileName("sp_user");
		
		myPresenter = new MyPresenter(this);
		
		Intent data = getIntent();
		
		if(data != null)
		{
			bidId = data.getIntExtra("bidId", 0);
			dreamId = data.getIntExtra("dreamId", 0);
		}
		
		// initView must run before initEvent, because initEvent uses the view fields that initView
		// assigns; the detail request comes after both so its results have views to write into.
		initView();
		initEvent();
		
		myPresenter.getBidDetail(this);

		// Each receiver registered here is unregistered in onDestroy; the two sets must stay in
		// step, or onDestroy fails on a receiver that was never registered.
		IntentFilter payDone = new IntentFilter("com.meldelin.pay.success");
		registerReceiver(wxPayDone, payDone);
		
		
		IntentFilter payFailed = new IntentFilter("com.meldelin.pay.failed");
		registerReceiver(wxPayFailed, payFailed);
		
		IntentFilter payCancel = new IntentFilter("com.meldelin.pay.cancel");
		registerReceiver(wxPayCancel, payCancel);
        // Placeholder avatar that stays until the coach image request in handleBidSuccess
        // succeeds.
        avatar.setImageResource(R.drawable.img_head);

	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(wxPayDone);
		unregisterReceiver(wxPayFailed);
		unregisterReceiver(wxPayCancel);
		super.onDestroy();
	}
	
	private void initView()
	{
		accept = (TextView) findViewById(R.id.project_detail_bottom_option_accept_accept);
		ignore = (TextView) findViewById(R.id.project_detail_bottom_option_accept_ignore);
		
		onTaught = (TextView) findViewById(R.id.project_detail_bottom_option_time_taught);
		onTaughtChangeCoach = (TextView) findViewById(R.id.project_detail_bottom_option_time_change_coach);
		touchCoach = (LinearLayout) findViewById(R.id.project_detail_coach_phone);
		
		detailToCoach = (RelativeLayout) findViewById(R.id.project_detail_to_coach);
		
		back = (TextView) findViewById(R.id.project_detail_back);
		
		avatar = (ImageView) findViewById(R.id.coach_home_page_avatar);
		coachName = (TextView) findViewById(R.id.project_detail_coach_name);
		lessonPrice = (TextView) findViewById(R.id.project_detail_price);
		teachYear = (TextView) findViewById(R.id.project_detail_teach_year);
		commentNum = (TextView) findViewById(R.id.project_detail_comment_num);
		ratingBar = (RatingBar) findViewById(R.id.project_detail_rating_bar);
		
		firstExp = (TextView) findViewById(R.id.project_detail_first_exp_class);
		secondExp = (TextView) findViewById(R.id.project_detail_second_exp_class);
		totalTime = (TextView) findViewById(R.id.project_detail_total_time);
		saveMoney = (TextView) findViewById(R.id.project_detail_save_money);
		
		projectContent = (TextView) findViewById(R.id.project_detail_project);
		projectDate = (TextView) findViewById(R.id.project_detail_date);
		projectStatus = (TextView) findViewById(R.id.project_detail_status);
		coachPhoneNum = (TextView) findViewById(R.id.project_detail_coach_phone_number);
		
		optionAccept = (LinearLayout) findViewById(R.id.project_detail_bottom_option_accept);
		optionTime = (LinearLayout) findViewById(R.id.project_detail_bottom_option_time);
		sitePriceFirst = (TextView) findViewById(R.id.project_detail_site_price_first);
		sitePriceSecond = (TextView) findViewById(R.id.project_detail_site_price_second);
		
		saveArea = (RelativeLayout) findViewById(R.id.project_detail_save_area);
		contentLayout = (RelativeLayout) findViewById(R.id.project_detail_content);
		
	}
	
	/**
	 * Neither onTaught nor the two bottom bars get listeners here. The phone row stays hidden
	 * until acceptFlag 2, and the content stays invisible until a callback reveals it.
	 */
	private void initEvent()
	{
		accept.setOnClickListener(onClickListener);
		ignore.setOnClickListener(onClickListener);
		
		detailToCoach.setOnClickListener(onClickListener);
		touchCoach.setVisibility(View.GONE);
		
		back.setOnClickListener(onClickListener);
		
		onTaughtChangeCoach.setOnClickListener(onClickListener);

		coachPhoneNum.setOnClickListener(onClickListener);
		contentLayout.setVisibility(View.INVISIBLE);
		
	}
	
	@Override
	public int getUid()
	{
		// Returns 0 when no uid is stored, per the default argument; the cast requires the stored
		// value to be an Integer.
		return (Integer) SPUtils.get(this, "uid", 0);
	}
	
	@Override
	public int getDreamId()
	{
		return dreamId;
	}
	
	@Override
	public int getBidId()
	{
		return bidId;
	}
	
	@Override
	public void showLoading()
	{
		// The dialog is created once and reused; being cancelable, the back key can dismiss it.
		// The isShowing check stops a second show call from stacking it.
		if (dialogLoading == null)
		{
			dialogLoading = new DialogLoading(this, R.style.MyDialog);
			dialogLoading.setCancelable(true);
		}

		if (!dialogLoading.isShowing())
		{
			dialogLoading.show();
		}
	}
	
	@Override
	public void hideLoading()
	{
		// The null check covers hideLoading being called before showLoading ever ran.
		if (dialogLoading != null && dialogLoading.isShowing())
		{
			dialogLoading.dismiss();
		}
	}

	@Override
	public void handleChangeCoachSuccess()
	{
		T.showLong(this, "更换成功");
		finish();
	}

	@Override
	public void handleChangeCoachFailed(int errorCode)
	{
		
	}
	
	@Override
	public void handleIgnoreSuccess()
	{
		T.showLong(this, "忽略成功");
		finish();
	}
	
	@Override
	public void handleBidSuccess(Object obj)
	{
		// Reset before parsing because expPrice is built with +=; without this, reloading the
		// detail after accepting would add the trial prices a second time.
		cash = 0;
		expClass = 0;
		expPrice = 0;
		
		// If obj is not a BidDetailData the three values stay 0 and the screen is only revealed,
		// with no text filled in.
		if (obj instanceof BidDetailData)
		{
			bidDetailData = (BidDetailData) obj;
			
			coachId = bidDetailData.getBid().getCoachId();
			
			// Requests the coach's head image at 80 by 80. It is shown cropped round on success
			// and falls back to the default drawable on error.
			HttpUtils.getImageByUrl(bidDetailData.getCoach().getHeadImage(), 80 , 80, new HttpUtils.ImageResponseListener()
			{

				@Override
				public void onSuccess(Bitmap response)
				{
					avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
				}

				@Override
				public void onError(VolleyError error)
				{
			        avatar.setImageResource(R.drawable.img_head);
					
				}
			});
			cash = (int) bidDetailData.getCash();
			expClass = bidDetailData.getBid().getExpClass();
			// Shows classes attended over trial classes, e.g. 1 of 2 gives "1/2".
			onTaught.setText(bidDetailData.getBid().getGoClass() + "/" + expClass);
			
			coachName.setText(bidDetailData.getCoach().getName());
			lessonPrice.setText("￥" + (int)bidDetailData.getCoach().getLessonPrice() + "/小时");
			teachYear.setText("执教" + bidDetailData.getCoach().getTeachYears() + "年");
			commentNum.setText(bidDetailData.getCoach().getcTotalNum() + "人评价");
			
			// The average rating is total grade divided by review count; the zero check avoids
			// dividing by zero for a coach with no reviews.
			if(bidDetailData.getCoach().getcTotalNum() != 0)
			{
				ratingBar.setRating(bidDetailData.getCoach().getcTotalGrade() / bidDetailData.getCoach().getcTotalNum());
			}
			else
			{
				ratingBar.setRating(0);
			}
			
			// Trial prices come as one or two "#"-separated numbers. For "120#80.5" the labels
			// read ￥120 and ￥80, and expPrice becomes 120 + 80 = 200, since each value is
			// truncated to int before it is added.
			String[] prices = bidDetailData.getBid().getExpPrice().split("#");
			if(prices.length != 0)
			{
				float firstPrice = Float.valueOf(prices[0].trim());
				firstExp.setText("￥" + (int)firstPrice);
				expPrice += (int)firstPrice;
				if(prices.length > 1)
				{
					float secondPrice = Float.valueOf(prices[1].trim());
					secondExp.setText("￥" + (int)secondPrice);
					expPrice += (int)secondPrice;
				}
			}
			
			totalTime.setText(bidDetailData.getBid().getTotalHour() + "小时");
			projectContent.setText(bidDetailData.getBid().getProgram());
			
			// atime is in seconds, so it is scaled to milliseconds for Date; the long literal
			// keeps the product from overflowing int. The month-day text uses the device's default
			// time zone.
			Date date = new Date(bidDetailData.getBid().getAtime() * 1000L);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日", Locale.CHINA);
			projectDate.setText(dateFormat.format(date));
			
			// Flag 1, not yet chosen, shows the pending status and the accept/ignore bar. Flag 2,
			// adopted, shows the taught-count/change-coach bar and the phone row. Any other flag
			// leaves visibility unchanged.
			switch (bidDetailData.getAcceptFlag())
			{
			case 1://未选定
				projectStatus.setText("待采纳");
				optionAccept.setVisibility(View.VISIBLE);
				optionTime.setVisibility(View.GONE);
				touchCoach.setVisibility(View.GONE);
				break;
				
			case 2://采纳
				projectStatus.setText("已采纳");
				optionAccept.setVisibility(View.GONE);
				optionTime.setVisibility(View.VISIBLE);
				touchCoach.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			
			// A null or empty site-fee string leaves both site labels untouched.
			String siteStr = bidDetailData.getBid().getSiteFee();
			
			if(siteStr != null && siteStr.length() != 0)
			{
				String[] siteTemp = siteStr.split("#");
				
				if(siteTemp.length != 0)
				{
					// The first slot means free when it is "0", but the second means free when it
					// is "1". So "0#1" shows both free, "1#0" shows both paid by the student, and
					// a missing second slot counts as paid by the student.
					if(siteTemp[0].equals("0"))
					{
						sitePriceFirst.setText("免费");
					}
					else
					{
						sitePriceFirst.setText("学员承担");
					}
					
					if(siteTemp.length > 1 && siteTemp[1].equals("1"))
					{
						sitePriceSecond.setText("免费");
					}
					else
					{
						sitePriceSecond.setText("学员承担");
					}
				}
			}
			
			// Cached for the call confirmation dialog, which builds its tel: URI from it.
			phoneNum = bidDetailData.getCoach().getPhone();
			coachPhoneNum.setText(bidDetailData.getCoach().getPhone());
			
			// Discount is hourly price times total hours minus the budget, truncated to int. For
			// example 150 × 10 − 1200 = 300 shows a ￥300 discount, while zero or a negative result
			// hides the area.
			int saved = (int) (bidDetailData.getCoach().getLessonPrice() * bidDetailData.getBid().getTotalHour() - bidDetailData.getCoach().getBudget());
			if(saved > 0)
			{
				saveMoney.setText("教练让利 ￥" + saved);
				saveArea.setVisibility(View.VISIBLE);
			}
			else
			{
				saveArea.setVisibility(View.GONE);
			}
		}
		
		// Runs whether or not obj matched, so the screen never stays invisible after a successful
		// response.
		contentLayout.setVisibility(View.VISIBLE);

	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void handleAcceptSuccess(Object obj)
	{
		
		// A PrePaymentInfo means payment is needed: its fields and the trial values from the last
		// detail load go into BudgetAddDialog. A null obj means acceptance finished without
		// payment.
		if(obj instanceof PrePaymentInfo)
		{
			prePaymentInfo = (PrePaymentInfo) obj;
		}
		if(obj != null)
		{
			
			Intent data = new Intent();
			data.putExtra("noncestr", prePaymentInfo.getNoncestr());
			data.putExtra("sign", prePaymentInfo.getSign());
			data.putExtra("prepayid", prePaymentInfo.getPrepayid());
			data.putExtra("timestamp", prePaymentInfo.getTimestamp());
			data.putExtra("expClass", expClass);
			data.putExtra("expPrice", expPrice);
			data.putExtra("cash", cash);
			
			budgetAddDialog = new BudgetAddDialog(this, R.style.MyDialog, data);
			budgetAddDialog.show();
		}
		else
		{
		      // Confirming or cancelling this dialog both reload the detail, so the screen
		      // switches to the accepted layout either way.
		      final AlertDialog.Builder builderChange = new AlertDialog.Builder(this);
		      builderChange.setMessage("采纳成功！");
		      
		      builderChange.setPositiveButton("确定", new DialogInterface.OnClickListener()
			  {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					myPresenter.getBidDetail(ProjectDetailActivity.this);
				}
			  });
		      
		      builderChange.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					myPresenter.getBidDetail(ProjectDetailActivity.this);

				}
			});
		      builderChange.show();
		}
		
		contentLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void handleFailed(int errorCode)
	{
		// Revealed first so a failed request does not leave a blank screen.
		contentLayout.setVisibility(View.VISIBLE);
		
		switch (errorCode)
		{
		case HandleError.CODE_SQL_ERROR:
			DebugLog.e("系统繁忙");
			break;

		case 3001:
			DebugLog.e("参数错误");
			break;
			
		// Both token expiry and a bad signature are treated as logged out and open LoginActivity
		// on top of this activity, which is not finished.
		case HandleError.CODE_TOKEN_OVERDUE:
		case HandleError.CODE_SIGN_ERROR:
			T.showLong(this, "请先登录");
			
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;
			
		case 1004:
			T.showShort(this, "生成订单失败");
			break;
			
		case 2016:
			T.showLong(this, "未支付余款");
			break;
			
		case 2018:
			T.showLong(this, "存在未评论的体验课");
			break;

		default:
			break;
		}
	}
	
	/**
	 * One listener handles every clickable view by its id. Field initializers run when the
	 * activity is constructed, so this listener and the receivers below exist before onCreate uses
	 * them.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.project_detail_to_coach:
				Intent coachDetail = new Intent(ProjectDetailActivity.this, CoachHomePageActivity.class);
				coachDetail.putExtra("coachId", coachId);
				startActivity(coachDetail);
				break;
				
			// Accept goes to the presenter at once, without the confirmation dialog that ignore
			// and change coach use.
			case R.id.project_detail_bottom_option_accept_accept:
				myPresenter.acceptBid(ProjectDetailActivity.this);
				break;
				
			case R.id.project_detail_back:
				finish();
				break;
				
			case R.id.project_detail_bottom_option_accept_ignore:
				
			      final AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
			      builder.setMessage("确定忽略该教练的投标吗？");
			      
			      builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				  {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						myPresenter.ignoreBid(ProjectDetailActivity.this);
					}
				  });
			      // A null listener means the negative button only dismisses the dialog.
			      builder.setNegativeButton("取消", null);
			      
			      builder.show();
			      
				break;
				
			case R.id.project_detail_bottom_option_time_change_coach://更换教练
				
			      final AlertDialog.Builder builderChange = new AlertDialog.Builder(ProjectDetailActivity.this);
			      builderChange.setMessage("确定要更换教练吗？");
			      
			      builderChange.setPositiveButton("确定", new DialogInterface.OnClickListener()
				  {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						myPresenter.changeCoach(ProjectDetailActivity.this);
					}
				  });
			      builderChange.setNegativeButton("取消", null);
			      builderChange.show();
				break;
				
			case R.id.project_detail_coach_phone_number:
				
				AlertDialog.Builder call = new AlertDialog.Builder(ProjectDetailActivity.this);
				call.setMessage("确定拨打教练电话吗？\n" + phoneNum);
				call.setPositiveButton("确定", new DialogInterface.OnClickListener()
				  {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent();
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which Android allows only with the CALL_PHONE permission.
						intent.setAction("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" +phoneNum ));
						startActivity(intent);
					}
				  });
				call.setNegativeButton("取消", null);
				call.show();
				
				
				break;
				
			default:
				break;
			}

		}
	};
	
	/**
	 * Acts only while BudgetAddDialog is showing, so a success broadcast after that dialog was
	 * closed is ignored. Otherwise it closes the dialog and shows the same accepted dialog and
	 * reload as the no-payment path in handleAcceptSuccess.
	 */
	BroadcastReceiver wxPayDone = new BroadcastReceiver()
	{
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		public void onReceive(Context context, Intent intent)
		{
			
			if(budgetAddDialog != null && budgetAddDialog.isShowing())
			{
				budgetAddDialog.dismiss();
			      AlertDialog.Builder builderChange = new AlertDialog.Builder(ProjectDetailActivity.this);
			      builderChange.setMessage("采纳成功！");
			      
			      builderChange.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						myPresenter.getBidDetail(ProjectDetailActivity.this);
					}
				});
			      
			      builderChange.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface dialog)
					{
						myPresenter.getBidDetail(ProjectDetailActivity.this);
					}
				});
			      builderChange.show();
			}
		}
	};
	
	/**
	 * Shows its message on every failure broadcast, whether or not BudgetAddDialog is open, and
	 * leaves that dialog as it is.
	 */
	BroadcastReceiver wxPayFailed = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		      final AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
		      builder.setMessage("支付失败，请联系乐动客服");
		      builder.setPositiveButton("确定", null);
		      builder.show();
		}
	};
	
	/**
	 * Like the failure receiver, it only informs the user that payment was cancelled; nothing is
	 * reloaded.
	 */
	BroadcastReceiver wxPayCancel = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		      final AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDetailActivity.this);
		      builder.setMessage("用户取消支付");
		      builder.setPositiveButton("确定", null);
		      builder.show();
		}
	};
	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onResume()
	{
		super.onResume();
	}
}
