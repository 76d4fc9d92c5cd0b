package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meldelin.R;

/**
 * The side menu's coach centre: tells coaches how to join and bid on dreams.
 */
public class CoachCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_center);
        findViewById(R.id.coach_center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
