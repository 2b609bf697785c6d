/*
 * Plays a playlist of videos on a SurfaceView with two matching control sets: a portrait bar, and
 * a landscape overlay menu that a tap toggles and that closes itself after seven seconds. The
 * playlist and starting index come from the launching Intent or from the application object. Each
 * time the surface is created, a new MediaPlayer loads the current entry asynchronously, seeks to
 * the saved position once prepared, and starts a 500 ms timer whose ticks pass through the handler
 * to refresh both seek bars and time labels. Changing track hides and reshows the surface, which
 * releases the old player and builds a new one. The loading spinner doubles as a lock: play, pause
 * and seeking do nothing while it shows, and only the first rendered frame hides it.
 */
package com.zalvenix.wificam;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brisavio.remotecamera.IChannelListener;
import com.zalvenix.wificam.entity.PathEntity;
import com.zalvenix.wificam.utils.HomeKeyListener;
import com.zalvenix.wificam.utils.ScreenSwitchUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends AppCompatActivity implements
		               SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
					   MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
					   MediaPlayer.OnInfoListener, View.OnClickListener, HomeKeyListener.HomeKeyEventListener, LetvApplication.OnMsgEventListener, MediaPlayer.OnErrorListener {
	private Context mContext;
	private HomeKeyListener homeKeyListener;
	private static final String TAG = "VideoPlayerActivity";
	private TextView videoTitle_Text, position_Text, duration_Text;
	private ImageView pause_Image, prve_Image, next_Image;
	private LinearLayout back_Linear;
	
	private TextView videoMenuTitle_Text, menuposition_Text, menuduration_Text;
	private ImageView menuprve_Image, menunext_Image, menupause_Image;
	private LinearLayout menuback_Linear;

	/**
	 * Current playlist, indexed by nPlayIndex; getVideoPlayList replaces it according to nChoose.
	 */
	private List<PathEntity> entitys = new ArrayList<PathEntity>();
	
	private int nPlayIndex;
	private String videoPath;
	/**
	 * Millisecond offset that onPrepared seeks to. onPause fills it from position, and prev and
	 * next reset it to 0 so a new track starts at the beginning.
	 */
	private int savePosition;
	/**
	 * Last playback position in ms read by a progress tick; onCompletion sets it to the full
	 * duration.
	 */
	private int position;

	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	/**
	 * Set to null by stopProgressTimer, which makes handler case 0 drop any refresh messages still
	 * queued after the timer stops.
	 */
	private Timer mTimer = new Timer();
	private LetvApplication letvApplication;
	/**
	 * Playlist source from the Intent: 1 and 2 read the bundle, 3 reads the application. It also
	 * picks the current-activity tag in onResume and decides whether an SD-removed event closes
	 * the player.
	 */
	private int nChoose;
	
	private LinearLayout videoMenu_Bottom_1, videoMenu_Bottom_2, videoMenu_Top_1, videoMenu_Top_2;
	
	private SeekBar seekBar, menuseekBar;
	
	private boolean isHomeKeyClick = false;
	private ScreenSwitchUtils screenSwitch;
	/**
	 * Starts true; popupVideoMenu and the back-key override act only when it is false (landscape).
	 */
	private boolean isPortrait = true;
	
	private LinearLayout layoutEmpty;
	private LinearLayout layoutXiaBanBuFeng;
	private LinearLayout layoutTitle;
	
	/**
	 * One-shot auto-hide timer for the landscape menu; null when nothing is pending.
	 */
	private Timer videoMenuTimer = null;
	
    /**
     * Created on the UI thread, so timer threads post here instead of touching views. What 0
     * refreshes progress, what 1 toggles the overlay menu.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {  
            super.handleMessage(msg);  
            switch (msg.what)
            { 
                case 0:
                	if (mediaPlayer != null && mTimer != null) {
                		position = mediaPlayer.getCurrentPosition();

    					int duration = mediaPlayer.getDuration();

    					// The duration check avoids dividing by zero before the player knows the
    					// length. Example: bar max 100, position 30000, duration 120000 gives 100
    					// * 30000 / 120000 = 25.
    					if (duration > 0) {
    						long pos = seekBar.getMax() * position / duration;
    						seekBar.setProgress((int) pos);
    						menuseekBar.setProgress((int) pos);
    						// Formats as "mm : ss" with zero padding, e.g. 75000 ms gives "01 :
    						// 15". Minutes do not wrap at 60, so 3700000 ms gives "61 : 40".
    						position_Text.setText((position / 1000 / 60 < 10 ? "0"+ position / 1000 / 60 :position / 1000 / 60) + " : "
    								+ (position / 1000 % 60 < 10 ? "0" + position / 1000 % 60 : position / 1000 % 60));
    						duration_Text.setText((duration / 1000 / 60 < 10 ? "0" + duration / 1000 / 60 :duration / 1000 / 60) + " : "+ (duration / 1000 % 60 < 10 ?  "0" + duration / 1000 % 60 : duration / 1000 % 60));
    						menuposition_Text.setText((position / 1000 / 60 < 10 ? "0"+ position / 1000 / 60 :position / 1000 / 60) + " : "
        								+ (position / 1000 % 60 < 10 ? "0" + position / 1000 % 60 : position / 1000 % 60));
        						menuduration_Text.setText((duration / 1000 / 60 < 10 ? "0" + duration / 1000 / 60 :duration / 1000 / 60) + " : "+ (duration / 1000 % 60 < 10 ?  "0" + duration / 1000 % 60 : duration / 1000 % 60));
    					}
    				}
                	break;
                case 1:{
                	// Sent by the auto-hide timer while the menu is open, so popupVideoMenu
                	// normally takes its closing branch here.
                	popupVideoMenu();
                }
                	break;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mContext = VideoPlayerActivity.this;
		letvApplication = (LetvApplication) this.getApplication();
		screenSwitch = ScreenSwitchUtils.init(getApplicationContext());
		// Registers this activity to receive onMsgEvent.
		letvApplication.setOnMsgEventListenerVideoPlayer(this);
		videoTitle_Text = (TextView) findViewById(R.id.video_title);
		position_Text = (TextView) findViewById(R.id.positionTime);
		duration_Text = (TextView) findViewById(R.id.durationTime);
		pause_Image = (ImageView) findViewById(R.id.play_pause);
		prve_Image = (ImageView) findViewById(R.id.play_prev);
		next_Image = (ImageView) findViewById(R.id.play_next);
		back_Linear = (LinearLayout) findViewById(R.id.btn_video_player_back);
		videoMenuTitle_Text = (TextView) findViewById(R.id.video_menu_title);
		menuposition_Text = (TextView) findViewById(R.id.video_menu_position);
		menuduration_Text = (TextView) findViewById(R.id.video_menu_durtion);
		menuprve_Image = (ImageView) findViewById(R.id.video_menu_prev);
		menunext_Image = (ImageView) findViewById(R.id.video_menu_next);
		menupause_Image = (ImageView) findViewById(R.id.video_menu_pause);
		menuback_Linear = (LinearLayout) findViewById(R.id.video_menu_back);
		videoMenu_Bottom_1 = (LinearLayout) findViewById(R.id.video_player_menuBottom_1);
		videoMenu_Bottom_2 = (LinearLayout) findViewById(R.id.video_player_menuBottom_2);
		videoMenu_Top_1 = (LinearLayout) findViewById(R.id.video_player_menuTop_1);
		videoMenu_Top_2 = (LinearLayout) findViewById(R.id.video_player_menuTop_2);
		
		pause_Image.setOnClickListener(this);
		prve_Image.setOnClickListener(this);
		next_Image.setOnClickListener(this);
		back_Linear.setOnClickListener(this);
		
		menupause_Image.setOnClickListener(this);
		menuprve_Image.setOnClickListener(this);
		menunext_Image.setOnClickListener(this);
		menuback_Linear.setOnClickListener(this);
		
		// Must run after the title views are looked up, since it writes their text.
		// initSurfaceView then registers the surface callback that later starts playback with the
		// videoPath chosen here.
		getVideoPlayList();
		initSurfaceView();
		
		layoutTitle = (LinearLayout) findViewById(R.id.layout_video_player_title);
		layoutXiaBanBuFeng = (LinearLayout) findViewById(R.id.layout_xiabanbufeng);
		layoutEmpty = (LinearLayout) findViewById(R.id.layout_empty);
		
		
		// The listener reports home presses to onCellPhoneKeyOn; onDestroy unregisters it.
		homeKeyListener = new HomeKeyListener(this);
		homeKeyListener.startListener(this);				
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// Diagnostic only; the button width reads 0 here because layout has not run yet.
		Log.i(TAG, "displayMetrics.heightPixels: " + displayMetrics.heightPixels + " getDpi:" + getRealHeightPixels() + " " + menupause_Image.getWidth());
	}
	
	/**
	 * Calls Display.getRealMetrics by reflection to get the full screen height including system
	 * bars. It returns 0 if the lookup or the call throws.
	 */
	private int getRealHeightPixels(){
        int heightPixels = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class<?> c;
        try {
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            heightPixels=dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightPixels;
    }
	
	/**
	 * Applies the layout for an orientation: portrait leaves fullscreen and shows the title areas;
	 * landscape goes fullscreen and leaves the overlay menu hidden until tapped.
	 */
	private void portrait(boolean isPortrait) {
		this.isPortrait = isPortrait;
		if (isPortrait) {
			android.view.WindowManager.LayoutParams attr = getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
			// Cancels a pending auto-hide; otherwise, after a quick return to landscape, that tick
			// would toggle the now-hidden menu open.
			stopVideoMenuTimer();
			
			layoutEmpty.setVisibility(View.VISIBLE);
			layoutXiaBanBuFeng.setVisibility(View.VISIBLE);
			layoutTitle.setVisibility(View.VISIBLE);
			
			videoMenu_Bottom_1.setVisibility(View.GONE);
			videoMenu_Bottom_2.setVisibility(View.GONE);
			videoMenu_Top_1.setVisibility(View.GONE);
			videoMenu_Top_2.setVisibility(View.GONE);
			menupause_Image.setVisibility(View.GONE);
			
		} else {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
			
			layoutEmpty.setVisibility(View.GONE);
			layoutXiaBanBuFeng.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unknown nChoose values leave the list empty, and videoPath then stays null. nPlayIndex is
	 * used as given.
	 */
	@SuppressWarnings("unchecked")
	private void getVideoPlayList() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		nChoose = intent.getIntExtra("ChooseVideo", 0);
		nPlayIndex = intent.getIntExtra("VideoIndex", 0);
		switch (nChoose) {
		case 1:
			entitys = (List<PathEntity>) bundle.getSerializable("Videos");
			break;
		case 2:
			entitys = (List<PathEntity>) bundle.getSerializable("Videos");
			break;
		case 3:
			entitys = letvApplication.getLocalVideosPath();
			break;
		}
		if (entitys.size() != 0) {
			videoPath = entitys.get(nPlayIndex).getFilepath_S();
			videoTitle_Text.setText(entitys.get(nPlayIndex).getTitle() + ".MP4");
			videoMenuTitle_Text.setText(entitys.get(nPlayIndex).getTitle() + ".MP4");
		}
	}

	/**
	 * Shows the spinner, which locks the controls until the new video renders, and resets the
	 * button icon to the paused state. It sets videoPath before making the surface visible, so the
	 * surfaceCreated this triggers loads the new entry.
	 */
	private void playVideo() {
		pause_Image.setBackgroundResource(R.drawable.bongf_icon);
		menupause_Image.setBackgroundResource(R.drawable.bongf_icon);
		findViewById(R.id.refresh_list_footer_progressbar).setVisibility(View.VISIBLE);
		
		initSurfaceView();
		videoPath = entitys.get(nPlayIndex).getFilepath_S();
		videoTitle_Text.setText(entitys.get(nPlayIndex).getTitle() + ".MP4");
		videoMenuTitle_Text.setText(entitys.get(nPlayIndex).getTitle() + ".MP4");
		surfaceView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void initSurfaceView() {
		surfaceView = (SurfaceView) this.findViewById(R.id.sur_videoplayer);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// This deprecated type is set automatically on newer platforms.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupVideoMenu();
			}
		});
		
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		// onProgressChanged converts bar units to ms and onStopTrackingTouch seeks there. Example:
		// max 100, progress 25, duration 120000 gives 25 * 120000 / 100 = 30000 ms. Programmatic
		// updates from the tick also run it, but only the value at release is used.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The spinner check keeps seeks away from a player that is missing or not yet
				// rendering.
				if (findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
					this.progress = progress * mediaPlayer.getDuration()
							/ seekBar.getMax();
				}

			}
		});

		menuseekBar = (SeekBar) this.findViewById(R.id.video_menu_seekbar);
		// Same conversion and seek for the overlay bar, with its own stored progress.
		menuseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int progress = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
					this.progress = progress * mediaPlayer.getDuration()
							/ seekBar.getMax();
				}

			}
		});
	}

	private void stopVideoMenuTimer()
	{
		if(videoMenuTimer != null)
		{
			videoMenuTimer.cancel();
			videoMenuTimer = null;
		}
	}
	/**
	 * Restarts the seven-second countdown, so auto-hide counts from the latest opening of the
	 * menu.
	 */
	private void startVideoMenuTimer()
	{
		if(videoMenuTimer != null)
		{
			videoMenuTimer.cancel();
		}
		videoMenuTimer = null;
		videoMenuTimer = new Timer();
	    videoMenuTimer.schedule(new TimerTask() {
	        @Override
	        public void run() {
	        	// TimerTask runs on the timer thread, so the toggle is handed to the UI handler.
	        	handler.sendEmptyMessage(1);
	        }
	    }, 7 * 1000);
	}
	
	/**
	 * In landscape, releasing back is consumed and passes 7 to the screen-switch helper instead of
	 * leaving the activity. In portrait it falls through to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !isPortrait) {
              
			screenSwitch.startScreenSwitchTimer(7);
				
              return true;     
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * The menu counts as closed only when both Bottom_1 and Top_1 are GONE; any other state closes
	 * everything.
	 */
	private void popupVideoMenu() {
		if (!isPortrait) {
			 if(View.GONE == videoMenu_Bottom_1.getVisibility() && View.GONE == videoMenu_Top_1.getVisibility())
			 {
				// 打开工具条
				startVideoMenuTimer();
				videoMenu_Bottom_1.setVisibility(View.VISIBLE);
				videoMenu_Bottom_1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenubottom_in));
		        videoMenu_Bottom_2.setVisibility(View.VISIBLE);
		        videoMenu_Bottom_2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenubottom_in));
				videoMenu_Top_1.setVisibility(View.VISIBLE);
				videoMenu_Top_1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenutop_in));
				videoMenu_Top_2.setVisibility(View.VISIBLE);
				videoMenu_Top_2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenutop_in));
				
				menupause_Image.setVisibility(View.VISIBLE);
				menupause_Image.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenu_pause_show));
			 }else
			 {
				 // 关闭工具条
				 stopVideoMenuTimer();
				 videoMenu_Bottom_1.setVisibility(View.GONE);
				 videoMenu_Bottom_1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenubottom_out));
				 videoMenu_Bottom_2.setVisibility(View.GONE);
				 videoMenu_Bottom_2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenubottom_out));
				 videoMenu_Top_1.setVisibility(View.GONE);
				 videoMenu_Top_1.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenutop_out));
				 videoMenu_Top_2.setVisibility(View.GONE);
				 videoMenu_Top_2.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenutop_out));
				 
				 menupause_Image.setVisibility(View.GONE);
				 menupause_Image.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.videomenu_pause_hide));
			 }
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.gc();
		// Only portrait and landscape change the layout; other orientation values leave it as it
		// is.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait(true);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait(false);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The screen-switch helper is active only between onStart and onStop.
		screenSwitch.start(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		screenSwitch.stop();
	}
	/**
	 * Posts a refresh every 500 ms, starting at once. A tick is skipped while either seek bar is
	 * pressed, so the thumb does not jump under the user's finger.
	 */
	private void startProgressTimer() {
		stopProgressTimer();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer != null && !seekBar.isPressed() && !menuseekBar.isPressed())
				handler.sendEmptyMessage(0);
			}
		}, 0, 500);
	}

	@SuppressWarnings("deprecation")
	private void stopProgressTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = null;
	}

	/**
	 * Blocked while the spinner shows. Icon bongt marks playing and bongf marks paused, matching
	 * pause().
	 */
	public void play() {
		if (mediaPlayer != null && findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
			mediaPlayer.start();
			pause_Image.setBackgroundResource(R.drawable.bongt_icon);
			menupause_Image.setBackgroundResource(R.drawable.bongt_icon);
		}
	}

	public void pause() {
		if (mediaPlayer != null && findViewById(R.id.refresh_list_footer_progressbar).getVisibility() != View.VISIBLE) {
			mediaPlayer.pause();
			pause_Image.setBackgroundResource(R.drawable.bongf_icon);
			menupause_Image.setBackgroundResource(R.drawable.bongf_icon);
		}
	}

	/**
	 * Wraps backwards, e.g. index 0 in a list of 5 becomes 4. Hiding the surface destroys it,
	 * which releases the current player before playVideo shows it again.
	 */
	public void prev() {
		savePosition = 0;
		nPlayIndex--;
		if (nPlayIndex < 0)
			nPlayIndex = entitys.size() - 1;
		surfaceView.setVisibility(View.GONE);
		playVideo();
	}

	/**
	 * Wraps forwards, e.g. index 4 in a list of 5 becomes 0.
	 */
	public void next() {
		savePosition = 0;
		nPlayIndex++;
		if (nPlayIndex > entitys.size() - 1)
			nPlayIndex = 0;
		surfaceView.setVisibility(View.GONE);
		playVideo();
	}

	/**
	 * Runs on the worker thread started by surfaceCreated: reset, set the source, then
	 * prepareAsync, after which onPrepared continues. Exceptions are only logged, so the spinner
	 * stays up.
	 */
	public void playUrl(String videoUrl) {
		try {
			Log.e("VideoPlayerActivity", "videoUrl = " + videoUrl);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(VideoPlayerActivity.this,
					Uri.parse(videoUrl));
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both control sets map to the same actions. The title back finishes, while the menu back
	 * passes 7 to the screen-switch helper.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_player_back:
			finish();
			break;
		case R.id.video_menu_back:
			screenSwitch.startScreenSwitchTimer(7);
			break;
		case R.id.video_menu_pause:
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				pause();
			else
				play();
			break;
		case R.id.video_menu_prev:
			prev();
			break;
		case R.id.video_menu_next:
			next();
			break;
		case R.id.play_prev:
			prev();
			break;
		case R.id.play_pause:
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				pause();
			else
				play();
			break;
		case R.id.play_next:
			next();
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		/*正在回放过程中，WiFi网络断开后的处理*/
		if(!letvApplication.isDisConnectWifi()){
			pause();
			savePosition = position;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/*正在回放过程中，WiFi网络断开后的处理*/
		if(letvApplication.isDisConnectWifi()){
			finish();
		}else{
			if (nChoose == 1 || nChoose == 2)
				letvApplication.setCurrentActivity("VideoPlayerActivity_Dvr");
			if (nChoose == 3)
				letvApplication.setCurrentActivity("VideoPlayerActivity_Local");
			if (!isHomeKeyClick) {
				play();
			} else {
				findViewById(R.id.refresh_list_footer_progressbar)
						.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A fresh player per surface, paired with the release in surfaceDestroyed. videoPath is read
	 * when the worker thread runs playUrl.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					playUrl(videoPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Size and format changes need no action.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The timer is stopped before release so no further ticks query the released player. The
		// spinner locks play, pause and seeking until the next surface's player renders.
		stopProgressTimer();
		findViewById(R.id.refresh_list_footer_progressbar).setVisibility(View.VISIBLE);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Seeks to savePosition (0 after a track change), starts playback and the progress ticks, and
	 * clears the home-press flag. The spinner stays until onInfo reports the first frame.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mp != null) {
			mp.seekTo(savePosition);
			mp.start();
			startProgressTimer();

			isHomeKeyClick = false;
			pause_Image.setBackgroundResource(R.drawable.bongt_icon);
			menupause_Image.setBackgroundResource(R.drawable.bongt_icon);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mediaPlayer != null) {
			// Using the duration as the position fills the bar to max and shows equal times before
			// advancing; the last track wraps to the first.
			position = mediaPlayer.getDuration();
			
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);
				menuseekBar.setProgress((int) pos);
				position_Text.setText((position / 1000 / 60 < 10 ? "0"+ position / 1000 / 60 :position / 1000 / 60) + " : "
						+ (position / 1000 % 60 < 10 ? "0" + position / 1000 % 60 : position / 1000 % 60));
				duration_Text.setText((duration / 1000 / 60 < 10 ? "0" + duration / 1000 / 60 :duration / 1000 / 60) + " : "+ (duration / 1000 % 60 < 10 ?  "0" + duration / 1000 % 60 : duration / 1000 % 60));
				
				menuposition_Text.setText((position / 1000 / 60 < 10 ? "0"+ position / 1000 / 60 :position / 1000 / 60) + " : "
						+ (position / 1000 % 60 < 10 ? "0" + position / 1000 % 60 : position / 1000 % 60));
				menuduration_Text.setText((duration / 1000 / 60 < 10 ? "0" + duration / 1000 / 60 :duration / 1000 / 60) + " : "+ (duration / 1000 % 60 < 10 ?  "0" + duration / 1000 % 60 : duration / 1000 % 60));
			}
		}
		next();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mp != null) {
			Log.e("VideoPlayerActivity", "percent = " + percent);
			Log.e("VideoPlayerActivity", "isPlaying = " + mp.isPlaying());
			if (mp.isPlaying()) {
				seekBar.setSecondaryProgress(percent);
				menuseekBar.setSecondaryProgress(percent);
			}

		}
	}

	/**
	 * Stops ticks and drops references; the player itself is released in surfaceDestroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopProgressTimer();
		surfaceHolder = null;
		mediaPlayer = null;
		
		homeKeyListener.unregisterListener();
	}

	@Override
	public void onCellPhoneKeyOn(int type) {
		// Only type 0 marks a home press; other types are ignored.
		switch (type) {
		case 0:
			isHomeKeyClick = true;
			break;
		}
	}

	@Override
	public void onMsgEvent(int msg) {
		switch (msg) {
		// Closes only for playlist sources 1 and 2; a source-3 list keeps playing.
		case IChannelListener.STREAM_CHANNEL_SD_REMOVED: {
			if (nChoose == 1 || nChoose == 2)
				finish();
		}
			break;
		}
	}

	/**
	 * Returning false makes MediaPlayer call onCompletion next, so an error advances to the next
	 * track.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("VideoPlayerActivity", "mp = " + mp.isPlaying() + " what = " + what + " extra = " + extra);
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.e("VideoPlayerActivity", "what = " + what);
		// The first rendered frame hides the spinner, which unlocks play, pause and seeking.
		if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && findViewById(R.id.refresh_list_footer_progressbar).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.refresh_list_footer_progressbar).setVisibility(View.GONE);
		}
		return false;
	}
}
