/*
 * A base activity giving subclasses shared helpers: setting the title, checking a drawer item,
 * swapping the fragment in the container with slide animations onto the back stack, clearing that
 * stack, and reading a stored base URL. It also keeps a pending-action flag and a notification
 * menu item, which it only stores and returns.
 */
package it.fenbezo.activities;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import it.fenbezo.R;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.overrides.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public FragmentManager fragmentManager;
    public MenuItem menuItemNotify;
    private boolean pendingAction = false;

    /**
     * ToolBar 제목을 매개변수로 바꿔주는 용도의 함수.
     */
    public void setCustomTitle(String title) {
        setTitle(title);
    }

    /**
     * 메뉴바 아이템을 setCheck해주는 함수.
     */
    public void setDrawerItemSelected(int resId) {
        // Requires the current layout to contain R.id.nav_view.
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setCheckedItem(resId);
    }

    public void setPendingAction(boolean pending) {
        pendingAction = pending;
    }

    public boolean getPendingAction() {
        return pendingAction;
    }

    /**
     * 목적에 맞는 Fragment 타입을 replace해준다.
     */
    public void replaceFragment(Fragment fragment, String TAG) {
        // The public field is refreshed on each call, so it stays null until the first
        // replaceFragment.
        fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // Each replace pushes an unnamed back-stack entry, so Back restores the previous fragment
        // with the reverse animations. commitAllowingStateLoss lets the commit go through even
        // after state is saved, but the change may then be lost when the activity is restored.
        fragmentTransaction.replace(R.id.fragment_container, fragment, TAG).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * 메소드명을 보고 알 수 있듯 BackStack을 reset해주는 함수.
     */
    public void resetBackStackEntry() {
        final FragmentManager fm = getSupportFragmentManager();
        // A null name with the inclusive flag pops every entry, going back to the state before any
        // replaceFragment call.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public String getBaseUrlGlobal() {
        return PreferencesManager.getBaseUrlGlobal(this);
    }

    public MenuItem getMenuNotify() {
        return menuItemNotify;
    }
}
