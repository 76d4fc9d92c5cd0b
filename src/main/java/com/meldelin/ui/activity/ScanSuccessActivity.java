/*
 * Shows the name and avatar passed in the launching intent's "name" and "url" extras. The avatar
 * starts as the default head image and is fetched at 50 dp square in pixels. A successful fetch
 * replaces it with a rounded copy, and an error puts the default back. The back control closes the
 * screen.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;

public class ScanSuccessActivity extends Activity{
    private TextView back,name;
    private ImageView avatar;
    //用户头像的地址
    private String url;
    private String nameText;
    private int imageWidth,imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_success_layout);
        // The 50 dp size is converted to pixels for the screen density, so the request size scales
        // with density, e.g. 100 px at a density of 2.
        imageWidth = DensityUtils.dp2px(this,50);
        imageHeight = DensityUtils.dp2px(this,50);
        back = (TextView) findViewById(R.id.scan_success_back);
        avatar = (ImageView) findViewById(R.id.scan_success_avatar);
        name = (TextView) findViewById(R.id.scan_success_name);
        // The default image stays until the request returns, or for good when there is no intent.
        avatar.setImageResource(R.drawable.img_head);
        Intent intent = getIntent();
        if(intent!=null){
            url = intent.getStringExtra("url");
            nameText = intent.getStringExtra("name");
            name.setText(nameText);
            HttpUtils.getImageByUrl(url, imageWidth, imageHeight, new HttpUtils.ImageResponseListener() {
                @Override
                public void onSuccess(Bitmap response) {
                    avatar.setImageBitmap(BitmapUtils.toRoundBitmap(response));
                }

                @Override
                public void onError(VolleyError error) {
                    avatar.setImageResource(R.drawable.img_head);
                }
            });
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
