/*
 * Shows the rule_detail layout; its only behaviour is the back control, which finishes the
 * activity and returns to the screen that opened it.
 */
package com.meldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meldelin.R;

/**
 * The rules of publishing a dream, opened from MyDreamActivity's rules link.
 */
public class RuleDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_detail);
        findViewById(R.id.rule_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
