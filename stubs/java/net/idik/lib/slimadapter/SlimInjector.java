/*
 * Stand-in for SlimAdapter's injector (net.idik.lib.slimadapter, not served here): binds one item
 * into its row's views through the IViewInjector.
 */
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
