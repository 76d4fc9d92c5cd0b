/*
 * Lets the user edit six body measurements (weight, height, body-fat percentage, waistline, bust
 * and hip) and save them through the presenter. On creation the fields are filled from a
 * serialized MyIndex intent extra or, when it is absent, from stored preferences, and only
 * positive values are shown. A save click requires weight and height, parses all six fields into
 * int fields, and rejects weight above 400 or height above 300. It then hands off to MyPresenter,
 * which reads getUserBean and calls back showLoading, hideLoading, handleSuccess or handleFailed.
 * On success the values are stored and weight and height go back to the caller as the activity
 * result.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldelin.R;
import com.meldelin.bean.MyIndex;
import com.meldelin.bean.User;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.ui.IEditUserInfoView;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.util.DebugLog;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

public class EditMyInfoActivity extends Activity implements IEditUserInfoView {

    /**
     * Shared by the cancel and save views; onClick tells them apart by view id.
     */
    View.OnClickListener onClickListener;
    private TextView cancel;
    private TextView save;
    private EditText weightEdit;
    private EditText heightEdit;
    private EditText bfpEdit;
    private EditText waistlineEdit;
    private EditText hipEdit;
    private EditText bustEdit;
    private TextView weightUnit;
    private TextView heightUnit;
    private TextView bfpUnit;
    private TextView bustUnit;
    private TextView waistlineUnit;
    private TextView hipUnit;
    /**
     * Attached only to weightEdit. It logs the text at each stage of an edit and shows the weight
     * unit label only while the field holds non-blank text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            DebugLog.i("输入前：" + charSequence);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            DebugLog.i("输入中：" + charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            DebugLog.i("输入后：" + editable);
            // Trimming means a field holding only spaces counts as empty and hides the unit.
            if (editable.toString().trim().length() != 0) {
                weightUnit.setVisibility(View.VISIBLE);
            } else {
                weightUnit.setVisibility(View.GONE);
            }
        }
    };
    /**
     * These hold the values parsed by the last save click. getUserBean and handleSuccess read them,
     * so they must be set before the presenter is called.
     */
    private int weight;
    private int height;
    private int bfp;
    private int waistline;
    private int bust;
    private int hip;
    /**
     * Fetched in onCreate and used only by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    private MyPresenter myPresenter;
    /**
     * Null when the launching intent carries no "myIndex" extra; in that case onCreate falls back
     * to preferences.
     */
    private MyIndex myIndex;

    /**
     * Created lazily on the first showLoading and reused after that.
     */
    private DialogLoading dialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit);
        myPresenter = new MyPresenter(this);
        inputMethodManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must run before the fields are filled, because setText needs the EditText references and
        // the watchers attached here. Each setText below fires afterTextChanged, so every
        // prefilled field also shows its unit label.
        initView();
        Intent editData = this.getIntent();
        if (editData != null) {
            myIndex = (MyIndex) editData.getSerializableExtra("myIndex");

            if (myIndex != null) {
                // The int cast truncates toward zero, so 65.8 would show as "65". A value that
                // truncates to 0 or below leaves the field empty rather than showing "0".
                if ((int)myIndex.getWeight() > 0) {
                    weightEdit.setText("" + (int) myIndex.getWeight());
                }
                if ((int)myIndex.getHeight() > 0) {
                    heightEdit.setText("" + (int) myIndex.getHeight());
                }
                if ((int)myIndex.getBfp() > 0) {
                    bfpEdit.setText("" + (int) myIndex.getBfp());
                }
                if ((int)myIndex.getWaistline() > 0) {
                    waistlineEdit.setText("" + (int) myIndex.getWaistline());
                }
                if ((int)myIndex.getBust() > 0) {
                    bustEdit.setText("" + (int) myIndex.getBust());
                }
                if ((int)myIndex.getHip() > 0) {
                    hipEdit.setText("" + (int) myIndex.getHip());
                }
            } else {
                // Each key defaults to 0 when missing, so a key that was never saved leaves its
                // field empty because of the checks that follow.
                int tempWeight, tempHeight, tempBfp, tempBust, tempHip, tempWaist;
                tempWeight = (int) SPUtils.get(this, "weight", 0);
                tempHeight = (int) SPUtils.get(this, "height", 0);
                tempBfp = (int) SPUtils.get(this, "bfp", 0);
                tempBust = (int) SPUtils.get(this, "bust", 0);
                tempHip = (int) SPUtils.get(this, "hip", 0);
                tempWaist = (int) SPUtils.get(this, "waistline", 0);
                if (tempWeight > 0) {
                    weightEdit.setText("" + tempWeight);
                }
                if (tempHeight > 0) {
                    heightEdit.setText("" + tempHeight);
                }
                if (tempBfp > 0) {
                    bfpEdit.setText("" + tempBfp);
                }
                if (tempWaist > 0) {
                    waistlineEdit.setText("" + tempWaist);
                }
                if (tempBust > 0) {
                    bustEdit.setText("" + tempBust);
                }
                if (tempHip > 0) {
                    hipEdit.setText("" + tempHip);
                }
            }
        }
    }

    private void initView() {

        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.user_info_cancel:
                        finish();
                        break;
                    case R.id.user_info_save:
                        // Only weight and height are mandatory; an empty optional field is stored
                        // as 0 by the parsing below.
                        if (weightEdit.getText().length() == 0 ) {
                            T.showShort(EditMyInfoActivity.this, "请填写体重");
                            return ;
                        }
                        if (heightEdit.getText().length() == 0) {
                            T.showShort(EditMyInfoActivity.this, "请填写身高");
                            return ;
                        }
                        // Integer.valueOf throws on text such as "70.5", or on digits beyond the
                        // int range, and the catch then stops the save with a format toast. Fields
                        // parsed before the failure keep their new values, but the presenter is
                        // never reached, and the next save reassigns all six.
                        try {
                            if (!weightEdit.getText().toString().trim().equals("")) {
                                weight = Integer.valueOf(weightEdit.getText().toString());
                            } else {
                                weight = 0;
                            }
                            if (!heightEdit.getText().toString().trim().equals("")) {
                                height = Integer.valueOf(heightEdit.getText().toString());
                            } else {
                                height = 0;
                            }
                            if (!bfpEdit.getText().toString().trim().equals("")) {
                                bfp = Integer.valueOf(bfpEdit.getText().toString());
                            } else {
                                bfp = 0;
                            }
                            if (!waistlineEdit.getText().toString().trim().equals("")) {
                                waistline = Integer.valueOf(waistlineEdit.getText().toString());
                            } else {
                                waistline = 0;
                            }
                            if (!bustEdit.getText().toString().trim().equals("")) {
                                bust = Integer.valueOf(bustEdit.getText().toString());
                            } else {
                                bust = 0;
                            }
                            if (!hipEdit.getText().toString().trim().equals("")) {
                                hip = Integer.valueOf(hipEdit.getText().toString());
                            } else {
                                hip = 0;
                            }
                        } catch (Exception e) {
                            T.showShort(EditMyInfoActivity.this, "输入格式错误");
                            return ;
                        }
                        // Only upper bounds are checked here: 401 is rejected and 400 accepted.
                        // When both values are too large, only the weight dialog appears because
                        // of the else-if.
                        if (weight > 400) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditMyInfoActivity.this);
                            builder.setMessage("请输入合理体重");
                            // A null listener means OK just closes the dialog and leaves the user
                            // on the form with their input intact.
                            builder.setPositiveButton("确定", null);
                            builder.show();
                            return ;
                        } else if (height > 300) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EditMyInfoActivity.this);
                            builder.setMessage("请输入合理身高");
                            builder.setPositiveButton("确定", null);
                            builder.show();
                            return ;
                        }
                        // The presenter reads the values back through getUserBean, so the parsing
                        // above must finish first.
                        myPresenter.editMyInfo(EditMyInfoActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };

        // These listeners are registered before the EditTexts are looked up. That order is
        // harmless because onClick can only run after onCreate has returned.
        findViewById(R.id.user_info_cancel).setOnClickListener(onClickListener);
        findViewById(R.id.user_info_save).setOnClickListener(onClickListener);
        weightEdit = (EditText) findViewById(R.id.user_info_edit_weight);
        heightEdit = (EditText) findViewById(R.id.user_info_edit_height);
        bfpEdit = (EditText) findViewById(R.id.user_info_bmi);
        waistlineEdit = (EditText) findViewById(R.id.user_info_waistline);
        bustEdit = (EditText) findViewById(R.id.user_info_bust);
        hipEdit = (EditText) findViewById(R.id.user_info_hipline);
        weightUnit = (TextView) findViewById(R.id.user_info_weight_unit);
        heightUnit = (TextView) findViewById(R.id.user_info_height_unit);
        bfpUnit = (TextView) findViewById(R.id.user_info_bfp_unit);
        waistlineUnit = (TextView) findViewById(R.id.user_info_waistline_unit);
        bustUnit = (TextView) findViewById(R.id.user_info_bust_unit);
        hipUnit = (TextView) findViewById(R.id.user_info_hipline_unit);
        // Weight uses the shared logging watcher. Each of the other five fields gets its own
        // watcher with the same show-unit-while-non-blank rule.
        weightEdit.addTextChangedListener(textWatcher);
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() != 0) {
                    heightUnit.setVisibility(View.VISIBLE);
                } else {
                    heightUnit.setVisibility(View.GONE);
                }
            }
        });

        bfpEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() != 0) {
                    bfpUnit.setVisibility(View.VISIBLE);
                } else {
                    bfpUnit.setVisibility(View.GONE);
                }
            }
        });

        waistlineEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() != 0) {
                    waistlineUnit.setVisibility(View.VISIBLE);
                } else {
                    waistlineUnit.setVisibility(View.GONE);
                }
            }
        });

        hipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() != 0) {
                    hipUnit.setVisibility(View.VISIBLE);
                } else {
                    hipUnit.setVisibility(View.GONE);
                }
            }
        });

        bustEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().trim().length() != 0) {
                    bustUnit.setVisibility(View.VISIBLE);
                } else {
                    bustUnit.setVisibility(View.GONE);
                }
            }
        });

        // Tapping a field moves the cursor to the end of its text, so typing appends to a
        // prefilled value.
        weightEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightEdit.setSelection(weightEdit.getText().length());
            }
        });
        heightEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heightEdit.setSelection(heightEdit.getText().length());
            }
        });
        bfpEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bfpEdit.setSelection(bfpEdit.getText().length());
            }
        });
        waistlineEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waistlineEdit.setSelection(waistlineEdit.getText().length());
            }
        });
        bustEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bustEdit.setSelection(bustEdit.getText().length());
            }
        });
        hipEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hipEdit.setSelection(hipEdit.getText().length());
            }
        });
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping empty space
     * hides the keyboard. The focus and window-token checks keep hideSoftInputFromWindow from
     * being called without a token.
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
    protected void onResume() {
        // onResume runs after onCreate has filled the fields, so each cursor lands after its
        // prefilled value instead of at the start.
        weightEdit.setSelection(weightEdit.getText().length());
        heightEdit.setSelection(heightEdit.getText().length());
        bfpEdit.setSelection(bfpEdit.getText().length());
        waistlineEdit.setSelection(waistlineEdit.getText().length());
        bustEdit.setSelection(bustEdit.getText().length());
        hipEdit.setSelection(hipEdit.getText().length());
        super.onResume();
    }

    /**
     * Builds a user from the stored uid and the entered body measurements.
     * @return user
     */
    @Override
    public User getUserBean() {
        User user = new User();
        // The uid comes from preferences and is 0 when none is stored. Only the body measurements
        // come from this screen.
        user.setUid((int) SPUtils.get(this, "uid", 0));
        user.setWeight(weight);
        user.setHeight(height);
        user.setBfp(bfp);
        user.setWaistline(waistline);
        user.setBust(bust);
        user.setHip(hip);
        return user;
    }

    @Override
    public void showLoading() {
        // The dialog is not cancelable, so the back key cannot dismiss it while a request is in
        // progress.
        if (dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(false);
        }

        // The isShowing guard lets the presenter call showLoading repeatedly without stacking show
        // calls.
        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if showLoading was never called or the dialog is already closed.
        if (dialogLoading != null && dialogLoading.isShowing()) {
            dialogLoading.dismiss();
        }
    }

    @Override
    public void handleSuccess() {
        T.showShort(this, "保存成功");
        // The preference file name is switched before the writes below. The stored values are the
        // ones parsed on the last save click, and they are what onCreate reads back the next time
        // no MyIndex extra is passed.
        SPUtils.setFileName("sp_user");

        SPUtils.put(this, "weight", weight);
        SPUtils.put(this, "height", height);
        SPUtils.put(this, "bfp", bfp);
        SPUtils.put(this, "waistline", waistline);
        SPUtils.put(this, "bust", bust);
        SPUtils.put(this, "hip", hip);
        Intent intent = new Intent();
        // Only weight and height are returned to the caller. The other four measurements reach
        // later screens only through preferences.
        intent.putExtra("weight", weight);
        intent.putExtra("height", height);
        // setResult has to come before finish so the caller receives this intent with its result.
        setResult(1048579, intent);
        finish();
    }

    @Override
    public void handleFailed(int errorCode) {
        // Only an overdue token or a sign error opens the login screen. Every other code is
        // ignored here and the form stays open.
        switch (errorCode) {
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                // 需要登录
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }
}
