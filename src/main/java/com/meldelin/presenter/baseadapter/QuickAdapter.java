/*
 * Bridges a list to an AdapterView: getCount and getItem read the list, getView gets a row from
 * BaseAdapterHelper and hands it with its item to the subclass's convert, and the mutators change
 * the list and then notify so the view redraws.
 */
package com.meldelin.presenter.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items, each shown in the layout layoutResId; subclasses fill a row
 * in convert. The list given to the constructor is the one the adapter keeps and changes.
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A null list becomes a new empty one, so data is never null and getCount returns 0.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are removed or inserted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    public void addAll(List<T> elements) {
        data.addAll(elements);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        // Removes by index; an index outside 0..size-1 throws IndexOutOfBoundsException before any
        // notify.
        data.remove(index);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elements) {
        // If elements is this adapter's own list, clear empties it first and the adapter ends
        // empty.
        data.clear();
        data.addAll(elements);
        notifyDataSetChanged();
    }
}
