/*
 * Shows a payment dialog filled from an Intent that carries prepay fields and amounts. It displays
 * the stored cash, the amount still needed, and a description ending with the hours and the total
 * price. Commit passes the same Intent on to WXUtils.payment.
 */
package com.meldelin.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.util.WXUtils;

public class BudgetAddDialog extends Dialog {

	private Context context;
	private Button commit;
	private TextView storedCash;
	private TextView cashNeed;
	private TextView description;
	private TextView cancel;
	private Intent intent;
	private String noncestr;
	private String sign;
	private String prepayid;
	private int timestamp;
	private int expClass;
	private int expPrice;
	private int cash;

	public BudgetAddDialog(Context context) {
		// With no Intent, every amount stays 0 and the intent passed to payment is null.
		this(context,0,null);
	}

	public BudgetAddDialog(Context context, int theme,Intent data) {
		super(context, theme);
		this.context = context;
		// Each missing extra defaults to 0, and the prepay strings stay null.
		if(data!=null){
			this.intent =data;
			noncestr = data.getStringExtra("noncestr");
			sign = data.getStringExtra("sign");
			prepayid = data.getStringExtra("prepayid");
			timestamp = data.getIntExtra("timestamp",0);
			expClass = data.getIntExtra("expClass",0);
			expPrice = data.getIntExtra("expPrice",0);
			cash = data.getIntExtra("cash",0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_add_dialog);
		Window window = this.getWindow();
		WindowManager wm = window.getWindowManager();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = wm.getDefaultDisplay();
		// Width is the display width minus 56 pixels, centred, the same as the other dialogs.
		lp.width = d.getWidth() - 56;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		commit = (Button) findViewById(R.id.budget_add_commit);
		storedCash = (TextView) findViewById(R.id.budget_add_stored);
		cashNeed = (TextView) findViewById(R.id.budget_add_need);
		description = (TextView) findViewById(R.id.budget_add_description);
		cancel = (TextView) findViewById(R.id.budget_add_no);

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXUtils.payment(context, intent);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		storedCash.setText("￥" + cash);
		// With expPrice 300 and cash 120, the dialog shows ￥180 needed and relabels the button. If
		// cash covers the price, it shows ￥0 and the button keeps its layout label.
		if (expPrice - cash > 0) {
			cashNeed.setText("￥" + (expPrice - cash));
			commit.setText("立即支付");
		} else {
			cashNeed.setText("￥" + 0);
		}
		description.setText(context.getResources().getText(R.string.description));
		// The text is appended after the resource description in the black_alpha87 colour;
		// expClass 3 and expPrice 300 give "3个小时 共￥300".
		String temp = expClass + "个小时 共￥" + expPrice;
		SpannableString spannableString = new SpannableString(temp);
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_alpha87)),0,temp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		description.append(spannableString);
	}
}
