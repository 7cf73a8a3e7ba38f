/*
 * Base fragment that inflates getLayoutId() into mFragmentView without attaching it to the
 * container (the fragment manager does that) and then calls initViews. Subclasses can therefore
 * find child views through mFragmentView inside initViews.
 */
package com.android.pwel.pwel.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片基类: 加载getLayoutId()的布局到mFragmentView, 再调用initViews()
 */
public abstract class BaseFragment extends Fragment {

    protected View mFragmentView;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return mFragmentView;
    }
}
