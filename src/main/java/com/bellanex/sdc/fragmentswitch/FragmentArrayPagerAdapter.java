package com.bellanex.sdc.fragmentswitch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pager adapter backed by an in-memory list of fragments. Every change to the list calls
 * notifyDataSetChanged so the pager recounts its pages. Each item gets an id when it is added,
 * which names its fragment, so an item keeps its own fragment wherever it moves.
 */
public class FragmentArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> mItems;
    private List<Long> mIds = new ArrayList<Long>();
    private long mNextId;

    public FragmentArrayPagerAdapter(FragmentManager fm){
        super(fm);
        mItems = new ArrayList<T>();
    }

    @Override
    public T getItem(int i) {
        // Throws IndexOutOfBoundsException if i is not less than the current number of items.
        return mItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        return mIds.get(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void add(T item) {
        mItems.add(item);
        mIds.add(mNextId++);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> items) {
        mItems.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            mIds.add(mNextId++);
        }
        notifyDataSetChanged();
    }

    public void addAll(T... items){
        for(T item : items){
            mItems.add(item);
            mIds.add(mNextId++);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        mIds.clear();
        notifyDataSetChanged();
    }

    public  void insert(T item , int index ){
        // The index must be between 0 and size(); later items shift up by one position.
        mItems.add(index,item);
        mIds.add(index, mNextId++);
        notifyDataSetChanged();
    }
}
