/*
 * Plays a network video stream on this SurfaceView through a TMPCPlayer and reports player events
 * to a Handler the caller supplies. The caller sets the Handler, then calls createPlayer with a
 * stream URI and a link type. createPlayer frees any earlier player, builds a new one on this
 * view's surface holder, sets buffering and transport, and starts it. Surface size changes go to
 * the playing player, and three player event codes become Handler messages. releasePlayer stops
 * and frees the player.
 */
package com.dalretra.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class VideoViewTmpc extends SurfaceView implements SurfaceHolder.Callback{

	private static final String TAG = "VideoViewTmpc";
	private Context mContext;
	private SurfaceHolder surfaceHolder;
	private TMPCPlayer mPlayer;
	/**
	 * Read once in init and used by surfaceChanged to decide whether a new surface size is passed
	 * on to the player.
	 */
	private int screenWidth;
	private int screenHeight;
	private Handler mHandler;
	private final int LINK_TYPE_UDP = 0;
	private final int LINK_TYPE_TCP = 1;
	
	/*tmpc消息*/
	public static final int TMPC_OPEN_RTSP_TIME_OUT = 0x1001;
	public static final int TMPC_PRE_PLAY = 0x1002;
	public static final int TMPC_DALRETRA_TIME_OUT = 0x1003;
	
	/**
	 * These defaults are passed to the player in createPlayer. Only link_type is changed at
	 * runtime.
	 */
	private int moniter_mode = 1;
	private int display_mode = 0;
	private int link_type = LINK_TYPE_TCP;
	private int buffer_mode = 0;
	private int buffer_time = 6000;
	private int disable_hdcodec = 1;
	
	public VideoViewTmpc(Context context,AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}
	
	public VideoViewTmpc(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	public VideoViewTmpc(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		surfaceHolder = getHolder();
	}
	
	/**
	 * The event listener reads mHandler each time an event arrives, so a later call still takes
	 * effect. While it is null, events are dropped.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	public void createPlayer(String streamUri,String type){
		
		// Releasing first means only one player is held at a time.
		releasePlayer();
		
		surfaceHolder = getHolder();
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.addCallback(this);
		
		TMPCPlayer.IS_DEBUG_MODE = false;
		TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;
		try {
			mPlayer = TMPCPlayer.createPlayer(mContext, null, surfaceHolder);
	        mPlayer.SetDisplayOutside(false);
	        
			// Only the exact string "tcp" selects TCP. Any other value, including null, selects
			// UDP.
			if("tcp".equals(type)){
				link_type = LINK_TYPE_TCP;
			}else{
				link_type = LINK_TYPE_UDP;
			}
	        
			mPlayer.set_BufferTime(buffer_time);
			mPlayer.set_moniter(moniter_mode);
			mPlayer.set_LinkType(link_type);
			mPlayer.set_BufferMode(buffer_mode);
			
			mPlayer.setDataSource(streamUri);	
			mPlayer.setDisplay(surfaceHolder);
			mPlayer.disableHardwareCodec(disable_hdcodec);
			mPlayer.EnableAccelerateVideoRender(0);
			// buffer_time is given to both buffer setters.
			mPlayer.SetShouldBufferTime(buffer_time);
			mPlayer.setOnEventListener(mOnEventListener);
			mPlayer.start();
			
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG,"surfaceChanged: width = " + width + " height = " + height);
		if(mPlayer != null){
			// Resizes only when one surface dimension equals the width read at construction. With
			// a screen width of 1080, a 1080x608 or a 608x1080 surface is forwarded, while a
			// 720x400 surface is ignored.
			if(screenWidth == width){
				if(mPlayer.isPlaying()){
					mPlayer.ChangeVideoSurfaceSize(width, height);	
				}
			}else if(screenWidth== height){
				if(mPlayer != null && mPlayer.isPlaying()){
					mPlayer.ChangeVideoSurfaceSize(width, height);	
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG,"surfaceCreated: ");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}
	
	public void releasePlayer(){
		if(mPlayer != null){
			// stop is guarded on its own so that release and clearing the field still run if stop
			// throws. A second call is then a no-op.
			try {
				mPlayer.stop(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	// Forwards selected player event codes to the handler as tmpc messages
	private TMPCPlayer.OnEventListener mOnEventListener = new TMPCPlayer.OnEventListener() {
		
		@Override
		public void onEvent(int event) {
			switch (event) {
			case 28:
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					// The tmpc constant travels in arg1, and the message's what field stays 0.
					msg.arg1 = TMPC_DALRETRA_TIME_OUT;
					mHandler.sendMessage(msg);
				}
				break;
				
			case 53:
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					msg.arg1 = TMPC_PRE_PLAY;
					mHandler.sendMessage(msg);
				}
				break;

			case 601:
				if(mHandler != null){
					Message msg = mHandler.obtainMessage();
					msg.arg1 = TMPC_OPEN_RTSP_TIME_OUT;
					mHandler.sendMessage(msg);
				}
				break;
			}
		}
	};
	
	
}
