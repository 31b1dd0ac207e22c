/*
 * Lets the user pick a cover frame for a local video before publishing. onCreate opens a
 * MediaMetadataRetriever on the path in the "video" extra, stores the metadata duration in ms on
 * the media, and takes five evenly spaced frames for the strip before building the views. Touching
 * the strip turns the x position into progressRatio and seeks the muted VideoView. Tapping OK
 * takes the frame at that ratio, saves it as a JPEG under /sdcard/appfiles, stores its path as the
 * article's image url and opens ForumVideoPublishActivity. The retriever is shared by frame
 * extraction and the OK handler, and onDestroy releases it.
 */
package com.cyrevik.app.ui.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ForumViewPagerActivity extends BaseActivity {
    private ImageView frame1;
    private ImageView frame2;
    private ImageView frame3;
    private ImageView frame4;
    private ImageView frame5;

    private VideoView videoView;

    private TextView okText;

    private LinearLayout scrollLayout;

    private Context context;

    private MediaMetadataRetriever retriever;

    /**
     * Set in onPrepared in ms; stays -1 until the player is prepared.
     */
    private int videoDuration = -1;

    private List<Bitmap> frames = new ArrayList<>();

    /**
     * Fraction of the strip width last touched; ACTION_MOVE caps it at 1, and ACTION_DOWN does
     * not.
     */
    private float progressRatio = 0;

    private Forum article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_viewpager);
        context = this;
        article = (Forum) getIntent().getSerializableExtra("video");
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(article.getLocalMedia().getPath());
        // The duration must be stored before extractFrames, which divides it. initViews must
        // follow extractFrames because it reads frames 0 to 4.
        article.getLocalMedia().setDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        extractFrames();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(){
        videoView  = (VideoView)this.findViewById(R.id.videoView);
        videoView.setVideoPath(article.getLocalMedia().getPath());
        okText = (TextView)this.findViewById(R.id.tvOk);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Mutes the preview. Start followed by pause leaves it paused, the same pair
                // seekToFrame uses after each seek.
                mp.setVolume(0,0);
                videoDuration = videoView.getDuration();
                videoView.start();
                videoView.pause();
            }
        });

        scrollLayout = (LinearLayout)this.findViewById(R.id.scrolLayout);
        scrollLayout.setOnTouchListener(new ProgressTouchListener());

        frame1 = (ImageView)this.findViewById(R.id.iv1);
        frame2 = (ImageView)this.findViewById(R.id.iv2);
        frame3 = (ImageView)this.findViewById(R.id.iv3);
        frame4 = (ImageView)this.findViewById(R.id.iv4);
        frame5 = (ImageView)this.findViewById(R.id.iv5);
        frame1.setImageBitmap(frames.get(0));
        frame2.setImageBitmap(frames.get(1));
        frame3.setImageBitmap(frames.get(2));
        frame4.setImageBitmap(frames.get(3));
        frame5.setImageBitmap(frames.get(4));

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoView!=null){
                    // Example: 20,000 ms × 0.25 gives 5,000 ms, and the × 1000 turns it into the
                    // 5,000,000 µs that getFrameAtTime expects.
                    long videoTime = (long)(article.getLocalMedia().getDuration()*progressRatio);
                    Bitmap bitmap = retriever.getFrameAtTime(videoTime*1000, MediaMetadataRetriever.OPTION_CLOSEST);
                    String imageUrl = "/sdcard/appfiles/"+ FileUtils2.getNowTime()+".jpg";
                    // The publish screen opens only when the save reports success and the file is
                    // present.
                    if(FileUtils2.saveBitmap(bitmap,imageUrl)){
                        File file = new File(imageUrl);
                        if(file.exists()){
                            Bundle bundle = new Bundle();
                            article.setImageUrl(imageUrl);
                            bundle.putSerializable("article",article);

                            startActivity(new Intent(context, ForumVideoPublishActivity.class).putExtras(bundle));
                            finish();
                        }
                    }
                }
            }
        });
    }

    // Maps the touch position across the frame strip to a position in the video.
    private class ProgressTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = false;
            int halfItemWidth = v.getWidth();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getX() >= 0) {
                        progressRatio = event.getX() / halfItemWidth;
                        seekToFrame((int) (event.getX() / halfItemWidth * videoDuration));
                    }
                    ret = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getX() >= 0 && event.getY() > 0 && event.getY() <= v.getHeight()) {
                        progressRatio = Math.min(event.getX(), halfItemWidth) / halfItemWidth;
                        seekToFrame((int) (progressRatio * videoDuration));
                    }
                    ret = true;
                    break;
            }
            return ret;
        }

    }

    /**
     * Splits the duration into five steps and takes a frame at the end of each. For 20,000 ms the
     * frames are at 4,000, 8,000, 12,000, 16,000 and 20,000 ms, converted to µs. Exactly five
     * frames are added, matching frame1 to frame5.
     */
    private void extractFrames(){
        long duration = article.getLocalMedia().getDuration();
        int segment = 5;
        long start = duration/segment;

        for (int i = 1; i <= segment ; i++) {
            long temp = start*i;
            Bitmap bitmap = retriever.getFrameAtTime(temp*1000, MediaMetadataRetriever.OPTION_CLOSEST);
            frames.add(bitmap);
        }

    }

    /**
     * position is in ms.
     */
    private void seekToFrame(int position) {
        videoView .seekTo(position);
        videoView.start();
        videoView.pause();
    }
}
