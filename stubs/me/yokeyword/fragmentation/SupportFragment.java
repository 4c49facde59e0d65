// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragment (library not on Maven
// Central). Only the members the app calls. A started fragment is added over this one in the same
// container (this one hidden) with a back-stack entry; popping it delivers its result, if it was
// started for one, to the fragment that started it.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class SupportFragment extends Fragment {

    protected FragmentActivity _mActivity;

    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (FragmentActivity) context;
    }

    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getFragmentManager().beginTransaction()
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commit();
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.setTargetFragment(this, requestCode);
        start(toFragment);
    }

    /** Kept until this fragment is popped, then handed to the fragment that started it. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Return true when the back press was handled here. */
    public boolean onBackPressedSupport() {
        return false;
    }

    /** Removes this fragment from the top of the stack. */
    public void pop() {
        getFragmentManager().popBackStack();
        Fragment target = getTargetFragment();
        if (target instanceof SupportFragment) {
            int requestCode = getTargetRequestCode();
            setTargetFragment(null, 0);
            ((SupportFragment) target).onFragmentResult(requestCode, resultCode, resultData);
        }
    }
}
