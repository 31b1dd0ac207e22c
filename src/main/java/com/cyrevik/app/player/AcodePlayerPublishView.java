/*
 * A FrameLayout that inflates a video player layout and connects its buttons, seek bars and
 * overlays to a PlayerController, which plays video on the layout's SurfaceView. The constructor
 * finds the views, registers a network monitor, sets click listeners and builds the controller,
 * which creates a player if it has none. Callers then supply a PlayerBean through readyPlayer or
 * setPlayerBean and a cover URL through readyView. Controller callbacks update that shared bean,
 * the bottom seek bar, the loading overlay and the gesture overlays. onPause, onResume and cancel
 * forward to the controller, and orientation changes switch the container between full display
 * size and a 260dp height.
 */
package com.cyrevik.app.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.player.anim.RotationAnimator;
import com.cyrevik.app.player.bean.PlayerBean;
import com.cyrevik.app.player.callback.PlayerEventListener;
import com.cyrevik.app.player.callback.PlayerRunningListener;
import com.cyrevik.app.player.utils.DimenUtils;
import com.cyrevik.app.player.utils.FormatUtil;
import com.cyrevik.app.player.utils.GestureEnum;
import com.cyrevik.app.player.utils.NetworkMonitor;
import com.cyrevik.app.ui.forum.ForumDetailActivity2;
import com.cyrevik.app.utils.BigDecimalUtils;

import java.util.HashMap;
import java.util.Map;

public class AcodePlayerPublishView extends FrameLayout implements View.OnClickListener{


    private Context context;
    private View rootView;
    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout controllerView;
    private SurfaceView surfaceView;
    private FrameLayout playerContainer;

//    底部控件
    private SeekBar seekBar;
    private ImageView playButton;
    private SimpleDraweeView coverImage;
    /**
     * Shared playback snapshot that the controller callbacks, the handler and syncPlayerState read
     * and write. It must be set through readyPlayer, setPlayerBean, onEnd or onPlayering before
     * updateProgressUi or syncPlayerState run, since both dereference it.
     */
    private PlayerBean playerBean;
    private ImageView fullScreenButton;
    private TextView currentTimeText;
    private TextView endTimeText;

//    系统设置控件
    private LinearLayout sysSetLayout;
    private TextView sysTypeText;
    private TextView sysNumText;
    private SeekBar sysProgressBar;

//    进度控件
    private LinearLayout progressLayout;
    private TextView progressNameText;
    private TextView progressText;
    private SeekBar progressSeekBar;

    /**
     * Assigned last in initView, so anything that touches it must run after construction finishes.
     */
    private PlayerController playerController;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Set by onLoading and cleared by onReady; while true, taps on the surface or controller do
     * not toggle the controller's visibility.
     */
    private boolean isLoading;
    private LinearLayout networkErrorLayout;
    private PlayerRunningListener stateListener;
    private NetworkMonitor networkMonitor;

    public AcodePlayerPublishView(Context context) {
        this(context,null);
    }

    public AcodePlayerPublishView(Context context, AttributeSet attrs) {
        this(context, attrs,0);

    }

    public AcodePlayerPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initView runs inside the constructor, so every view field and the controller exist once
        // any constructor returns.
        initView();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        // Passing this as the root attaches the inflated layout to this view, so rootView refers
        // to this view and findViewById searches its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.acode_player_publishview, this);
        // The network listener registered here dereferences controllerView, surfaceView,
        // networkErrorLayout, playerButton and playerController, which only the later steps
        // assign, so its callbacks depend on this whole sequence having run. initListener needs
        // the views from initPlayerViews, and initPlayerController needs surfaceView.
        initNetworkMonitor();
        initPlayerViews();
        initSystemSetView();
        initProgressViews();
        initNetworkView();
        initListener();
        initPlayerController();
    }

    /**
     * Written from the metadata thread in loadVideoSize and reset to 0 when reading fails.
     */
    int videoWidth=0,videoHeight=0;

    /**
     * 读取视频宽高，按 260dp 高度等比缩放播放区域
     */
    private void loadVideoSize(final String videosrc, final Context context){
        // The retriever reads metadata from the given source string with an empty header map on a
        // new thread. Only the layout change is posted back to the surface's thread.
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final Map<String, String> headers = new HashMap<String, String>();
        // The data source (with an empty header map) is set and the metadata read on the new
        // thread; the layout change is posted back to the view's thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    retriever.setDataSource(videosrc, headers);
                    // extractMetadata can return null, and Integer.valueOf(null) throws
                    // NumberFormatException, which lands in the catch below with both sizes reset
                    // to 0.
                    videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    final ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                    final int hp= DimenUtils.dip2px(context,260);
                    // Keeps the aspect ratio at a fixed height. For a 1920x1080 video with hp =
                    // 780px, bi = 1080/780 = 1.38 and w = 1920/1.38, about 1391px.
                    String bi= BigDecimalUtils.div(videoHeight+"",hp+"",2);
                    String aa= BigDecimalUtils.div(videoWidth+"",bi,0);
                    final int w=Integer.valueOf(aa);
                    // Layout params are applied on the view's own thread through post, because
                    // this code runs on a background thread.
                    surfaceView.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutParams.height = hp;
                            layoutParams.width = w;
                            surfaceView.setLayoutParams(layoutParams);
                        }
                    });
                }catch (Exception e){
                    // On any failure the surface keeps its existing layout, and only the cached
                    // sizes are cleared.
                    videoWidth =0;
                    videoHeight =0;
                }finally {
                    try {
                        // Runs in finally, so the retriever is released whether or not reading
                        // succeeded.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }
    private void initNetworkMonitor() {
        networkMonitor = new NetworkMonitor(context);
        networkMonitor.setOnNetBackListener(new NetworkMonitor.NetBackListener() {
            @Override
            public void onNetWork(int state) {
                // States 0 and 1 are handled the same way: clicks are re-enabled, the error layout
                // is hidden and the controller is told the network is back. -1 hides the controls,
                // disables taps, shows the error layout and resets the play icon. Other values are
                // ignored.
                switch (state) {
                    case 0:
                        controllerView.setClickable(true);
                        surfaceView.setClickable(true);
                        networkErrorLayout.setVisibility(View.GONE);
                        playerController.onNetworkClient();
                        break;
                    case 1:
                        controllerView.setClickable(true);
                        surfaceView.setClickable(true);
                        networkErrorLayout.setVisibility(View.GONE);
                        playerController.onNetworkClient();
                        break;
                    case -1:
                        controllerView.setVisibility(View.GONE);
                        controllerView.setClickable(false);
                        surfaceView.setClickable(false);
                        playerController.onNetworkNofound();
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.drawable.exo_controls_play);
                        break;
                }
            }
        });
        networkMonitor.registerReceiverNet();
    }

    private void initNetworkView() {
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.ll_network_no_found);
    }

    private void initPlayerViews() {
        playerContainer = (FrameLayout) rootView.findViewById(R.id.rl_player_view);
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        controllerView = (RelativeLayout) rootView.findViewById(R.id.rl_controller_view);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.sv_player);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        playButton = (ImageView) rootView.findViewById(R.id.btn_start_play);
        coverImage = (SimpleDraweeView) rootView.findViewById(R.id.ivpic);
        fullScreenButton = (ImageView) rootView.findViewById(R.id.btn_bottom_full_screen);
        currentTimeText = (TextView) rootView.findViewById(R.id.tv_bottom_curr_time);
        endTimeText = (TextView) rootView.findViewById(R.id.tv_bottom_end_time);
    }

    private void initProgressViews() {
        progressLayout = (LinearLayout) rootView.findViewById(R.id.ll_player_player_progress);
        progressNameText = (TextView) rootView.findViewById(R.id.tv_player_progress_name);
        progressText = (TextView) rootView.findViewById(R.id.tv_player_progress);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.sb_player_progress);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     * onPlayering sends message 1000 to refresh the bottom bar from playerBean.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1000:
                    // Shows the bean's current-time value, which syncPlayerState fills with a
                    // formatted string.
                    currentTimeText.setText(String.valueOf(playerBean.getCurrentTime()));
                    // Max and progress use the controller's position units, cast to int. That is
                    // why seekTo can later take the bar's progress directly.
                    seekBar.setMax((int) playerBean.getDuration());
                    seekBar.setProgress((int)playerBean.getCurrentPosition());
                    seekBar.setSecondaryProgress(playerBean.getBufferedPercentage());
                    break;
            }
        }
    };

    private void initPlayerController() {
        // These callbacks are the only path by which player events reach the UI. Most of them
        // update an overlay or the shared bean.
        playerController = new PlayerController(context, surfaceView, new PlayerEventListener() {
            @Override
            public void onBrightness(int max, int progress) {
                sysSetLayout.setVisibility(View.VISIBLE);
                sysTypeText.setText("亮度");
                // The percentage text comes from FormatUtil.onPercentage(progress, max). The bar
                // itself shows the raw progress out of max.
                sysNumText.setText(FormatUtil.onPercentage(progress,max)+"%");
                sysProgressBar.setMax(max);
                sysProgressBar.setProgress(progress);
            }

            @Override
            public void onCatch() {
                Log.d("post","播放异常");
                Toast.makeText(context,"网络状态差，请检查网络",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd(PlayerBean playerBean) {
                Log.d("post","播放结束");
                // Keeps the final bean so getPlayerBean reflects the ended state, and shows the
                // play icon again.
                AcodePlayerPublishView.this.playerBean = playerBean;
                playButton.setImageResource(R.drawable.exo_controls_play);
            }

            @Override
            public void onError() {
                Log.d("post","播放错误");
            }

            @Override
            public void onLoading() {
                Log.d("post","缓冲中。。。");
                // Marks the loading state before showing the overlay, so onClick stops toggling
                // the controller until onReady clears it.
                isLoading = true;
                showLoading();
            }

            @Override
            public void onPlayering(PlayerBean playerBean) {
                Log.d("post","播放中");
                if (stateListener!=null) {
                    stateListener.playerRuning(playerBean);
                }
                AcodePlayerPublishView.this.playerBean = playerBean;
                // The bean is stored first, then a message is sent rather than updating views
                // directly, so the handler reads the bean on its own thread.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onProgress(long currentPosition, long totalDuration, String currentTime, String endTime) {
                progressLayout.setVisibility(View.VISIBLE);
                progressNameText.setText("进度");
                progressText.setText(currentTime+"/"+endTime);
                progressSeekBar.setMax((int) totalDuration);
                progressSeekBar.setProgress((int) currentPosition);
                // During a gesture seek, the bean is refreshed from the controller's live values
                // so later reads match the overlay.
                syncPlayerState();
            }

            @Override
            public void onReady() {
                Log.d("post","准备播放");
                isLoading = false;
                dismissLoading();
                // Needs playerBean to be non-null, because updateProgressUi reads it before
                // installing the seek listener.
                updateProgressUi();
            }

            @Override
            public void onVolumes(int max, int progress) {
                sysSetLayout.setVisibility(View.VISIBLE);
                sysTypeText.setText("音量");
                sysNumText.setText(FormatUtil.onPercentage(progress,max)+"%");
                sysProgressBar.setMax(max);
                sysProgressBar.setProgress(progress);
            }

            @Override
            public void oEndGesture(GestureEnum gesture) {
                // Every gesture end hides both the progress and the brightness/volume overlays.
                // The switch has only a default branch.
                progressLayout.setVisibility(View.GONE);
                sysSetLayout.setVisibility(View.GONE);
                switch (gesture) {
                    default:
                        break;
                }
            }
        });
        // Runs in the constructor, after the listener above is attached to the new controller.
        createPlayer();
    }

    /**
     * Called on each onReady. It refreshes the bottom bar and replaces any earlier seek bar
     * listener with a new one.
     */
    private void updateProgressUi() {

        currentTimeText.setText(FormatUtil.onFormatTime(playerBean.getCurrentPosition()));
        endTimeText.setText(FormatUtil.onFormatTime(playerBean.getDuration()));
        seekBar.setMax((int) playerBean.getDuration());
        seekBar.setProgress((int)playerBean.getCurrentPosition());
        seekBar.setSecondaryProgress(playerBean.getBufferedPercentage());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Updates the time label live while dragging, without seeking yet.
                currentTimeText.setText(FormatUtil.onFormatTime(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses as soon as the user starts dragging, so playback does not move the bar
                // under their finger.
                pausePlayer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release it seeks to the bar's value, copies the controller's state into the
                // bean, then resumes playback and sets the pause icon.
                playerController.seekTo(seekBar.getProgress());
                syncPlayerState();
                startPlayer();
            }
        });
    }

    /**
     * Copies the controller's live position, duration and buffer into the shared bean, as raw
     * values and as formatted strings.
     */
    private void syncPlayerState() {
        playerBean.setCurrentTime(FormatUtil.onFormatTime(playerController.getCurrentPosition()));
        playerBean.setEndTime(FormatUtil.onFormatTime(playerController.getDuration()));
        playerBean.setCurrentPosition(playerController.getCurrentPosition());
        playerBean.setBufferedPercentage(playerController.getBufferedPercentage());
        playerBean.setDuration(playerController.getDuration());
    }


    private void enterFullScreen() {
        // Casts context to Activity, so this view must be created with an Activity context.
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sizes the container to the display's full height and width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        playerContainer.setLayoutParams(lp);
    }

    private void exitFullScreen() {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores full width and a fixed 260dp height, the same height loadVideoSize scales to.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.height = DimenUtils.dip2px(context,260);
        playerContainer.setLayoutParams(lp);
    }

    /**
     * 销毁管理器
     */
    public void cancel() {
        // Releases the controller first, then unregisters the network receiver if one exists.
        playerController.cancel();
        if (networkMonitor != null) {
            networkMonitor.unNetworkBroadcastReceiver();
        }
    }

    /**
     * 创建播放器
     */
    public void createPlayer() {
        // Guards against building a second player when one already exists.
        if (playerController.getPlayer() == null) {
            playerController.createPlayer();
        }
    }

    /**
     * 关闭加载框
     */
    public void dismissLoading() {
        // loadingLayout is only looked up by showLoading, so this does nothing until loading has
        // been shown once.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取播放对象
     */
    public PlayerBean getPlayerBean() {
        return playerBean;
    }

    /**
     * 初始化监听
     */
    public void initListener() {
        // All five views send clicks to onClick, which tells them apart by view id.
        playButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        controllerView.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void initSystemSetView() {
        sysSetLayout = (LinearLayout) rootView.findViewById(R.id.ll_player_sys_set_state);
        sysTypeText = (TextView) rootView.findViewById(R.id.tv_sys_type);
        sysNumText = (TextView) rootView.findViewById(R.id.tv_sys_num);
        sysProgressBar = (SeekBar) rootView.findViewById(R.id.sb_sys_progress);
    }

    @Override
    public void onClick(View view) {
        // The play button toggles based on getPlayWhenReady. Back in landscape requests portrait,
        // and otherwise finishes the Activity. Tapping the controller hides it and tapping the
        // surface shows it, but only when not loading.
        int id = view.getId();
        if (id ==R.id.btn_start_play){
            if (playerController != null) {
                if (!playerController.getPlayWhenReady()) startPlayer();
                else pausePlayer();
            }
        }else if (id == R.id.img_back){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) context).finish();
            }
        }else if (id ==R.id.rl_controller_view){
            if (!isLoading) {
                controllerView.setVisibility(View.GONE);
            }
        }else if (id ==R.id.sv_player){
            if (!isLoading) {
                controllerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 屏幕转换
     * @param newConfig
     */
    public void onConfigurationChanged(int newConfig) {
        // Takes an orientation constant, not a Configuration. Landscape enters full screen and
        // passes "1" to ForumDetailActivity2.change, and anything else exits full screen and
        // passes "2".
        if (newConfig == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
            ForumDetailActivity2.change("1");
        } else {
            exitFullScreen();
            ForumDetailActivity2.change("2");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back is consumed (returns true) after requesting portrait. In portrait the
        // Activity is finished but false is still returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                ((Activity) context).finish();
            }
        }
        return false;
    }

    /**
     * 暂停
     */
    public void onPause() {
        // Forwards to the controller and shows the play icon.
        playerController.onPause();
        playButton.setImageResource(R.drawable.exo_controls_play);
    }
    /**
     * 回复播放
     */
    public void onResume() {
        // Forwards to the controller and sets the play icon.
        playerController.onResume();
        playButton.setImageResource(R.drawable.exo_controls_play);
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        // Keeps the button icon in step with the controller's state.
        playerController.pausePlayer();
        playButton.setImageResource(R.drawable.exo_controls_play);
    }

    public void readyPlayer(PlayerBean playerBean, Context context) {
        // Hands the bean to the controller, then toggles playback. Playback starts if the player
        // was not set to play when ready, and pauses otherwise.
        playerController.readyPlayer(playerBean);
        this.playerBean = playerBean;
        if (playerController != null) {
            if (!playerController.getPlayWhenReady()) startPlayer();
            else pausePlayer();
        }
    }

    public void readyPlayer(PlayerBean playerBean, String context) {
        // Uses the controller's string overload and sets the title from the bean's info. It does
        // not start playback.
        playerController.readyPlayer(playerBean,context);
        this.playerBean = playerBean;
        titleText.setText(playerBean.getInfo());
    }

    public void readyView(final String cover, final Context context) {
        // The same string is read as a video source for size metadata and shown as the cover image
        // URI.
        loadVideoSize(cover,context);

        coverImage.setImageURI(Uri.parse(cover));

    }

    /**
     * 播放中的回调
     * @param PlayerRunningListener
     */
    public AcodePlayerPublishView setAcodePlayerStateListener(PlayerRunningListener PlayerRunningListener) {
        // Returns this so setters can be chained. The listener is told about each onPlayering
        // event before the bean is stored.
        this.stateListener = PlayerRunningListener;
        return this;
    }

    public AcodePlayerPublishView setPlayerBean(PlayerBean playerBean) {
        this.playerBean = playerBean;
        return this;
    }

    /**
     * 开启加载
     */
    public void showLoading() {
        // Hides the controller, then finds the loading views lazily on first use.
        if (controllerView!=null){
            controllerView.setVisibility(View.GONE);
        }
        if (loadingLayout == null) {
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        }
        if (loadingImage == null) {
            loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
            // The rotation is started only when the image is first found, so later calls reuse the
            // running animation.
            RotationAnimator.playRotation360(loadingImage);
        }
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 开始播放
     */
    public void startPlayer() {
        // Also hides the cover image. Nothing in this view makes it visible again.
        playerController.startPlayer();
        playButton.setImageResource(R.drawable.exo_controls_pause);
        coverImage.setVisibility(INVISIBLE);
    }
}
