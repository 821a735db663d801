/*
 * Stand-in for SlimAdapter (net.idik.lib.slimadapter, not served here): a RecyclerView adapter
 * that inflates the registered row layout for every item of its list and binds the item through
 * the registered SlimInjector.
 */
package net.idik.lib.slimadapter;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.util.List;

public class SlimAdapter extends RecyclerView.Adapter<SlimAdapter.Holder> {
    private int layoutRes;
    private SlimInjector<Object> injector;
    private List<?> data;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // Each call replaces the layout and injector set before, so every item is inflated with
        // the last registered layout and bound with the last registered injector, whatever its
        // class; SlimAdapter itself keeps one layout and injector per registered data type and
        // picks them by the item's type.
        this.layoutRes = layoutRes;
        this.injector = (SlimInjector<Object>) injector;
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    /** Shows the list (null shows nothing). */
    public SlimAdapter updateData(List<?> data) {
        this.data = data;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        injector.onInject(data.get(position), holder);
    }

    public static class Holder extends RecyclerView.ViewHolder implements IViewInjector {
        private final SparseArray<View> views = new SparseArray<>();

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        @Override
        public IViewInjector text(int id, CharSequence text) {
            ((TextView) findViewById(id)).setText(text);
            return this;
        }

        @Override
        public IViewInjector text(int id, int res) {
            ((TextView) findViewById(id)).setText(res);
            return this;
        }

        @Override
        public IViewInjector textColor(int id, int color) {
            ((TextView) findViewById(id)).setTextColor(color);
            return this;
        }

        @Override
        public IViewInjector background(int id, int res) {
            findViewById(id).setBackgroundResource(res);
            return this;
        }

        @Override
        public IViewInjector background(int id, Drawable drawable) {
            ViewCompat.setBackground(findViewById(id), drawable);
            return this;
        }

        @Override
        public IViewInjector visibility(int id, int visibility) {
            findViewById(id).setVisibility(visibility);
            return this;
        }

        @Override
        public IViewInjector tag(int id, Object tag) {
            findViewById(id).setTag(tag);
            return this;
        }

        @Override
        public IViewInjector clicked(int id, View.OnClickListener listener) {
            findViewById(id).setOnClickListener(listener);
            return this;
        }
    }
}
