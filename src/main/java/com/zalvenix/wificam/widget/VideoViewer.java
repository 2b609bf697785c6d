/*
 * Plays a network stream through LibVLC onto this SurfaceView and reports player events to a
 * caller-supplied Handler. createPlayer first releases any earlier player, then builds LibVLC with
 * caching and transport options, attaches this surface as video output and starts playback. play,
 * pause, stop, seekTo and releasePlayer then act on that player. The player and LibVLC live in
 * static fields, so all instances share them and the latest createPlayer replaces the earlier one.
 * MyPlayerListener turns player events into Messages whose arg1 holds a MSG_ code; at the end of
 * the media it releases the player before sending the finish message.
 */
package com.zalvenix.wificam.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

// 视频
public class VideoViewer extends SurfaceView implements IVLCVout.Callback {

	/**
	 * The listener places these codes in Message.arg1 rather than Message.what, so the receiving
	 * Handler must switch on arg1.
	 */
	public static final int MSG_VIDEOVIEWER_STOP = 1001;
	public static final int MSG_VIDEOVIEWER_NEWLAYOUT = 1002;
	public static final int MSG_VIDEOVIEWER_START = 1003;
	public static final int MSG_VIDEOVIEWER_POSITION = 1004;
	public static final int MSG_VIDEOVIEWER_FINISH = 1005;
	public static final int MSG_VIDEOVIEWER_PAUSE = 1006;
	public static final int MSG_VIDEOVIEWER_BUFFERING = 1007;
	public static final int MSG_CREATING_ERROR = 1008;

	private static final String TAG = "VideoViewer";
	/**
	 * The player and its LibVLC are static, so they are shared by every VideoViewer, and
	 * isPlaying() can be called without an instance.
	 */
	private static MediaPlayer mMediaPlayer = null;

	private static LibVLC libvlc;
	private SurfaceHolder surfaceHolder;
	/**
	 * Created per instance and holding this view only weakly, so the static player's listener does
	 * not by itself keep the view reachable.
	 */
	private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
	/**
	 * Receives the event messages; while it is null, events are only logged.
	 */
	private Handler mHandler;

	public VideoViewer(Context context) {
		super(context);
		init();
	}

	public VideoViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onNewLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		// A zero width or height means no video size is known yet, so the layout is left
		// untouched.
		if (width * height == 0)
			return;

		Log.i(TAG, "onNewLayout: width = " + width + " height = " + height);
		// Whatever size is reported, the view is stretched to fill its parent; the aspect values
		// passed in are not applied here.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		this.setLayoutParams(lp);
	}

	@Override
	public void onSurfacesCreated(IVLCVout vout) {
		Log.i(TAG, "onSurfacesCreated: ");
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vout) {
		Log.i(TAG, "onSurfacesDestroyed: ");
	}

	@Override
	public void onHardwareAccelerationError(IVLCVout vout) {
		Log.i(TAG, "onHardwareAccelerationError: ");
	}

	public void createPlayer(String strUri, int nNetcatching, String type) {
		// Any previous player is torn down first, so at most one player and one LibVLC exist
		// across all instances.
		releasePlayer();
		ArrayList<String> options = new ArrayList<String>();
		// nNetcatching is VLC's network cache in milliseconds, so 300 gives
		// "--network-caching=300"; the type "tcp" adds --rtsp-tcp, which carries RTSP over TCP.
		options.add("--network-caching=" + nNetcatching);

		if("tcp".equals(type)) {
			options.add("--rtsp-tcp");
		}
		libvlc = new LibVLC(options);

		surfaceHolder = this.getHolder();
		// Keeps the screen on while this surface is displayed.
		surfaceHolder.setKeepScreenOn(true);
		mMediaPlayer = new MediaPlayer(libvlc);
		// The listener is set before play, so the first Buffering and Playing events reach the
		// handler.
		mMediaPlayer.setEventListener(mPlayerListener);
		IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.setVideoView(this);
		vout.addCallback(this);
		// Video output is bound to this surface before play, so frames have somewhere to render.
		vout.attachViews();
		Media media = new Media(libvlc, Uri.parse(strUri));
		media.setHWDecoderEnabled(false, false);    //关闭硬件解码

		mMediaPlayer.setMedia(media);
		// Released right after setMedia, because LibVLC's Media is reference counted and the
		// player keeps its own reference.
		media.release();
		mMediaPlayer.play();

	}

	public void play() {
		// These checks make play, pause and stop do nothing before createPlayer or after
		// releasePlayer, including after the end of the media.
		if (libvlc != null && mMediaPlayer != null) {
			mMediaPlayer.play();
		}
	}

	public void pause() {
		if (libvlc != null && mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public void stop() {
		if (libvlc != null && mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Does nothing unless both libvlc and the player exist. The player is stopped before its views
	 * are detached and it and LibVLC are released.
	 */
	public void releasePlayer() {
		if (libvlc == null || mMediaPlayer == null)
			return;
		// The order is: stop, unhook the callback and views from the surface, then release the
		// player before the LibVLC that created it. Nulling both fields afterwards makes later
		// calls skip the player.
		mMediaPlayer.stop();
		final IVLCVout vout = mMediaPlayer.getVLCVout();
		vout.removeCallback(this);
		vout.detachViews();
		surfaceHolder = null;
		mMediaPlayer.release();
		libvlc.release();
		mMediaPlayer = null;
		libvlc = null;
	}

	/**
	 * pos is a fraction of the media length from 0 to 1, so 0.5 seeks to the middle.
	 */
	public void seekTo(float pos) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setPosition(pos);
		}
	}

	/**
	 * Returns the current media's duration in milliseconds, or 0 when no player exists.
	 */
	public long getDuration() {
		return mMediaPlayer == null ? 0 : mMediaPlayer.getMedia().getDuration();
	}

	/**
	 * Static because it reads the shared player; it returns false when no player exists.
	 */
	public static boolean isPlaying() {
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}

	private static class MyPlayerListener implements MediaPlayer.EventListener {
		private WeakReference<VideoViewer> mOwner;
		public MyPlayerListener(VideoViewer owner) {
			mOwner = new WeakReference<VideoViewer>(owner);
		}

		@Override
		public void onEvent(MediaPlayer.Event event) {
			VideoViewer player = mOwner.get();
			switch (event.type) {
				case MediaPlayer.Event.Buffering:
					Log.i(TAG, "MediaPlayer Buffering:" + event.getBuffering());
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_BUFFERING;
						// Buffering arrives as a float percentage and is truncated into arg2, so
						// 57.8 becomes 57.
						msg.arg2 = (int)event.getBuffering();
						player.mHandler.sendMessage(msg);
					}
					break;
				case MediaPlayer.Event.Playing:
					Log.i(TAG, "MediaPlayer Playing");
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_START;
						player.mHandler.sendMessage(msg);
					}
					break;
				case MediaPlayer.Event.Paused:
					Log.i(TAG, "MediaPlayer PAUSE");
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_PAUSE;
						player.mHandler.sendMessage(msg);
					}
					break;
				case MediaPlayer.Event.Stopped:
					Log.i(TAG, "MediaPlayer STOP");
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_STOP;
						player.mHandler.sendMessage(msg);
					}
					break;
				case MediaPlayer.Event.EndReached:
					Log.i(TAG, "MediaPlayer EndReached");
					// The player is released first, so later play or seek calls do nothing until
					// createPlayer runs again; the finish message is sent after that.
					player.releasePlayer();
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_FINISH;
						player.mHandler.sendMessage(msg);
					}
					break;
				case MediaPlayer.Event.PositionChanged:
					if (player.mHandler != null) {
						Message msg = player.mHandler.obtainMessage();
						msg.arg1 = VideoViewer.MSG_VIDEOVIEWER_POSITION;
						// The position is a float fraction of the media, so it is boxed into obj
						// because the arg fields hold only ints.
						msg.obj = event.getPositionChanged();
						player.mHandler.sendMessage(msg);
					}
					break;
				default:
					break;
			}
		}
	}
}
