/*
 * Collects free-text feedback and sends it through MyPresenter. A publish click with blank or
 * whitespace-only text shows a toast. Otherwise the presenter pulls the text from getMessage and
 * the type from getType, drives the loading dialog, and on success the activity shows a toast and
 * closes.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IFeedbackView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.T;

public class FeedbackActivity extends Activity implements IFeedbackView {

    private TextView back;
    private EditText content;
    private TextView publish;

    private MyPresenter myPresenter;
    private InputMethodManager inputMethodManager;
    private DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        myPresenter = new MyPresenter(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.feedback_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // This listener reads content, which is assigned a few lines later. That works because
        // clicks only arrive after onCreate has returned.
        findViewById(R.id.feedback_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (content.getText().toString().trim().equals("")) {
                    T.showShort(FeedbackActivity.this, "请先填写内容");
                } else {
                    myPresenter.feedback(FeedbackActivity.this);
                }
            }
        });
        content = (EditText) findViewById(R.id.feedback_content);
    }

    /**
     * Hides the soft keyboard when a touch lands on no consuming view, in the same way as the
     * profile edit screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(this.getCurrentFocus() != null){
                if(this.getCurrentFocus().getWindowToken() != null){
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String getMessage() {
        // Returns the text untrimmed; only the publish check trims it.
        return content.getText().toString();
    }

    @Override
    public int getType() {
        // Every feedback is sent with the same constant type value 1.
        return 1;
    }

    @Override
    public void showLoading() {
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(false);
        }

        // The isShowing guard prevents a second show call when the presenter requests loading
        // again.
        if (!dialogLoading.isShowing()) {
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
    public void handleFeedbackSuccess() {
        T.showShort(this, "成功传达");
        FeedbackActivity.this.finish();
    }

    @Override
    public void handleFeedbackFailed(int errorCode) {

    }
}
