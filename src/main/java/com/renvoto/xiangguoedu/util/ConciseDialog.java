/*
 * Shows a chosen layout as a dialog fragment with no title. newInstance keeps the layout id in the
 * arguments and the listener in a field. The chainable gravity, height and matchWidth setters are
 * only read in onStart, where the window gets a transparent background, its size and its centring.
 * onCreateView inflates the layout and hands it to the listener before returning it.
 */
package com.renvoto.xiangguoedu.util;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing a layout. The inflated layout is handed to the listener's onComplete, which
 * fills it and wires its buttons; onError tells when the layout can't be inflated.
 */
public class ConciseDialog extends DialogFragment {
    public interface ReadyListener {
        void onComplete(View view);

        void onError(String message);
    }

    public enum DialogGravity {
        MIDDLE
    }

    private ReadyListener listener;
    private DialogGravity gravity = DialogGravity.MIDDLE;
    private float height;
    private boolean matchWidth;

    /**
     * The layout id goes into the fragment arguments under "layout", and onCreateView reads it
     * back from there; the listener lives only in the field.
     */
    public static ConciseDialog newInstance(int layoutRes, ReadyListener listener) {
        ConciseDialog dialog = new ConciseDialog();
        Bundle args = new Bundle();
        args.putInt("layout", layoutRes);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    public ConciseDialog gravity(DialogGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Height as a fraction of the screen height; 0 wraps the content. */
    public ConciseDialog height(float height) {
        this.height = height;
        return this;
    }

    public ConciseDialog matchWidth(boolean matchWidth) {
        this.matchWidth = matchWidth;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            // A RuntimeException from inflating, such as an unknown layout id, is reported to the
            // listener if there is one. The dialog is then closed with dismissAllowingStateLoss,
            // and returning null leaves it without a view.
            view = inflater.inflate(getArguments().getInt("layout"), container, false);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            dismissAllowingStateLoss();
            return null;
        }
        if (listener != null) {
            listener.onComplete(view);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart, once the dialog exists. For example, height 0.5 on a
        // screen 1920 pixels high gives 960 pixels; a height of 0 or less falls back to wrap
        // content.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        window.setLayout(matchWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? (int) (screenHeight * height) : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (gravity == DialogGravity.MIDDLE) {
            window.setGravity(Gravity.CENTER);
        }
    }
}
