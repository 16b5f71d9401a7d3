package com.bellanex.sdc.fragmentswitch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pager adapter backed by an in-memory list of fragments. Every change to the list calls
 * notifyDataSetChanged so the pager recounts its pages.
 */
public class FragmentArrayPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> mItems;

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
    public int getCount() {
        return mItems.size();
    }

    public void add(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addAll(T... items){
        for(T item : items){
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public  void insert(T item , int index ){
        // The index must be between 0 and size(); later items shift up by one position.
        mItems.add(index,item);
        notifyDataSetChanged();
    }
}
