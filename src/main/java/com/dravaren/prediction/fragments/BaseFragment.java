package com.dravaren.prediction.fragments;

import android.support.v4.app.Fragment;

/**
 * The Class BaseFragment.
 */
public class BaseFragment extends Fragment {
    /**
     * On internet connected.
     */
    public void onInternetConnected() {
    }

}
