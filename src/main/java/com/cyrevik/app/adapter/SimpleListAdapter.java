/*
 * Serves as a generic base list adapter: subclasses supply createViewHolder and bindViewHolder,
 * and getView handles row recycling by storing the holder in the root view's tag. Rows come from
 * the items list. addData, removeData and setDataSource each change or replace that list and then
 * call notifyDataSetChanged. ItemViewHolder caches child views by id so bindViewHolder can look
 * them up cheaply on every bind.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<E, V extends SimpleListAdapter.ItemViewHolder> extends BaseAdapter {

    /**
     * After setDataSource this field is the caller's own list, so addData and removeData change
     * that list; a null list would make getCount throw.
     */
    private List<E> items = new ArrayList<E>();

    private Context context;

    public SimpleListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called only when there is no recycled row; it must return a holder with a non-null root
     * view.
     */
    protected abstract V createViewHolder(int position, ViewGroup parent);

    /**
     * Called on every getView, for new and recycled rows alike, so it must set every view state
     * that can vary between items.
     */
    protected abstract void bindViewHolder(final V holder, int position, E item);

    public void addData(E item) {
        items.add(item);
        this.notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V holder = null;
        if (convertView == null) {
            holder = createViewHolder(position, parent);
            // A missing holder or root view is reported here at once, rather than failing later
            // when the tag is set.
            if (holder == null || holder.getRootView() == null) {
                throw new NullPointerException("createViewHolder不能返回null或view为null的实例");
            }
            holder.getRootView().setTag(holder);
        } else {
            // A recycled row's tag is cast back to V without a check; a row whose tag holds
            // something else fails here.
            holder = (V) convertView.getTag();
        }
        // The position is refreshed on every bind because a recycled holder still carries the
        // position of its last row.
        holder.setPosition(position);
        bindViewHolder(holder, position, getItem(position));
        return holder.getRootView();
    }

    /**
     * Removes by index; an index out of range throws before notifyDataSetChanged is called.
     */
    public void removeData(int position) {
        items.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the argument; if none matches, the list is unchanged but
     * observers are still notified.
     */
    public void removeData(E E) {
        items.remove(E);
        this.notifyDataSetChanged();
    }


    /**
     * A forced replace drops the previously held list object first without changing it. That object
     * may be a list a caller passed to setDataSource earlier.
     */
    private void replaceData(List<E> items, boolean forceRepalce) {
        if (forceRepalce) {
            this.items = new ArrayList<E>();
        }
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Always forces the replace, so the adapter holds exactly the list passed in.
     */
    public void setDataSource(List<E> items) {
        replaceData(items, true);
    }

    public static class ItemViewHolder {
        /**
         * Keyed by view id; one cache per row, since each row gets its own holder.
         */
        private SparseArray<View> viewCache = new SparseArray<View>();
        private View rootView;
        /**
         * Stays -1 until getView first binds this holder.
         */
        private int position = -1;

        public ItemViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public int getPosition() {
            return position;
        }

        public View getRootView() {
            return rootView;
        }

        @SuppressWarnings("unchecked")
        public <R> R getView(int id) {
            // On a cache miss the id is looked up under the root view. A null result is cached as
            // well, but get returns null for it, so the lookup repeats next time. The return type
            // is whatever the caller assigns to, so a wrong type fails at that assignment.
            R refView = (R) viewCache.get(id);
            if (refView == null) {
                refView = (R) this.getRootView().findViewById(id);
                viewCache.put(id, (View) refView);
            }
            return refView;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
