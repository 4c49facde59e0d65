package com.teltedor.measure.app;

import android.widget.Toast;

import com.teltedor.measure.service.user.RewardManager;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 页面内 Fragment 的基类
 */
public abstract class BaseFragment extends SupportFragment {

    public void showToast(String content) {
        Toast.makeText(_mActivity, content, Toast.LENGTH_SHORT).show();
    }

    /** Reports a rewarded action (RewardManager.REWARD_*), as BaseActivity.notifyService does. */
    protected void sendToService(int reward) {
        RewardManager.grantReward(getContext().getApplicationContext(), reward);
    }

    /** The page's name, as the page statistics report it. */
    protected String getFragmentName() {
        return getClass().getSimpleName();
    }
}
