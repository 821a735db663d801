package com.renvoto.xiangguoedu.util;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/** Bottom navigation with fixed items: every label shown, no shifting of the selected item. */
public class BottomNavigationViewHelper {
    /**
     * Labels stay visible and items never shift sideways, whatever the number of items.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
