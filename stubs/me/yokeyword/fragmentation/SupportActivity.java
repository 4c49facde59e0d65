// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportActivity (library not on Maven
// Central). Only the members the app calls; fragments are kept in the support FragmentManager.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

public class SupportActivity extends FragmentActivity {

    /** Puts the first fragment into the container; it is the bottom of the stack (no back entry). */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commit();
    }

    /** The fragment on top starts toFragment; its result comes back to that fragment. */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        getTopFragment().startForResult(toFragment, requestCode);
    }

    /** The last added fragment that is shown, or null. */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isAdded() && !fragment.isHidden()) {
                return (SupportFragment) fragment;
            }
        }
        return null;
    }

    /** Back goes first to the top fragment, then pops it, and closes the activity at the root. */
    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        SupportFragment top = getTopFragment();
        if (top != null && top.onBackPressedSupport()) {
            return;
        }
        if (top != null && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            top.pop();
        } else {
            finish();
        }
    }
}
