/*
 * Builds one onboarding page with a title, a detail text and a video from an app resource.
 * newInstance stores the three values in the argument bundle, and onCreateView reads them back,
 * builds an android.resource URI for the video and sizes it for the current orientation. The video
 * is started hidden; onResume shows it and starts it again, and onPause hides it.
 */
package app.onboarding;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.gardelio.R;

public class OnboardingFragment extends Fragment {
    public VideoView videoView;

    /**
     * Values go into the argument bundle so they survive fragment recreation; videoId is a
     * resource id used as a number in the URI.
     */
    public static OnboardingFragment newInstance(String title, String detail, int videoId) {
        Bundle args = new Bundle();

        OnboardingFragment fragment = new OnboardingFragment();
        args.putString("title", title);
        args.putString("detail", detail);
        args.putInt("video", videoId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * In landscape the constraints set the height and the video sets its width, and portrait swaps
     * the two. onCreateView also calls this directly, so videoView must be assigned first.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        }
        videoView.setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        TextView title = (TextView) view.findViewById(R.id.text_onboarding_title);
        title.setText(getArguments().getString("title"));
        // Raises each text above its siblings so it draws over the video in the layout.
        title.bringToFront();
        TextView detail = (TextView) view.findViewById(R.id.text_onboarding_detail);
        detail.setText(getArguments().getString("detail"));
        detail.bringToFront();
        videoView = (VideoView) view.findViewById(R.id.video_onboarding);
        int videoId = getArguments().getInt("video");
        StringBuilder path = new StringBuilder();
        path.append("android.resource://");
        path.append(getContext().getPackageName());
        path.append("/");
        path.append(videoId);
        Uri uri = Uri.parse(path.toString());
        videoView.setVideoURI(uri);
        // The video surface is placed above the window itself, so it draws over other views; it
        // stays invisible until onResume.
        videoView.setZOrderOnTop(true);
        videoView.start();
        // Starts playback but stays hidden until onResume makes it visible.
        videoView.setVisibility(View.INVISIBLE);
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // videoView is null before onCreateView runs, so earlier lifecycle calls do nothing.
        if (videoView != null) {
            videoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
            // Only stops a video that is already playing; a paused or idle one goes straight to
            // start.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            videoView.start();
        }
    }
}
