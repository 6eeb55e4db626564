/*
 * Plays the video at the path or URL in the "video" extra in a VideoView with standard media
 * controls, and starts playback as soon as the activity is created.
 */
package nl.quarevia.makelaardijapp.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import nl.quarevia.makelaardijapp.R;

public class Video extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        MediaController controller = new MediaController(this);

        videoView.setVideoPath(getIntent().getStringExtra("video"));
        videoView.setMediaController(controller);

        videoView.start();
    }
}
