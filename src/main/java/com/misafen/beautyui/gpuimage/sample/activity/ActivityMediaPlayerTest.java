/*
 * Plays one video file named by intent extras in a VideoView. When both dimensions are given, it
 * widens the view to the screen and keeps the video's aspect ratio.
 */
package com.misafen.beautyui.gpuimage.sample.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.haogxin.camera.hq.R;

/**
 * Plays a recorded video ("movie_name": its path) at the screen's width, sized by its
 * "video_width" and "video_height".
 */
public class ActivityMediaPlayerTest extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        Bundle extras = getIntent().getExtras();
        VideoView videoView = findViewById(R.id.video_view);
        int width = extras.getInt("video_width");
        int height = extras.getInt("video_height");
        // Missing or zero extras read as 0 from getInt, so the layout's own size is kept; this
        // check also prevents a division by zero.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels;
            // The height follows the aspect ratio in integer math: a 1080-pixel-wide screen and a
            // 640x480 video give 1080*480/640 = 810.
            params.height = params.width * height / width;
        }
        // The path string goes straight to the VideoView, and playback starts as soon as the view
        // can prepare it.
        videoView.setVideoPath(extras.getString("movie_name"));
        videoView.start();
    }
}
