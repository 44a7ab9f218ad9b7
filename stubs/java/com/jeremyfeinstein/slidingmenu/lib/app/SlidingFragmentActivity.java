// Stand-in for the sliding menu library's SlidingFragmentActivity: an action bar activity whose
// window holds a SlidingMenu. Written from this app's callers; only the members they use.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The menu and the content both live in the window, so findViewById finds the views of either.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        // An unset menu passes here; the real activity throws if onCreate skips
        // setBehindContentView.
        super.setContentView(slidingMenu);
    }

    /**
     * The layout becomes the content, above the menu.
     */
    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
    }

    /**
     * The layout becomes the menu, replacing an earlier one.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Opens the menu when it is closed, closes it otherwise.
     */
    public void toggle() {
        slidingMenu.toggle();
    }
}
