package com.renvoto.xiangguoedu.util;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * A rounded rectangle background (fill, stroke, corners) put behind a view, e.g. the content of a
 * dialog. Colours are colour resource ids, sizes are dp; both are resolved against the target.
 */
public class AwakeningView {
    private int strokeSize;
    private int fillColor;
    private int strokeColor;
    private int corner;
    private View target;
    /**
     * The shape is opaque unless alpha() is called before build().
     */
    private int alpha = 0xFF;

    /**
     * Wraps a single shape, and build() returns that same instance, so later builder calls still
     * change it.
     */
    public static class RectangleBuilder {
        private final AwakeningView shape = new AwakeningView();

        public static RectangleBuilder create() {
            return new RectangleBuilder();
        }

        public RectangleBuilder strokeSize(int dp) {
            shape.strokeSize = dp;
            return this;
        }

        public RectangleBuilder fillColor(int colorRes) {
            shape.fillColor = colorRes;
            return this;
        }

        public RectangleBuilder strokeColor(int colorRes) {
            shape.strokeColor = colorRes;
            return this;
        }

        public RectangleBuilder connerAll(int dp) {
            shape.corner = dp;
            return this;
        }

        public AwakeningView build() {
            return shape;
        }
    }

    public AwakeningView target(View view) {
        target = view;
        return this;
    }

    /** 0 (transparent) to 0xFF (opaque). */
    public AwakeningView alpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Sets the shape as the target's background. */
    public void build() {
        // target() must be called first, because the target's resources supply the colours and the
        // screen density.
        Resources res = target.getResources();
        // Converts dp to px: 8 dp corners at density 3 give a 24 px radius, and the stroke width
        // is rounded to whole pixels.
        float density = res.getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Both colours are looked up as resources, so fillColor and strokeColor must both hold
        // valid colour ids.
        drawable.setColor(res.getColor(fillColor));
        drawable.setStroke(Math.round(strokeSize * density), res.getColor(strokeColor));
        drawable.setCornerRadius(corner * density);
        // The alpha applies to the whole drawable, fill and stroke alike.
        drawable.setAlpha(alpha);
        ViewCompat.setBackground(target, drawable);
    }
}
