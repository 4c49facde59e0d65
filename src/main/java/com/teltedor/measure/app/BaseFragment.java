package com.teltedor.measure.app;

import android.widget.Toast;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 页面内 Fragment 的基类
 */
public abstract class BaseFragment extends SupportFragment {

    public void showToast(String content) {
        Toast.makeText(_mActivity, content, Toast.LENGTH_SHORT).show();
    }

    /** The page's name, as the page statistics report it. */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }
}
