/*
 * Inflates the userprofile layout and appends a VideoView created in code that plays a fixed
 * remote address with a MediaController. Playback is started inside onCreateView.
 */
package com.dravaren.prediction.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravaren.prediction.R;

public class UserprofileFragment extends Fragment {

    private VideoView vv1, vv2, vv3;
    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of this layout must be a ViewGroup, because addView is called on it after a
        // cast.
        View contentview = inflater.inflate(R.layout.userprofile, null);

        VideoView videoView = new VideoView(getActivity());

        String httpLiveUrl = "https://www.youtube.com/embed/E5AbVK-bpwU";


        videoView.setVideoURI(Uri.parse(httpLiveUrl));
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.requestFocus();
        // start is called before the view is attached, so playback waits until its surface is
        // ready.
        videoView.start();
        ((ViewGroup) contentview).addView(videoView);

        return contentview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
