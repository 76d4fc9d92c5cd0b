// Stand-in for the ResideMenu side-menu library (com.special.ResideMenu, not served), built in code
// without resources. attachToActivity moves the activity's decor content into this layout, above
// one menu column per side; opening shows that side's menu and shifts (and scales) the content off
// it, closing puts the content back. A horizontal swipe opens or closes, except from an ignored
// view or towards a disabled side; a tap on the shifted content closes.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    private static final int CLOSED = -1;
    private static final int CLOSE = 2;

    private final LinearLayout[] menus = new LinearLayout[2];
    private final boolean[] swipeDisabled = new boolean[2];
    private final List<View> ignoredViews = new ArrayList<View>();
    private final Rect rect = new Rect();
    private final int touchSlop;
    private View content;
    private float offset;
    private float scale = 1f;
    private boolean shadowVisible = true;
    private int opened = CLOSED;
    private float downX, downY;
    private boolean downIgnored;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        for (int i = 0; i < 2; i++) {
            menus[i] = new LinearLayout(context);
            menus[i].setOrientation(LinearLayout.VERTICAL);
            menus[i].setVisibility(GONE);
            addView(menus[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    i == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        Drawable windowBackground = decor.getBackground();
        if (content.getBackground() == null && windowBackground != null
                && windowBackground.getConstantState() != null) {
            content.setBackground(windowBackground.getConstantState().newDrawable());
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        apply();
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        apply();
    }

    /** offset: how far (px) the content moves aside, also the menu's width; scale: the content's scale while open. */
    public void setScaleValue(float offset, float scale) {
        this.offset = offset;
        this.scale = scale;
        for (LinearLayout menu : menus) {
            menu.getLayoutParams().width = offset > 0 ? (int) offset : LayoutParams.WRAP_CONTENT;
            menu.requestLayout();
        }
        apply();
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    public void addMenuItem(View item, int direction) {
        menus[direction].addView(item);
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    /**
     * Opening and closing take effect at once here, with no animation, unlike the ResideMenu
     * library, which animates the content's scale and position.
     */
    public void openMenu(int direction) {
        opened = direction;
        apply();
    }

    public void closeMenu() {
        opened = CLOSED;
        apply();
    }

    public boolean isOpened() {
        return opened != CLOSED;
    }

    private void apply() {
        for (int i = 0; i < 2; i++) {
            menus[i].setVisibility(i == opened ? VISIBLE : GONE);
        }
        if (content == null) {
            return;
        }
        content.setTranslationX(opened == DIRECTION_LEFT ? offset : opened == DIRECTION_RIGHT ? -offset : 0);
        content.setScaleX(isOpened() ? scale : 1f);
        content.setScaleY(isOpened() ? scale : 1f);
        content.setElevation(isOpened() && shadowVisible ? 8 * getResources().getDisplayMetrics().density : 0);
    }

    /** What a horizontal swipe of dx does: a side to open, CLOSE, or CLOSED for nothing. */
    private int swipeAction(float dx) {
        if (isOpened()) {
            return (opened == DIRECTION_LEFT) == (dx < 0) ? CLOSE : CLOSED;
        }
        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
        return swipeDisabled[direction] || menus[direction].getChildCount() == 0 ? CLOSED : direction;
    }

    private boolean onContent(MotionEvent ev) {
        content.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    private boolean inIgnoredView(MotionEvent ev) {
        int[] location = new int[2];
        getLocationInWindow(location);
        int x = (int) ev.getX() + location[0], y = (int) ev.getY() + location[1];
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downIgnored = inIgnoredView(ev);
                return isOpened() && onContent(ev);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                return !downIgnored && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && swipeAction(dx) != CLOSED;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null || ev.getActionMasked() != MotionEvent.ACTION_UP) {
            return content != null;
        }
        float dx = ev.getX() - downX;
        int action = !downIgnored && Math.abs(dx) > touchSlop ? swipeAction(dx) : CLOSED;
        if (action == CLOSE || (isOpened() && action == CLOSED && onContent(ev))) {
            closeMenu();
        } else if (action != CLOSED) {
            openMenu(action);
        }
        return true;
    }
}
