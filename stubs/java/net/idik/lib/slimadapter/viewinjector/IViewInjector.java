/*
 * Stand-in for SlimAdapter's view injector (net.idik.lib.slimadapter, not served here): sets the
 * views of one row, looked up by id; each setter returns the injector for chaining.
 */
package net.idik.lib.slimadapter.viewinjector;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface IViewInjector {
    <V extends View> V findViewById(int id);

    IViewInjector text(int id, CharSequence text);

    /** The text of a string resource. */
    IViewInjector text(int id, int res);

    IViewInjector textColor(int id, int color);

    /** A drawable resource as background. */
    IViewInjector background(int id, int res);

    /** The drawable as background; null removes it. */
    IViewInjector background(int id, Drawable drawable);

    IViewInjector visibility(int id, int visibility);

    IViewInjector tag(int id, Object tag);

    IViewInjector clicked(int id, View.OnClickListener listener);
}
