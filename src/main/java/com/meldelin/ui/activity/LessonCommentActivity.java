/*
 * Screen for rating a lesson with a coach. It reads the coach id, name, price string and class
 * index from the launching intent. The rating bar drives both the score label and which of three
 * tag sets appears on the four check boxes. It implements the comments view interface, so the
 * presenter can read uid, dream id, coach id, score, chosen tags and text, and report success or
 * failure back. On success it returns result code 4103 and closes.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IUserCommentsView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.DebugLog;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

import java.util.ArrayList;
import java.util.List;

public class LessonCommentActivity extends Activity implements IUserCommentsView{
    private TextView cancel, comment, coachName, cost, score;
    private EditText editContent;
    private RatingBar ratingBar;
    private CheckBox mark1, mark2, mark3, mark4;
    private DialogLoading dialogLoading;
    private MyPresenter myPresenter;
    /**
     * Shared by the cancel and comment labels. Comment hands this activity to the presenter as the
     * view to read from and report to.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lesson_evaluation_cancel:
                    finish();
                    break;
                case R.id.lesson_evaluation_comment:
                    myPresenter.userComments(LessonCommentActivity.this);
                    break;
            }
        }
    };
    private int coachId;
    private String name, expPrice;
    private int goClass;
    /**
     * Tag sets for low, middle and high ratings. Index i of a set goes to check box i+1.
     */
    private String[] ratingLevelOne = {"不够专业", "有点敷衍", "颜值不够", "性价比低"},
            ratingLevelTwo = {"有点专业", "态度还行", "颜值不错", "价格公道"},
            ratingLevelThree = {"非常专业", "耐心体贴", "颜值爆表", "价格超值"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_evaluation_layout);
        // Set before anything reads preferences, so getUid and getDreamId read from that file.
        SPUtils.setFileName("sp_user");
        myPresenter = new MyPresenter(this);
        initView();
        initEvent();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0 for the two ints.
            coachId = intent.getIntExtra("coachId", 0);
            expPrice = intent.getStringExtra("expPrice");
            goClass = intent.getIntExtra("goClass", 0);
            name = intent.getStringExtra("name");
        }
        coachName.setText(name);
        // Example: expPrice "100#180#250" with goClass 2 selects tempPrice[1], shown as "￥180". A
        // string without '#' yields one part, and the cost label is left unchanged.
        String[] tempPrice = expPrice.split("#");
        if (tempPrice != null && tempPrice.length > 1) {
            cost.setText("￥" + tempPrice[goClass - 1]);
        }
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.lesson_evaluation_cancel);
        comment = (TextView) findViewById(R.id.lesson_evaluation_comment);
        coachName = (TextView) findViewById(R.id.lesson_evaluation_coach_name);
        cost = (TextView) findViewById(R.id.lesson_evaluation_cost);
        score = (TextView) findViewById(R.id.lesson_evaluation_score);
        editContent = (EditText) findViewById(R.id.lesson_evaluation_edit);
        ratingBar = (RatingBar) findViewById(R.id.lesson_evaluation_rating);
        mark1 = (CheckBox) findViewById(R.id.lesson_evaluation_1);
        mark2 = (CheckBox) findViewById(R.id.lesson_evaluation_2);
        mark3 = (CheckBox) findViewById(R.id.lesson_evaluation_3);
        mark4 = (CheckBox) findViewById(R.id.lesson_evaluation_4);
        mark1.setText(ratingLevelThree[0]);
        mark2.setText(ratingLevelThree[1]);
        mark3.setText(ratingLevelThree[2]);
        mark4.setText(ratingLevelThree[3]);
        // Set here, before initEvent attaches the listener, so the listener does not fire. That is
        // why the top-tier tags and the "5" label are set by hand above.
        ratingBar.setRating(5);
        score.setText(5 + "分");
    }

    private void initEvent() {
        ratingBar.setOnRatingBarChangeListener(ratingBarChangeListener);
        cancel.setOnClickListener(onClickListener);
        comment.setOnClickListener(onClickListener);
    }

    @Override
    public int getUid() {
        return (Integer) SPUtils.get(this, "uid", 0);
    }

    @Override
    public int getDreamId() {
        return (Integer) SPUtils.get(this, "dreamId", 0);
    }

    @Override
    public int getCoachId() {
        return coachId;
    }

    @Override
    public int getScore() {
        // The float rating is truncated, so 3.5 is sent as 3.
        return (int) ratingBar.getRating();
    }

    /**
     * Joins the text of the checked boxes with '-' and drops the trailing dash. Example: boxes 1
     * and 3 checked at rating 5 gives "非常专业-颜值爆表". None checked gives "".
     */
    @Override
    public String getMultiSelect() {
        String multiStr = "";
        List<CheckBox> marks = new ArrayList<CheckBox>();
        marks.add(mark1);
        marks.add(mark2);
        marks.add(mark3);
        marks.add(mark4);
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i).isChecked()) {
                multiStr = multiStr + marks.get(i).getText().toString() + "-";
            }
        }
        if (multiStr.length() > 0) {
            multiStr = multiStr.substring(0, multiStr.length() - 1);
        }
        return multiStr;
    }

    @Override
    public String getContent() {
        return editContent.getText().toString().trim();
    }

    @Override
    public void showLoading() {
        // The dialog is created lazily, cannot be cancelled by the user, and is reused on later
        // calls.
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(false);
            dialogLoading.show();
        } else {
            dialogLoading.show();
        }
    }

    @Override
    public void hideLoading() {

        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void handleSuccess() {
        T.showShort(this, "评论成功");
        setResult(4103);
        finish();
    }

    @Override
    public void handleFailed(int errorCode) {
        // Token-overdue and sign errors open login while this screen stays in the stack. 3001 is
        // only logged, and other codes are ignored.
        switch (errorCode) {
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case 3001:
                DebugLog.e("非法参数");
                break;
        }
    }

    RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // The rating is cast to int before both the label and the switch. Example: 2.5 becomes
            // 2, which selects the low set. Check states are not cleared, so a checked box keeps
            // its check under the new text, and getMultiSelect reads that new text.
            score.setText((int) rating + "分");
            switch ((int) rating) {
                case 0:
                case 1:
                case 2:
                    mark1.setText(ratingLevelOne[0]);
                    mark2.setText(ratingLevelOne[1]);
                    mark3.setText(ratingLevelOne[2]);
                    mark4.setText(ratingLevelOne[3]);
                    break;
                case 3:
                    mark1.setText(ratingLevelTwo[0]);
                    mark2.setText(ratingLevelTwo[1]);
                    mark3.setText(ratingLevelTwo[2]);
                    mark4.setText(ratingLevelTwo[3]);
                    break;
                case 4:
                case 5:
                    mark1.setText(ratingLevelThree[0]);
                    mark2.setText(ratingLevelThree[1]);
                    mark3.setText(ratingLevelThree[2]);
                    mark4.setText(ratingLevelThree[3]);
                    break;
            }
        }
    };

}
