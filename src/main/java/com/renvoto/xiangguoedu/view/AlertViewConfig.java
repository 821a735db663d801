/*
 * Builds and shows the login prompt as a focusable popup inflated from alert_login. init only
 * stores three things: the context used to inflate, the anchor whose window hosts the popup, and
 * the activity that starts LoginActivity. alertWindow builds a new popup on each call.
 */
package com.renvoto.xiangguoedu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvoto.xiangguoedu.LoginActivity;
import com.renvoto.xiangguoedu.R;

/**
 * The login prompt shown when a feature needs a logged-in user: "登录" opens LoginActivity,
 * "取消" closes the prompt. It is shown centred over the anchor's window.
 */
public class AlertViewConfig {
    private final Context context;
    private final View anchor;
    private final Activity activity;

    private AlertViewConfig(Context context, View anchor, Activity activity) {
        this.context = context;
        this.anchor = anchor;
        this.activity = activity;
    }

    public static AlertViewConfig init(Context context, View anchor, Activity activity) {
        return new AlertViewConfig(context, anchor, activity);
    }

    public void alertWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_login, null, false);
        // The popup is as wide as the parent and as tall as its content. The transparent
        // background together with setOutsideTouchable lets a touch outside close it.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // Both buttons dismiss the popup first; the login button then starts LoginActivity from
        // the stored activity.
        view.findViewById(R.id.alert_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        view.findViewById(R.id.alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The popup is centred with no offset, relative to the window that holds the anchor.
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
