/*
 * Hosts three fragments in one container and switches between them from a bottom radio group, with
 * a left-side slide-out menu. onCreate either adds fresh fragments or, after recreation, finds the
 * restored ones by tag, then shows the home fragment and attaches the menu. Switching always runs
 * two transactions on the shared transaction field: one hides all three fragments and the next
 * shows the chosen one. The back key is handled here instead of by the default behaviour: a second
 * press within two seconds ends the process.
 */
package com.meldelin.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.meldelin.R;
import com.meldelin.ui.fragment.DreamFragment;
import com.meldelin.ui.fragment.FirstPageFragment;
import com.meldelin.ui.fragment.MeFragment;
import com.meldelin.util.DensityUtils;
import com.special.ResideMenu.ResideMenu;

public class HomePageActivity extends FragmentActivity {
    private LinearLayout mainContainer;
    private RadioGroup bottomOptions;
    private RadioButton home, coach, me;
    private FragmentManager fragmentManager;
    /**
     * Reused by each method, each of which begins its own fresh transaction; it carries no state
     * between calls.
     */
    private FragmentTransaction transaction;
    /**
     * These position values are 0, 2 and 3, with no 1; they only need to match the cases in
     * showFragment. Being constant initializers on final fields makes them legal case labels.
     */
    private final int POSITION_HOME = 0;
    private DreamFragment dreamFragment;
    private final int POSITION_COACH = 2;
    private MeFragment meFragment;
    private final int POSITION_ME = 3;
    private FirstPageFragment firstPageFragment;

    private ResideMenu mResideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.right_menu_layout);

        fragmentManager = getSupportFragmentManager();
        initView();
        initEvent();
        // After recreation the fragment manager has already re-added the fragments, so they are
        // looked up by the same tags used in initFragment instead of being added again as
        // duplicates.
        if (savedInstanceState != null) {
            firstPageFragment = (FirstPageFragment) fragmentManager.findFragmentByTag("firstPageFragment");
            dreamFragment = (DreamFragment) fragmentManager.findFragmentByTag("dreamFragment");
            meFragment = (MeFragment) fragmentManager.findFragmentByTag("meFragment");
        } else {
            initFragment();
        }
        // Runs on both paths, so all three fragment fields must be set by this point or the hide
        // calls get null.
        showFragment(POSITION_HOME);
        initResideMenu();
    }

    /**
     * Builds the side menu. It must run after setContentView, since it attaches to the activity's
     * existing view tree.
     */
    private void initResideMenu() {
        mResideMenu = new ResideMenu(this);
        mResideMenu.attachToActivity(this);
        mResideMenu.setShadowVisible(false);
        // The first argument is 192 dp converted to pixels for the current screen density.
        mResideMenu.setScaleValue(DensityUtils.dp2px(this, 192), 1.0f);
        // Disabling right-direction swipes leaves only the left menu reachable by gesture.
        mResideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        final View leftMenu = LayoutInflater.from(this).inflate(R.layout.left_menu_layout, null);
        mResideMenu.addMenuItem(leftMenu, ResideMenu.DIRECTION_LEFT);
        mResideMenu.setBackgroundColor(getResources().getColor(R.color.menu_bg_color));
        leftMenu.findViewById(R.id.left_menu_coach).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent coachCenter = new Intent(HomePageActivity.this, CoachCenterActivity.class);
                HomePageActivity.this.startActivity(coachCenter);
                // Each menu action closes the menu after starting its screen, so it is not left
                // open on return.
                mResideMenu.closeMenu();
            }
        });
        leftMenu.findViewById(R.id.left_menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedback = new Intent(HomePageActivity.this, FeedbackActivity.class);
                HomePageActivity.this.startActivity(feedback);
                mResideMenu.closeMenu();
            }
        });
        leftMenu.findViewById(R.id.left_menu_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder call = new AlertDialog.Builder(HomePageActivity.this);
                call.setMessage("确定拨打客服电话吗？\n400-0123-456");
                call.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // ACTION_CALL starts the call directly rather than opening the dialer, so
                        // this dialog is the only confirmation the user sees.
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:4000123456"));
                        HomePageActivity.this.startActivity(intent);
                    }
                });
                call.setNegativeButton("取消", null);
                call.show();
            }
        });
        leftMenu.findViewById(R.id.left_menu_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Returns null until initResideMenu has run at the end of onCreate.
     */
    public ResideMenu getResideMenu() {
        return mResideMenu;
    }


    /**
     * Hides all three fragments in one transaction. Any of the fields being null here makes the
     * hide call fail.
     */
    private void hideFragment() {
        transaction = fragmentManager.beginTransaction();
        transaction.hide(dreamFragment);
        transaction.hide(firstPageFragment);
        transaction.hide(meFragment);
        transaction.commit();
    }

    /**
     * Commits are queued, so the hide transaction runs before this show transaction. A position
     * matching no case, such as 1, leaves every fragment hidden.
     */
    public void showFragment(int position) {
        hideFragment();
        transaction = fragmentManager.beginTransaction();
        switch (position) {
            case POSITION_HOME:
                transaction.show(firstPageFragment);
                transaction.commit();
                break;
            case POSITION_COACH:
                transaction.show(dreamFragment);
                transaction.commit();
                break;
            case POSITION_ME:
                transaction.show(meFragment);
                transaction.commit();
                break;
        }
    }

    /**
     * Each fragment is added separately, and only when its field is still null, with the tag that
     * onCreate later uses to find it after recreation.
     */
    private void initFragment() {
        if (dreamFragment == null) {
            dreamFragment = new DreamFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_content, dreamFragment, "dreamFragment");
            transaction.commit();
        }
        if (firstPageFragment == null) {
            firstPageFragment = new FirstPageFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_content, firstPageFragment, "firstPageFragment");
            transaction.commit();
        }
        if (meFragment == null) {
            meFragment = new MeFragment();
            transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_content, meFragment, "meFragment");
            transaction.commit();
        }
    }

    private void initView() {
        mainContainer = (LinearLayout) findViewById(R.id.main_content);
        bottomOptions = (RadioGroup) findViewById(R.id.main_bottom_options);
        home = (RadioButton) findViewById(R.id.main_bottom_options_home);
        coach = (RadioButton) findViewById(R.id.main_bottom_options_coach);
        me = (RadioButton) findViewById(R.id.main_bottom_options_me);
    }

    private void initEvent() {
        bottomOptions.setOnCheckedChangeListener(changeListener);
    }

    /**
     * Maps the checked radio id to a position. Ids outside the three buttons are ignored.
     */
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.main_bottom_options_home:
                    showFragment(POSITION_HOME);
                    break;
                case R.id.main_bottom_options_coach:
                    showFragment(POSITION_COACH);
                    break;
                case R.id.main_bottom_options_me:
                    showFragment(POSITION_ME);
                    break;
            }
        }
    };

    /**
     * True during the two-second window after the first back press.
     */
    private boolean isExit = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so the default finish does not run; exit() decides
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }
    /**
     * Example: a first press shows the toast and schedules a reset in 2000 ms. A second press at
     * 1500 ms finds isExit true and calls System.exit(0). A press at 2500 ms starts the cycle
     * over.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再次点击退出",
                    Toast.LENGTH_SHORT).show();
            mExit.postDelayed(new Runnable() {
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    /**
     * The reset runnable is posted through this handler on the main thread, so it and exit() never
     * change isExit concurrently.
     */
    private Handler mExit = new Handler();
}
