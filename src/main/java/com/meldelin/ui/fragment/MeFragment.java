/*
 * Drives the user's "me" screen: it loads a profile summary through a presenter and fills the
 * name, balance, dream title, BMI, weight, height, masked phone and avatar views from it. The
 * fragment also lets the user rename themselves inline, pick and upload a new avatar, bind a phone
 * number and log out. Presenters call back into it through the view interfaces: getName, getUid
 * and getUrl supply inputs, handleSuccess and handleFailed deliver results, and showLoading and
 * hideLoading toggle the progress bar. Shared state runs through SPUtils keys such as "status",
 * "uid" and the body measurements, which handleSuccess(Object) writes after each profile load.
 */
package com.meldelin.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.MyIndex;
import com.meldelin.bean.UpdateImageResult;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.presenter.UpdateImagePresenter;
import com.meldelin.ui.IEditUserNameView;
import com.meldelin.ui.IUpdateImageView;
import com.meldelin.ui.IUserIndexView;
import com.meldelin.ui.activity.BindPhoneNumActivity;
import com.meldelin.ui.activity.EditMyInfoActivity;
import com.meldelin.ui.activity.LoginActivity;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.T;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的Fragment
 */
public class MeFragment extends Fragment implements IUserIndexView, IUpdateImageView, IEditUserNameView {

    /**
     * myPresenter serves both the profile load (userIndex) and the rename (editUserName);
     * imagePresenter only uploads avatars and is given this fragment as its view at construction.
     */
    private MyPresenter myPresenter;
    private UpdateImagePresenter imagePresenter;
    private TextView name;
    private TextView budget;
    private TextView dreamTitle;
    private TextView bmiText;
    private TextView weightText;
    private TextView heightText;
    private TextView bindPhone;
    private TextView exchangeCode;
    private ProgressBar progress;
    private EditText nameEdit;
    private TextView nameSave;
    private TextView nameCancel;
    private ImageView exit;
    private ImageView avatar;
    private TextView phoneNum;
    /**
     * Last loaded profile; null until the first successful load, so opening the body-info screen
     * before then passes a null extra.
     */
    private MyIndex myIndex;
    private LinearLayout nameArea;
    private LinearLayout nameEditArea;

    /**
     * True while a profile request started by onHiddenChanged is pending, so onResume does not
     * start a second one; both result callbacks reset it.
     */
    private boolean refreshed = false;
    /**
     * Starts false, so the first onResume triggers a load when the fragment is visible from the
     * start.
     */
    private boolean hidden;
    /**
     * Reused list holding exactly one path per upload; it is cleared before each new avatar is
     * added.
     */
    private List<String> fileNames;
    /**
     * Local path of the picked image, kept so the upload success callback can decode and show the
     * same file.
     */
    private String avatarPath = "";
    /**
     * Trimmed text from the name editor; getName returns it to the presenter and handleSuccess()
     * writes it to the label and preferences.
     */
    private String nameString = "";
    /**
     * Read from the "status" preference (default -1); only values 1 and 3 let the dream title
     * show.
     */
    private int status;

    /**
     * Integer copies of the profile's body measurements, truncated from the model's values and
     * mirrored into preferences.
     */
    private int weight;
    private int height;
    private int bfp;
    private int waistline;
    private int bust;
    private int hip;

    private View mainView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout params of the root view in me_layout are not
        // applied from a parent.
        mainView = LayoutInflater.from(getActivity()).inflate(R.layout.me_layout, null);
        // Set before any SPUtils call in this fragment, including those in the callbacks below.
        SPUtils.setFileName("sp_user");
        // initView must run first because initEvent attaches listeners to the fields it fills.
        initView();
        initEvent();
        myPresenter = new MyPresenter(getActivity());
        imagePresenter = new UpdateImagePresenter(getActivity(), this);
        fileNames = new ArrayList<>();

        avatar.setImageResource(R.drawable.img_head);

        // Starts in read-only mode: name label shown, editor hidden.
        showName(true);

        return mainView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4102 is the bind-phone request; resultCode is not checked, so any returned intent with
        // "phoneNum" updates the label.
        if (requestCode == 4102 && data != null) {
            phoneNum.setText(data.getStringExtra("phoneNum"));
        }
        if (requestCode == 4112) {//选择图片后的返回
            DebugLog.i("选择图片返回");
            // A cancelled picker returns null data, in which case nothing is uploaded.
            if (data != null) {
                Uri uri = data.getData();
                DebugLog.i("资源路径:" + uri.toString());
                // resolveUri returns null for non-content URIs or empty queries, which the next
                // check filters out.
                avatarPath = resolveUri(getActivity(), uri);
                DebugLog.i("图片路径:" + avatarPath);
                if (avatarPath != null && avatarPath.length() != 0) {
                    DebugLog.i("开始上传");
                    fileNames.clear();
                    fileNames.add(avatarPath);
                    T.showLong(getActivity(), "正在上传");
                    imagePresenter.updateImage(fileNames, "imageData");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps a content URI to a file path by querying its DATA column; any other scheme, a null URI
     * or a cursor with no rows yields null. The cursor is closed whenever it was returned, even
     * when it has no first row.
     */
    public String resolveUri(Context context, Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("content".equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(projection[0]);
                    filePath = cursor.getString(index);
                    DebugLog.i("文件路径：" + filePath);
                }
                if (cursor != null)
                    cursor.close();
            }
        }
        return filePath;
    }

    private void initView(){
        name = (TextView) mainView.findViewById(R.id.me_name);
        budget = (TextView) mainView.findViewById(R.id.me_budget);
        dreamTitle = (TextView) mainView.findViewById(R.id.me_dream);
        bmiText = (TextView) mainView.findViewById(R.id.me_bmi_text);
        weightText = (TextView) mainView.findViewById(R.id.me_weight_text);
        heightText = (TextView) mainView.findViewById(R.id.me_height_text);
        bindPhone = (TextView) mainView.findViewById(R.id.me_bind_phone);
        exchangeCode = (TextView) mainView.findViewById(R.id.me_exchange_code);
        progress = (ProgressBar) mainView.findViewById(R.id.me_progress);
        nameEdit = (EditText) mainView.findViewById(R.id.me_name_edit);
        nameSave = (TextView) mainView.findViewById(R.id.me_name_save);
        nameCancel = (TextView) mainView.findViewById(R.id.me_name_cancel);
        exit = (ImageView) mainView.findViewById(R.id.me_exit);
        avatar = (ImageView) mainView.findViewById(R.id.me_avatar);
        phoneNum = (TextView) mainView.findViewById(R.id.me_binded_phone_num);
        nameArea = (LinearLayout) mainView.findViewById(R.id.me_name_area);
        nameEditArea = (LinearLayout) mainView.findViewById(R.id.me_name_edit_area);
    }

    private void initEvent() {
        bindPhone.setOnClickListener(onClickListener);
        exchangeCode.setOnClickListener(onClickListener);
        avatar.setOnClickListener(onClickListener);
        name.setOnClickListener(onClickListener);
        exit.setOnClickListener(onClickListener);
        nameSave.setOnClickListener(onClickListener);
        nameCancel.setOnClickListener(onClickListener);
        mainView.findViewById(R.id.me_body_info).setOnClickListener(onClickListener);
    }

    /**
     * Toggles between the read-only name row and the edit row; exactly one of the two is visible
     * after each call.
     */
    private void showName(boolean readOnly) {
        if (readOnly) {
            nameArea.setVisibility(View.VISIBLE);
            nameEditArea.setVisibility(View.GONE);
        } else {
            nameArea.setVisibility(View.GONE);
            nameEditArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener shared by all clickable views, dispatched on view id; ids without a case fall
     * through to default and do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.me_exit:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("确定要退出登录吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginOut();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                    break;
                case R.id.me_avatar:
                    // Starting the chooser can throw if no activity handles the intent; the
                    // failure is only logged.
                    try {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "请选择图片"), 4112);
                    } catch (Exception e) {
                        DebugLog.i("打开选择器异常");
                    }
                    break;
                case R.id.me_name:
                    showName(false);
                    break;
                case R.id.me_name_save:
                    // Whitespace-only input trims to empty and is rejected with a toast instead of
                    // being sent.
                    nameString = nameEdit.getText().toString().trim();
                    if (nameString.length() == 0) {
                        T.showLong(getActivity(), "请输入一个昵称");
                    } else {
                        // The presenter reads the new name back through getName; the editor closes
                        // immediately, before the server answers.
                        myPresenter.editUserName(MeFragment.this);
                        showName(true);
                    }
                    break;
                case R.id.me_name_cancel:
                    showName(true);
                    break;
                case R.id.me_body_info:
                    Intent editMyInfo = new Intent(getActivity(), EditMyInfoActivity.class);
                    // The body-info screen receives the whole profile object, so MyIndex must be
                    // storable as an intent extra.
                    editMyInfo.putExtra("myIndex", myIndex);
                    startActivity(editMyInfo);
                    break;
                case R.id.me_bind_phone:
                    Intent bind = new Intent(getActivity(), BindPhoneNumActivity.class);
                    // Result comes back to onActivityResult under request code 4102.
                    startActivityForResult(bind, 4102);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the WX flag, password, expiry and token preferences, then opens the login screen and
     * finishes the host activity so back navigation cannot return here.
     */
    private void loginOut() {
        SPUtils.put(getActivity(),"WX",false);
        SPUtils.put(getActivity(), "pass", "");
        SPUtils.put(getActivity(), "expires", 0);
        SPUtils.put(getActivity(), "token", "");
        Intent toLogin = new Intent(getActivity(), LoginActivity.class);
        startActivity(toLogin);
        getActivity().finish();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        DebugLog.i("MeFragment 隐藏状态改变");
        // Stored so onResume can skip loading while the fragment is hidden.
        this.hidden = hidden;
        if (!hidden) {
            // Marks a load in flight so a following onResume does not repeat it.
            refreshed = true;
            myPresenter.userIndex(this);
            // Only clears the dream title here; the title itself is set when the profile arrives
            // in handleSuccess(Object).
            status = (int) SPUtils.get(getActivity(), "status", -1);
            if (status == 1 || status == 3) {

            } else {
                dreamTitle.setText("");
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        DebugLog.i("MeFragment 恢复");
        // Loads on resume only when visible and no load from onHiddenChanged is pending.
        if (!refreshed && !hidden) {
            myPresenter.userIndex(this);
        }
        super.onResume();
    }

    @Override
    public String getUrl() {
        return "https://app.example/user/handleimage";
    }

    @Override
    public int getUid() {
        // Returns 0 when no "uid" has been stored.
        return (int) SPUtils.get(getActivity(), "uid", 0);
    }

    @Override
    public String getName() {
        // Returns the last trimmed value captured on save, or "" before any save.
        return nameString;
    }

    @Override
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void handleSuccess() {
        // Runs after a successful rename: the label and the "name" preference both take the value
        // that was sent.
        T.showLong(getActivity(), "修改成功");
        name.setText(nameString);
        SPUtils.put(getActivity(), "name", nameString);
    }

    @Override
    public void handleSuccess(UpdateImageResult imageResult) {
        DebugLog.i("图片上传成功");
        T.showLong(getActivity(), "头像设置成功");
        // Shows the local file that was uploaded rather than anything from imageResult; if
        // decoding fails the current avatar stays.
        Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
        if (bitmap != null) {
            //将获取到的图片并设置为圆形，并填充到头像控件中
            avatar.setImageBitmap(BitmapUtils.toRoundBitmap(bitmap));
        }
    }

    @Override
    public void handleSuccess(Object obj) {
        // Clears the in-flight flag first so later resumes can load again whatever the result
        // type.
        refreshed = false;
        if (obj instanceof MyIndex) {
            myIndex = (MyIndex) obj;
            name.setText(myIndex.getName());
            budget.setText("" + (int) myIndex.getCash());
            // Status is reread on each load because it may have changed in preferences since the
            // fragment appeared.
            status = (int) SPUtils.get(getActivity(), "status", -1);
            if (status == 1 || status == 3) {
                dreamTitle.setText(myIndex.getDreamTitle());
            } else {
                dreamTitle.setText("");
            }
            // With pattern ".#" values below 1 print without a leading zero, e.g. 0.5 becomes
            // ".5".
            NumberFormat format = new DecimalFormat(".#");//保留一位小数
            // Weight is halved before use, matching the "斤" unit shown below; with floating
            // getters, weight 120 and height 160 give 60 / (1.6 × 1.6) = 23.4375, shown as "23.4".
            float bmi = myIndex.getWeight() / 2 / (myIndex.getHeight() / 100 * (myIndex.getHeight() / 100));//计算BMI
            // A zero weight or height gives no BMI, shown as "未设置".
            if (bmi > 0 && myIndex.getHeight() > 0) {
                bmiText.setText(format.format(bmi));
            } else {
                bmiText.setText("未设置");
            }
            // Weight and height are truncated to whole numbers for display, so 0.5 counts as not
            // set.
            if ((int)myIndex.getWeight() > 0) {
                weightText.setText((int) myIndex.getWeight() + "斤");
            } else {
                weightText.setText("未设置");
            }
            if ((int)myIndex.getHeight() > 0) {
                heightText.setText((int) myIndex.getHeight() + "cm");
            } else {
                heightText.setText("未设置");
            }

            String phone = myIndex.getPhone();
            // Keeps the first three and last four characters, e.g. "13812345678" becomes
            // "138****5678"; a non-empty phone needs at least four characters for the substrings
            // to be valid.
            if (phone != null && !phone.equals("")) {
                phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
            }
            phoneNum.setText(phone);

            // The avatar is requested at 64dp square in pixels; a failed download falls back to
            // the default head image.
            int dp64Width = DensityUtils.dp2px(getActivity(), 64);
            int dp64Height = DensityUtils.dp2px(getActivity(), 64);
            HttpUtils.getImageByUrl(myIndex.getHeadImage(), dp64Width, dp64Height, new HttpUtils.ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap response) {
                    avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
                }

                @Override
                public void onError(VolleyError error) {
                    avatar.setImageResource(R.drawable.img_head);
                }
            });

            // These truncated values are what other screens can read back from preferences under
            // the same key names.
            weight = (int) myIndex.getWeight();
            height = (int) myIndex.getHeight();
            bfp = (int) myIndex.getBfp();
            waistline = (int) myIndex.getWaistline();
            bust = (int) myIndex.getBust();
            hip = (int) myIndex.getHip();
            SPUtils.put(getActivity(), "weight", weight);
            SPUtils.put(getActivity(), "height", height);
            SPUtils.put(getActivity(), "bfp", bfp);
            SPUtils.put(getActivity(), "waistline", waistline);
            SPUtils.put(getActivity(), "bust", bust);
            SPUtils.put(getActivity(), "hip", hip);
        }
    }

    @Override
    public void handleFailed(int errorCode) {
        // Reset on failure too, so the next onResume can retry the load.
        refreshed = false;
        switch (errorCode) {
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR:
                // An expired token or bad signature opens the login screen; unlike loginOut,
                // stored credentials are kept and the host activity is not finished.
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }
}
