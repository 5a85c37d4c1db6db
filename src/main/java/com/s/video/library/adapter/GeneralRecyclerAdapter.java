/*
 * Abstract RecyclerView adapter that owns the ordered item list its subclasses bind to view
 * holders. It has helpers to append, prepend, remove, clear and reorder items. Bulk changes call
 * notifyDataSetChanged. onMove and onSwiped send item-level notifications instead, so drag and
 * swipe animations can run, as long as the list is changed only through these helpers.
 */
package com.s.video.library.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GeneralRecyclerAdapter<T, A extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<A> {

    protected ArrayList<T> objects;
    protected Context mContext;

    public GeneralRecyclerAdapter(Context pContext) {
        this.mContext = pContext;
        objects = new ArrayList<>();
    }

    public T getItemObj(int pPosition) {
        return objects.get(pPosition);
    }

    public ArrayList<T> getObjects() {
        return objects;
    }

    @Override
    public int getItemCount() {
        return getObjCount();
    }

    public int getObjCount() {
        return objects.size();
    }

    /**
     * With pClear true the old items are dropped first, then pList is appended; a null pList with
     * pClear true leaves an empty list.
     */
    public void onRefresh(List<T> pList, boolean pClear) {
        if (pClear) {
            objects.clear();
        }
        onRefresh(pList);
    }

    public void onRefresh(List<T> pList) {
        if (pList != null) {
            objects.addAll(pList);
        }
        super.notifyDataSetChanged();
    }

    public void onRefresh(T upObj) {
        if (upObj != null) {
            objects.add(upObj);
        }
        super.notifyDataSetChanged();
    }

    public void onRefreshFirst(T upObj) {
        if (upObj != null) {
            objects.add(0, upObj);
        }
        super.notifyDataSetChanged();
    }

    public void delete(T upObj) {
        objects.remove(upObj);
        super.notifyDataSetChanged();
    }

    /**
     * Removes by index and throws IndexOutOfBoundsException outside 0..size-1. With an Integer
     * item type, a primitive int argument picks this overload rather than delete(T).
     */
    public void delete(int position) {
        objects.remove(position);
        super.notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Bubbles the item one slot at a time, so every item in between shifts by one, as
     * notifyItemMoved expects. Moving 1 to 3 in [a,b,c,d] swaps 1↔2, then 2↔3, giving [a,c,d,b].
     * Equal positions swap nothing but still notify.
     */
    public void onMove(int fromPosition, int toPosition) {
        //交换位置
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(objects, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(objects, i, i - 1);
            }
        }
        super.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes by equality, not by pos, so pos must be the item's current adapter position for the
     * animation to match the data.
     */
    public void onSwiped(Object o, int pos) {
        objects.remove(o);
        super.notifyItemRemoved(pos);
    }


    /**
     * Compares with equals and returns -1 when the object is absent.
     */
    public int getPosition(Object o) {
        return objects.indexOf(o);
    }


}
