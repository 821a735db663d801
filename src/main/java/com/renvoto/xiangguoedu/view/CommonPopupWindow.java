package com.renvoto.xiangguoedu.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup built from a layout. The constructor inflates the layout into contentView, then calls
 * initView(), initEvent() and initWindow() in that order. Subclasses are anonymous classes inside
 * screens, so this class declares no other members they could hide (getWindow, getResources...).
 */
public abstract class CommonPopupWindow {
    protected View contentView;
    private PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // popupWindow exists before the hooks run. Fields declared in a subclass are not yet
        // initialised while they run.
        popupWindow = new PopupWindow(contentView, width, height, true);
        initView();
        initEvent();
        initWindow();
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Runs first; look up views in contentView here.
     */
    protected abstract void initView();

    protected abstract void initEvent();

    /** A touch outside closes the popup. */
    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }
}
