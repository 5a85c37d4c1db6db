/*
 * Base ListView adapter that keeps its rows in one growable list. Its helpers append, replace,
 * remove or empty the rows, and each helper then calls notifyDataSetChanged. Subclasses supply
 * getView to draw the rows.
 */
package com.s.video.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GeneralAdapter<T> extends BaseAdapter {

    protected ArrayList<T> objects;
    protected Context mContext;

    public GeneralAdapter(Context pContext) {
        this.mContext = pContext;
        objects = new ArrayList<>();
    }

    public ArrayList<T> getObjects() {
        return objects;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return objects.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed
        // before it.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * With pClear true the list is replaced rather than extended: 3 rows plus a 2-item list gives
     * 2 rows, not 5.
     */
    public void onRefresh(List<T> pList, boolean pClear) {
        if (pClear) {
            objects.clear();
        }
        onRefresh(pList);
    }

    public void onRefresh(List<T> objs) {
        // A null list adds nothing but still triggers a redraw, so passing null refreshes the view
        // without new data.
        if (objs != null) {
            objects.addAll(objs);
        }
        super.notifyDataSetChanged();
    }

    public void onRefresh(T upObj) {
        if (upObj != null) {
            objects.add(upObj);
        }
        super.notifyDataSetChanged();
    }

    public void delete(T upObj) {
        // Removes only the first equal element, and the redraw is sent even when nothing matched.
        objects.remove(upObj);
        super.notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        super.notifyDataSetChanged();
    }
}
