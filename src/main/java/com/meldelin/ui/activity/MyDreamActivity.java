/*
 * Lets the user create a new fitness dream bid, or edit one passed in as a UserBodyInfo extra,
 * with a target, budget, requirements, teaching site, type, height, weight and up to picNumber
 * images. onCreate fills the form in edit mode and asks the server for the list of dream types;
 * the form stays hidden behind a progress bar until that list arrives. Publishing checks the
 * fields and then uploads imagePaths through UpdateImagePresenter. Each upload result arrives in
 * handleSuccess(UpdateImageResult), and once all of them are in, the server file names go on to
 * CreateBidPresenter for a new bid or to MyPresenter for an edit. The view-interface getters
 * return the values captured when publish was pressed, and handleSuccess or handleFailed closes
 * the round trip.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldelin.R;
import com.meldelin.application.MeldelinApplication;
import com.meldelin.bean.DreamType;
import com.meldelin.bean.UpdateImageResult;
import com.meldelin.bean.UserBodyInfo;
import com.meldelin.biz.HandleError;
import com.meldelin.presenter.CreateBidPresenter;
import com.meldelin.presenter.MyPresenter;
import com.meldelin.presenter.UpdateImagePresenter;
import com.meldelin.ui.ICreateBidView;
import com.meldelin.ui.IEditDreamView;
import com.meldelin.ui.IUpdateImageView;
import com.meldelin.ui.dialog.ConfirmBidDialog;
import com.meldelin.ui.dialog.DialogLoading;
import com.meldelin.ui.dialog.DialogSelectImage;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DebugLog;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.FileUtils;
import com.meldelin.util.HttpUtils;
import com.meldelin.util.SDCardUtils;
import com.meldelin.util.SPUtils;
import com.meldelin.util.StringUtils;
import com.meldelin.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 创建或编辑我的梦想
 */
public class MyDreamActivity extends Activity implements IUpdateImageView , ICreateBidView , IEditDreamView {
    /**
     * Thumbnail row. Its children stay in the same order as imagePaths, so a child's index is also
     * the index of its path.
     */
    private LinearLayout myImages;
    /**
     * Folder prefix for the local image paths built in edit mode, where each file name is the MD5
     * of the image URL.
     */
    private String fileImagePath = FileUtils.EXPORT_DIR + "/";
    private ImageView addImage;
    private TextView publish, cancel;
    private TextView type, showRule;
    /**
     * Thumbnail size in pixels. onCreate sets it to 62dp before any LayoutParams are built from
     * it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Largest number of images one dream can hold. The add button is hidden once imagePaths
     * reaches it.
     */
    private int picNumber = 2;
    /**
     * Paths from the latest pick or photo, which are then appended to imagePaths.
     */
    private List<String> newPaths;
    /**
     * Local file paths of the images shown, in thumbnail order. This is the list uploaded on
     * publish.
     */
    private List<String> imagePaths;
    private UpdateImagePresenter imagePresenter;
    private CreateBidPresenter bidPresenter;
    /**
     * Server file names returned by each upload, in the order the results arrive. It is cleared
     * before each publish attempt.
     */
    private List<String> updatedImages;
    /**
     * Array copy of updatedImages. It is built once every upload has answered and is returned by
     * getImages.
     */
    private String[] updateImagesArray;
    /**
     * Type names from the server. The list is empty until the request sent in onCreate answers.
     */
    private List<String> types = new ArrayList<>();
    private InputMethodManager inputMethodManager;
    /**
     * 1-based position of the chosen type in types, so 1 stands for types.get(0).
     */
    private int tType = 1;
    /**
     * Trimmed field texts captured when publish is pressed. The getters return these values, not
     * the live field contents.
     */
    private String coachReqString = "";
    private String siteReqString = "";
    private String otherReqString = "";
    private String targetString = "";
    private EditText target , budget, coachReq, teachSite, otherReq;
    /**
     * Budget parsed from the budget field at publish time.
     */
    private int budgetNum;

    private TextView heightText , weightText;
    private ImageView editBtn;
    /**
     * Weight and height as whole numbers. A value of 0 shows as not set and blocks publishing.
     */
    private int weightNum, heightNum;

    private ProgressBar progressBar;
    private ScrollView mScrollView;

    /**
     * Created in onCreate on the UI thread. Network callbacks post their view updates through it.
     */
    private Handler mHandler;

    private MyPresenter myPresenter;

    private DialogLoading dialogLoading;

    /**
     * True unless the intent carried a UserBodyInfo. It decides between create and edit after the
     * uploads finish and again in handleSuccess.
     */
    private boolean buildNew = true;
    /**
     * Full path of the last camera photo saved by onActivityResult.
     */
    private String photoFileName;
    /**
     * Dream being edited. It is null when creating, and getDid reads its id.
     */
    private UserBodyInfo userBodyInfo;

    /**
     * Handles three results by request code: a batch of picked paths, the height and weight from
     * EditMyInfoActivity (code 1048579, started in clickListener), and a camera bitmap. New
     * thumbnails share one LayoutParams with 4px margins.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                imageWidth, imageHeight);
        lp.setMargins(4, 4, 4, 4);

        // The limit is checked before appending, so the whole batch is added whenever fewer than
        // picNumber paths are held. The add button then hides if the count has reached picNumber.
        if (requestCode == 1048577
                && data != null) {
            newPaths.clear();
            newPaths = data.getStringArrayListExtra("path");

            if(imagePaths.size()<picNumber){
                imagePaths.addAll(newPaths);
                // The thumbnail row is rebuilt from imagePaths each time, so view i and path i
                // line up when it is built. Each click handler removes its own view and the path at
                // that view's current index.
                myImages.removeAllViews();
                for (int i = 0; i < imagePaths.size(); i++) {
                    ImageView pic = new ImageView(MyDreamActivity.this);

                    pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // The index is looked up when the click happens rather than taken
                                // from the loop's i, so it stays correct after earlier deletions.
                                // For example, deleting the first of two thumbnails makes the
                                // second one index 0.
                                int viewIndex = myImages.indexOfChild(v);
                                myImages.removeViewAt(viewIndex);
                                imagePaths.remove(viewIndex);
                                if(imagePaths.size() < picNumber){
                                    addImage.setVisibility(View.VISIBLE);
                                }
                            }catch (Exception e){
                                // A failed removal is only logged, and the thumbnail row and
                                // imagePaths are left as they were.
                                DebugLog.e("图片删除异常");
                            }
                        }
                    });

                    pic.setLayoutParams(lp);
                    pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Bitmap bitmap = BitmapUtils.getScaledBitmap(
                            imagePaths.get(i), 0, 0);
                    pic.setImageBitmap(bitmap);

                    myImages.addView(pic);
                }

                if(imagePaths.size() >= picNumber){
                    addImage.setVisibility(View.GONE);
                }
            }else {
                T.showShort(this , "只能上传两张图片哦");
            }
        }

        if(requestCode == 1048579 &&  data != null){
            // Missing extras read as 0. The texts then show 0, and the checks on publish reject
            // that value.
            weightNum = data.getIntExtra("weight", 0);
            heightNum = data.getIntExtra("height", 0);
            weightText.setText("体重 " + weightNum + "斤");
            heightText.setText("身高 " + heightNum + "cm");
            DebugLog.i("weight" + weightNum);
            DebugLog.i("height" + heightNum);
        }

        // The result carries its picture as a "data" Bitmap in the extras. It is saved as a JPEG
        // at quality 100 in the card's meldelin/image folder.
        if(requestCode == 1048581 && data != null) {
            DebugLog.i("拍照");
            if (SDCardUtils.isSDCardEnable()) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = (Bitmap) bundle.get("data");
                    // The file is named by the capture time to the second, in yyyyMMddHHmmss form,
                    // under meldelin/image on the card.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    Date date = new Date(System.currentTimeMillis());
                    String name = sdf.format(date);
                    photoFileName = SDCardUtils.getSDCardPath() + "/meldelin/image/" + name +".jpg";
                    File photo = new File(photoFileName);
                    File parent = photo.getParentFile();
                    // mkdirs creates the folder chain the first time and does nothing if it
                    // already exists.
                    parent.mkdirs();
                    if (!photo.exists()) {
                        try {
                            photo.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(photoFileName);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        T.showShort(this, "照片保存失败");
                        // If the write fails, the method returns before newPaths and imagePaths
                        // change, so no thumbnail is added.
                        return;
                    }

                    List<String> photoPaths = new ArrayList<>();
                    photoPaths.add(photoFileName);
                    // The single saved photo is put into newPaths as a one-item batch, so the same
                    // append-and-rebuild steps as the gallery result apply.
                    newPaths.clear();
                    newPaths.addAll(photoPaths);

                    if(imagePaths.size()<picNumber){
                        imagePaths.addAll(newPaths);
                        myImages.removeAllViews();
                        for (int i = 0; i < imagePaths.size(); i++) {
                            ImageView pic = new ImageView(MyDreamActivity.this);

                            pic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        int viewIndex = myImages.indexOfChild(v);
                                        myImages.removeViewAt(viewIndex);
                                        imagePaths.remove(viewIndex);
                                        if(imagePaths.size() < picNumber){
                                            addImage.setVisibility(View.VISIBLE);
                                        }
                                    }catch (Exception e){
                                        DebugLog.e("图片删除异常");
                                    }
                                }
                            });

                            pic.setLayoutParams(lp);
                            // Unlike the picked-image branch, which passes 0, 0, this branch
                            // decodes with the thumbnail width and height.
                            Bitmap thumbnail = BitmapUtils.getScaledBitmap(
                                    imagePaths.get(i), imageWidth, imageHeight);
                            pic.setImageBitmap(thumbnail);
                            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            myImages.addView(pic);
                        }

                        if(imagePaths.size() >= picNumber){
                            addImage.setVisibility(View.GONE);
                        }
                    }else {
                        T.showShort(this , "只能上传两张图片哦");
                    }
                }
            } else {
                T.showLong(this, "存储卡无法读取");
            }
        }
    }

    /**
     * The order of steps matters here: views are bound before anything touches them, the path
     * lists exist before edit mode fills them, and imageWidth and imageHeight are set before edit
     * mode builds its LayoutParams.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置视图
        setContentView(R.layout.my_body_dream_edit_layout);

        myPresenter = new MyPresenter(this);

        mHandler = new Handler();

        //初始化视图
        initView();
        initEvent();
        // The type selector stays disabled until types has loaded, because its popup lists types.
        type.setEnabled(false);

        //软键盘操作的类
        inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        //图片列表
        imagePaths = new ArrayList<>();
        newPaths = new ArrayList<>();
        updatedImages = new ArrayList<>();

        //初始化图片上传的类
        imagePresenter = new UpdateImagePresenter(this, this);
        //初始化发布招标的类
        bidPresenter = new CreateBidPresenter(this, this);

        //获取体重和身高信息
        SPUtils.setFileName("sp_user");
        // The stored weight and height prefill the form, and 0 shows as not set. Edit mode
        // overwrites both below.
        weightNum = (Integer) SPUtils.get(this,"weight",0);
        heightNum = (Integer) SPUtils.get(this, "height", 0);
        if(weightNum == 0){
            weightText.setText("体重 未设置");
        }else{
            weightText.setText("体重 " + weightNum + "斤");
        }

        if(heightNum == 0){
            heightText.setText("身高 未设置");
        }else {
            heightText.setText("身高 " + heightNum + "cm");
        }


        //初始化加载图片的样式
        imageWidth = DensityUtils.dp2px(this, 62);
        imageHeight = DensityUtils.dp2px(this , 62);

        final Intent intent = getIntent();
        if(intent != null){
            DebugLog.i("bodyInfo != null");
            // The presence of this extra switches the activity to edit mode by clearing buildNew.
            userBodyInfo = (UserBodyInfo) intent.getSerializableExtra("userBodyInfo");
            if(userBodyInfo != null) {
                buildNew = false;
                DebugLog.i("userBodyInfo != null");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        imageWidth, imageHeight);
                lp.setMargins(4, 4, 4, 4);
                target.setText(userBodyInfo.getTarget());
                // The budget is shown as a whole number, so 1500.0 becomes "1500".
                budget.setText("" + (int)userBodyInfo.getBudget());
                coachReq.setText(userBodyInfo.getCoachReq());
                teachSite.setText(userBodyInfo.getTeachSite());
                otherReq.setText(userBodyInfo.getOtherReq());
                type.setText(userBodyInfo.gettType());
                // types is still empty at this point. tType is worked out again from the server
                // list when it arrives.
                tType = StringUtils.getDreamTypeFromString(types , userBodyInfo.gettType());
                // Casting truncates, so a stored weight of 65.8 becomes 65.
                weightNum = (int)userBodyInfo.getWeight();
                heightNum = (int)userBodyInfo.getHeight();
                heightText.setText("身高 " + (int)userBodyInfo.getHeight() + "cm");
                weightText.setText("体重 " + (int)userBodyInfo.getWeight() + "斤");
                final List<String> nowImages = userBodyInfo.getNowImage();
                for(int i = 0 ; i < nowImages.size() ; i ++){
                    DebugLog.i("查看编辑现状图片：" + nowImages.get(i));
                }

                // Thumbnails are built only when the count is at most picNumber. Otherwise none
                // are shown and imagePaths stays empty, so publishing then requires picking new
                // images.
                if(nowImages.size() <= picNumber){
                    myImages.removeAllViews();
                    for (int i = 0; i < nowImages.size(); i++) {
                        DebugLog.i("编辑现状图：" + nowImages.get(i));
                        // The local path is the export folder plus the MD5 of the URL. These
                        // paths, not the URLs, go into imagePaths and are uploaded on publish.
                        String filePath = fileImagePath + StringUtils.getMd5(nowImages.get(i));
                        imagePaths.add(filePath);
                        DebugLog.i("上传文件：" + imagePaths.get(i));
                        // Declared final so the download callback sets its bitmap on this loop
                        // iteration's own view.
                        final ImageView pic = new ImageView(MyDreamActivity.this);

                        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try{
                                    int viewIndex = myImages.indexOfChild(v);
                                    myImages.removeViewAt(viewIndex);
                                    imagePaths.remove(viewIndex);
                                    if(imagePaths.size() < picNumber){
                                        addImage.setVisibility(View.VISIBLE);
                                    }
                                }catch (Exception e){
                                    DebugLog.e("图片删除异常");
                                }
                            }
                        });

                        pic.setLayoutParams(lp);

                        // Each URL is downloaded, and on success the bitmap is posted through
                        // mHandler to this thumbnail. Errors are ignored, which leaves the
                        // thumbnail blank.
                        HttpUtils.getImageNotVolley(nowImages.get(i),
                                0, 0, new HttpUtils.ImageResponseListener() {
                            @Override
                            public void onSuccess(final Bitmap response) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for(int i = 0 ; i < nowImages.size() ; i ++){
                                            pic.setImageBitmap(response);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(VolleyError error) {

                            }
                        });

                        // Views are added in loop order, matching the order of the paths added to
                        // imagePaths.
                        myImages.addView(pic);
                    }

                    if(imagePaths.size() >= picNumber){
                        addImage.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            if(types != null){
                type.setText(types.get(0));
                tType = 1;
            }
        }

        //获取网络梦想类型
        StringRequest typeString = new StringRequest("https://api.example/dream/gettypes", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.i("response=" + response);
                // A non-empty body is parsed as a DreamType, and its data list replaces types.
                if(response != null && !response.isEmpty()){
                    DreamType dreamType = JSON.parseObject(response, DreamType.class);
                    types = dreamType.getData();
                    DebugLog.i("类型数量：" + types.size());
                    // In edit mode only tType is recomputed, because the type text is already set.
                    // When creating, the first type is selected. In both cases the selector is
                    // enabled and the form is revealed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(intent != null && userBodyInfo != null){
                                tType = StringUtils.getDreamTypeFromString(types , userBodyInfo.gettType());
                            }else{
                                tType = 1;
                                type.setText(types.get(tType - 1));
                            }
                            type.setEnabled(true);
                            mScrollView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress bar is hidden. The form stays invisible and the
                // type selector stays disabled.
                progressBar.setVisibility(View.GONE);
                T.showShort(MyDreamActivity.this, "网络错误");
            }
        });
        // The request goes on the application's shared Volley queue and answers later, so onCreate
        // returns before types is known.
        MeldelinApplication.getVolleyQueue().add(typeString);
    }

    //当点击除了Button之外的其他地方时，隐藏软键盘
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Activity.onTouchEvent receives touches that no view consumed. On ACTION_DOWN it hides
        // the keyboard of the focused view, but only if that view is attached to a window.
        if(event.getAction()==MotionEvent.ACTION_DOWN){  
            if(MyDreamActivity.this.getCurrentFocus()!=null){  
                if(MyDreamActivity.this.getCurrentFocus().getWindowToken()!=null){  
                    inputMethodManager.hideSoftInputFromWindow(MyDreamActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
                }  
            }  
        }  
        return super.onTouchEvent(event);  
    }  
    
    /**
     * Looks up every view from the layout, so it must run after setContentView.
     */
    private void initView(){
        myImages = (LinearLayout) findViewById(R.id.my_body_dream_images);
        addImage = (ImageView) findViewById(R.id.my_body_dream_add_image);
        publish = (TextView) findViewById(R.id.my_body_dream_publish);
        cancel = (TextView) findViewById(R.id.my_body_dream_cancel);
        type = (TextView) findViewById(R.id.my_body_dream_type);
        heightText = (TextView) findViewById(R.id.my_body_dream_height);
        weightText = (TextView) findViewById(R.id.my_body_dream_weight);
        editBtn = (ImageView) findViewById(R.id.my_body_dream_edit_btn);
        showRule = (TextView) findViewById(R.id.my_body_dream_show_rule);
        target = (EditText) findViewById(R.id.my_body_dream_target);
        budget = (EditText) findViewById(R.id.my_body_dream_budget);
        coachReq = (EditText) findViewById(R.id.my_body_dream_coach_req);
        teachSite = (EditText) findViewById(R.id.my_body_dream_teach_site);
        otherReq = (EditText) findViewById(R.id.my_body_dream_other_req);
        mScrollView = (ScrollView) findViewById(R.id.my_body_dream_scroll_view);
        progressBar = (ProgressBar) findViewById(R.id.my_body_dream_edit_progress);
    }
    
    /**
     * Sends all clicks to clickListener and hides the form behind the progress bar until the type
     * request answers.
     */
    private void initEvent(){
        addImage.setOnClickListener(clickListener);
        publish.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        type.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        teachSite.setOnClickListener(clickListener);
        editBtn.setOnClickListener(clickListener);
        showRule.setOnClickListener(clickListener);

        mScrollView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * One listener dispatches every click by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {  
        @Override  
        public void onClick(View v) {  
            switch (v.getId()){
            case R.id.my_body_dream_add_image:
                // Opens the image-source dialog, which is given this activity as both context and
                // second argument.
                DialogSelectImage selectImage = new DialogSelectImage(MyDreamActivity.this, MyDreamActivity.this, R.style.MyDialog_slid_in);
                selectImage.show();
                break;
            case R.id.my_body_dream_publish:
                // The fields are captured before validation. Checks then run in order (target,
                // budget, site, budget format, minimum budget, images, weight, height), and the
                // first failure shows its message and breaks out of the switch.
                coachReqString = coachReq.getText().toString().trim();
                siteReqString = teachSite.getText().toString().trim();
                otherReqString = otherReq.getText().toString().trim();
                targetString = target.getText().toString().trim();
                
                //判断目标信息是否为空
                if(target.getText().toString().trim().length() == 0) {
                    T.showShort(MyDreamActivity.this , "请填写你的目标");
                    break;
                }
                if(budget.getText().toString().trim().length() == 0) {
                    T.showShort(MyDreamActivity.this , "请填写你的预算金额");
                    break;
                }
                if(siteReqString.length() == 0) {
                    T.showLong(MyDreamActivity.this, "请填写授课地点");
                    break;
                }

                try{
                    // The untrimmed text is parsed, so "1200" passes, while "12a" or text with
                    // surrounding spaces ends in the format message.
                    budgetNum = Integer.valueOf(budget.getText().toString());
                }catch (Exception e){
                    T.showShort( MyDreamActivity.this , "预算金额格式错误！");
                    DebugLog.e("预算金额格式错误");
                    break;
                }

                // A budget such as 800 only shows this notice dialog and publishes nothing.
                if(budgetNum < 1000){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyDreamActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("为了提高招标成功率，预算金额不能少于￥1000");
                    builder.setPositiveButton("确定" , null);
                    builder.show();
                    break;
                }

                if(imagePaths.size() == 0) {
                    T.showLong(MyDreamActivity.this , "请选择图片");
                    break;
                }

                if(weightNum <= 0){
                    T.showLong(MyDreamActivity.this, "请填写体重");
                    break;
                }

                if(heightNum <= 0){
                    T.showLong(MyDreamActivity.this, "请填写身高");
                    break;
                }

                // Clearing the list keeps file names from an earlier attempt out of this upload's
                // array. The upload starts before publish is dimmed and disabled; handleFailed or
                // handleSuccess enables it again.
                updatedImages.clear();
                imagePresenter.updateImage(imagePaths, "fileData");

                publish.setEnabled(false);
                publish.setTextColor(getResources().getColor(R.color.white_alpha24));
                DebugLog.i("开始上传图片");

                break;
            case R.id.my_body_dream_cancel:
                MyDreamActivity.this.finish();
                break;
            case R.id.my_body_dream_type:
                showPopUp();
                break;
            case R.id.my_body_dream_edit_btn:
                Intent editIntent = new Intent(MyDreamActivity.this , EditMyInfoActivity.class);
                // The code 1048579 is the one onActivityResult matches to read the new weight and
                // height.
                startActivityForResult(editIntent , 1048579);
                break;
            case R.id.my_body_dream_show_rule:
                Intent rule = new Intent(MyDreamActivity.this , RuleDetailActivity.class);
                startActivity(rule);
                break;
            }  
        }  
    };  
    
    @Override
    protected void onResume() {
        // Places each cursor at the end of its text, for example after edit mode has filled the
        // fields.
        target.setSelection(target.getText().length());
        budget.setSelection(budget.getText().length());
        coachReq.setSelection(coachReq.getText().length());
        otherReq.setSelection(otherReq.getText().length());
        super.onResume();
    }

    /**
     * Shows the type list as a dropdown under the type text, as wide as the display.
     */
    private void showPopUp(){
        View view = LayoutInflater.from(this).inflate(R.layout.dream_type_select_dialog, null);
        final Window window = getWindow();
        int popWidth = window.getWindowManager().getDefaultDisplay().getWidth() ;
        final PopupWindow popupWindow = new PopupWindow(view,popWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.dream_type_select_dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(this,R.layout.dream_type_select_item , types));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to 1-based types, so picking the third row sets tType to 3.
                tType = position + 1;
                type.setText(types.get(position));
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background lets the PopupWindow close on outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(type);
        final WindowManager.LayoutParams lp=window.getAttributes();
        // Dims the activity window to 70% while the popup is open. The dismiss listener restores
        // it to 1.
        lp.alpha=0.7f;
        window.setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha=1f;
                window.setAttributes(lp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        DebugLog.i("编辑我的梦想 onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        DebugLog.i("编辑我的梦想 onStop");
        super.onStop();
    }

    /**
     * Returns the endpoint address given to the presenters.
     */
    @Override
    public String getUrl() {
        return "https://api.example/dream/uploaded";
    }

    /**
     * Reads the saved uid with 0 as the default and casts it to int.
     */
    @Override
    public int getUid() {
        return (int) SPUtils.get(this , "uid" , 0);
    }

    /**
     * Returns the id of the dream being edited. userBodyInfo is non-null only when buildNew is
     * false.
     */
    @Override
    public int getDid() {
        return userBodyInfo.getId();
    }

    @Override
    public String getTarget() {
        return targetString;
    }

    @Override
    public int getTtype() {
        return tType;
    }

    @Override
    public float getBudget() {
        return budgetNum;
    }

    /**
     * An empty coach requirement is replaced by "无" and stored back, so later calls return the
     * same value.
     */
    @Override
    public String getCoachReq(){
        if(coachReqString.length() == 0){
            coachReqString = "无";
        }
        return coachReqString;
    }

    /**
     * The site can't be empty here, because publishing stops earlier when siteReqString is empty.
     */
    @Override
    public String getTeachSite() {
        if (siteReqString.length() == 0){
            siteReqString = "";
        }
        return siteReqString;
    }

    @Override
    public String getOtherReq() {
        if(otherReqString.length() == 0){
            otherReqString = "无";
        }
        return otherReqString;
    }

    /**
     * Stays null until every upload has answered in handleSuccess(UpdateImageResult).
     */
    @Override
    public String[] getImages() {
        return updateImagesArray;
    }

    @Override
    public float getWeight() {
        return weightNum;
    }

    @Override
    public float getHeight() {
        return heightNum;
    }

    /**
     * The dialog is created once as non-cancelable and shown only if it isn't already showing.
     */
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);

        if(dialogLoading == null) {
            dialogLoading = new DialogLoading(this, R.style.MyDialog);
            dialogLoading.setCancelable(false);
        }

        if (!dialogLoading.isShowing()) {
            dialogLoading.show();
        }
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        if(dialogLoading != null && dialogLoading.isShowing()){
            dialogLoading.dismiss();
        }
    }

    /**
     * Re-enables publish. A new bid stores status 1 and shows the confirm dialog, which opens
     * HomePageActivity when dismissed. An edit shows a short message and finishes.
     */
    @Override
    public void handleSuccess() {
        publish.setEnabled(true);
        if(buildNew){
            SPUtils.put(this,"status" , 1);
            ConfirmBidDialog bidDialog = new ConfirmBidDialog(this , R.style.MyDialog);
            bidDialog.show();

            bidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(MyDreamActivity.this, HomePageActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            T.showShort(this , "修改成功");
            finish();
        }
    }

    /**
     * Called once for each uploaded image. With two images, the first call adds one name and the
     * count of 1 differs from 2; the second call reaches 2 and moves on.
     */
    @Override
    public void handleSuccess(UpdateImageResult imageResult) {
        updatedImages.add(imageResult.getFile_name());
        if(imagePresenter.getUpdateCount() == imagePaths.size()){
            DebugLog.i("图片上传成功");
            int index = updatedImages.size();
            DebugLog.i("=================index " + index);
            // Copies the names in the order the results arrived.
            String[] temp = new String[index];
            for (int aIndex = 0; aIndex < index; aIndex ++) {
                DebugLog.i("+++++++++++++++++++++");
                temp[aIndex] = updatedImages.get(aIndex);
            }
            updateImagesArray = temp;
            DebugLog.i("............................");
            DebugLog.i("++++++++++++++++++buildNew=" + buildNew);
            // The same upload result leads to a new bid or to an edit of the existing one,
            // depending on buildNew.
            if(buildNew){
                DebugLog.i("开始上传数据");
                bidPresenter.createNewBid();
            }else{
                myPresenter.editMyBid(this);
            }
        }
    }

    /**
     * Re-enables publish and restores the white text dimmed when publishing started.
     */
    @Override
    public void handleFailed(int errorCode) {
        publish.setEnabled(true);
        publish.setTextColor(getResources().getColor(android.R.color.white));

        // -1 shows a network message, 1003 and 2020 are only logged, token or sign errors open
        // LoginActivity, 2014 and 2019 show their own messages, and anything else shows a generic
        // failure.
        switch (errorCode){
            case -1:
                T.showShort(this , "网络错误");
                break;
            case 1003:
                DebugLog.e("文件上传失败");
                break;
            case 2020:
                DebugLog.e("未上传文件");
                break;
            case HandleError.CODE_TOKEN_OVERDUE:
            case HandleError.CODE_SIGN_ERROR: {
                T.showLong(this, "请先登录");
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            }
            case 2014:
                T.showShort(this , "无法编辑");
                break;
            case 2019:
                T.showShort(this , "存在进行中的招标");
                break;
            default:
                T.showShort(this , "操作失败");
        }
    }
}
