/*
 * Supplies a fragment pager with a caller-owned list of pages. The list is kept by reference, so
 * later changes to it show up here, and a null list gives zero pages.
 */
package com.s.video.library.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class BasePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public BasePagerAdapter(FragmentManager fm, List<Fragment> pList) {
        super(fm);
        this.mFragmentList = pList;
    }

    @Override
    public Fragment getItem(int pI) {
        return mFragmentList == null ? null : mFragmentList.get(pI);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
