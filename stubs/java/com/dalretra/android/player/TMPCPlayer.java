/*
 * Stand-in for com.dalretra.android.player.TMPCPlayer of the TMPC player SDK (a native streaming
 * player, not on any registry), with the members TAVPlayer and VideoViewTmpc use. Like the SDK's
 * class it loads the SDK's native library (here stubs/native/tmpcurl.c, built by Maven into
 * target/libtmpcurl.so), which TmpcGetPlayUrl's native methods need.
 * It decodes and draws nothing: it keeps its data source, surface, listeners, position and the
 * state codes TAVPlayer uses (0 released, 1 stopped, 2 starting, 3 size known, 4 paused,
 * 5 buffering, 6 playing). start() reports event 53 (about to play) to the event listener on the
 * main thread; the player that initPlayer makes reports to the listener set on its maker. The
 * decoder settings (buffer, link type, codecs, ...) are only logged.
 */
package com.dalretra.android.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class TMPCPlayer {
	private static final String TAG = "TMPCPlayer";

	static {
		System.loadLibrary("tmpcurl");
	}

	public static boolean IS_DEBUG_MODE = false;
	public static int DEBUG_PRINT_INFO_DELAY = 0;

	public interface OnBufferingUpdateListener {
		void onBufferingBegin(TMPCPlayer player);

		void onBufferingComplete(TMPCPlayer player);
	}

	public interface OnCurrentPositionListener {
	}

	public interface OnCompletionListener {
		void onCompletion(TMPCPlayer player);
	}

	public interface OnErrorListener {
		void onError(TMPCPlayer player, int what, int extra);
	}

	public interface OnRecodeListener {
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer player, int width, int height);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TMPCPlayer player);
	}

	public interface OnEventListener {
		void onEvent(int event);
	}

	public static class MediaInfo {
	}

	public static class OperationException extends Exception {
		public OperationException(String message) {
			super(message);
		}
	}

	protected TMPCPlayer player;
	protected int state;
	protected boolean isStarted;
	protected MediaInfo mediaState;
	protected OnBufferingUpdateListener mOnBufferingUpdateListener;
	protected OnCurrentPositionListener mOnCurrentPositionListener;
	protected OnCompletionListener mOnCompletionListener;
	protected OnErrorListener mOnErrorListener;
	protected OnRecodeListener mOnRecodeListener;
	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	protected OnSeekCompleteListener mOnSeekCompleteListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnEventListener mOnEventListener;
	private String mDataSource;
	private SurfaceHolder mHolder;
	private boolean mLooping;
	private int mCurProgramNum;
	private int mPosition;
	private long mPlayingSince;

	/**
	 * Makes the player that a subclass such as TAVPlayer hands its TMPC-mode calls to.
	 */
	protected void initPlayer() {
		if (player == null) {
			player = new TMPCPlayer();
			player.mOnEventListener = mOnEventListener;
		}
	}

	protected void changeState(int newState) {
		Log.i(TAG, "state " + state + " -> " + newState);
		state = newState;
	}

	public static TMPCPlayer createPlayer(Context context, Uri uri, SurfaceHolder holder) throws IOException {
		TMPCPlayer p = new TMPCPlayer();
		if (uri != null) {
			p.setDataSource(uri.toString());
		}
		p.setDisplay(holder);
		return p;
	}

	public void setDataSource(String path) throws IOException {
		mDataSource = path;
	}

	public void setDisplay(SurfaceHolder holder) {
		mHolder = holder;
	}

	public void prepare() {
		if (mDataSource != null && state < 3) {
			changeState(2);
		}
	}

	public void prepareAsync() {
		prepare();
	}

	public void start() throws OperationException {
		if (mDataSource == null) {
			throw new OperationException("no data source");
		}
		isStarted = true;
		if (state != 6) {
			changeState(2);
			mPlayingSince = SystemClock.uptimeMillis();
			changeState(6);
			postEvent(53);
		}
	}

	public void start(int time) throws OperationException {
		mPosition = time;
		start();
	}

	public void pause() throws OperationException {
		if (state != 6) {
			throw new OperationException("not playing");
		}
		mPosition = getCurrentPosition();
		changeState(4);
	}

	public void seekTo(int msec, int whence) throws OperationException {
		if (!isStarted) {
			throw new OperationException("not started");
		}
		mPosition = msec;
		mPlayingSince = SystemClock.uptimeMillis();
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	public void stop() throws OperationException {
		isStarted = false;
		mPosition = 0;
		changeState(1);
	}

	public void release() {
		isStarted = false;
		mDataSource = null;
		mHolder = null;
		mOnEventListener = null;
		changeState(0);
	}

	public int getCurrentPosition() {
		return state == 6 ? mPosition + (int) (SystemClock.uptimeMillis() - mPlayingSince) : mPosition;
	}

	public boolean isPlaying() {
		return state == 6;
	}

	public int State() {
		return state;
	}

	public int getTPlayerState() {
		return state;
	}

	public MediaInfo getMediaInfo() {
		return mediaState;
	}

	// Nothing is decoded, so the stream's length, size, programs and pictures are unknown.
	public int getDuration() {
		return 0;
	}

	public boolean isSeekable() {
		return getDuration() > 0;
	}

	public boolean isPausable() {
		return getDuration() > 0;
	}

	public int getVideoWidth() {
		return 0;
	}

	public int getVideoHeight() {
		return 0;
	}

	public String getProgramsTag() {
		return null;
	}

	public int getProgramNum() {
		return 0;
	}

	public short[] getPsdInfo() {
		return new short[0];
	}

	public int getRawPicture888(int[] pixels) {
		return -1;
	}

	// Nothing is fetched or buffered over the network.
	public int getAlreadyBufferTime() {
		return 0;
	}

	public int getNetworkTraffic() {
		return 0;
	}

	public int getNetworkSpeed() {
		return 0;
	}

	public int getCurProgramNum() {
		return mCurProgramNum;
	}

	public void setCurProgramNum(int num) {
		mCurProgramNum = num;
	}

	public boolean isLooping() {
		return mLooping;
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mHolder != null) {
			mHolder.setKeepScreenOn(screenOn);
		}
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	public void setOnCurrentPositionListener(OnCurrentPositionListener listener) {
		mOnCurrentPositionListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnRecodeListener(OnRecodeListener listener) {
		mOnRecodeListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	public void setOnEventListener(OnEventListener listener) {
		mOnEventListener = listener;
		if (player != null) {
			player.setOnEventListener(listener);
		}
	}

	private void postEvent(final int event) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnEventListener != null) {
					mOnEventListener.onEvent(event);
				}
			}
		});
	}

	// Settings of the native decoder and recorder, which are not here; they are only logged.
	public void StartRecord(String filename, int isSpt) {
		Log.i(TAG, "StartRecord " + filename + " " + isSpt);
	}

	public void StopRecord() {
		Log.i(TAG, "StopRecord");
	}

	public void set_BufferTime(int ms) {
		Log.i(TAG, "set_BufferTime " + ms);
	}

	public void set_LinkType(int t) {
		Log.i(TAG, "set_LinkType " + t);
	}

	public void set_moniter(int moniter) {
		Log.i(TAG, "set_moniter " + moniter);
	}

	public void set_BufferMode(int mode) {
		Log.i(TAG, "set_BufferMode " + mode);
	}

	public void disableHardwareCodec(int iDisabled) {
		Log.i(TAG, "disableHardwareCodec " + iDisabled);
	}

	public void EnableAccelerateVideoRender(int enabled) {
		Log.i(TAG, "EnableAccelerateVideoRender " + enabled);
	}

	public void setSeekMode(int mode) {
		Log.i(TAG, "setSeekMode " + mode);
	}

	public void DisableHttpRangeField(boolean disabled) {
		Log.i(TAG, "DisableHttpRangeField " + disabled);
	}

	public void SetInstantMode(boolean mode, int ratio) {
		Log.i(TAG, "SetInstantMode " + mode + " " + ratio);
	}

	public void SetShouldBufferTime(int ms) {
		Log.i(TAG, "SetShouldBufferTime " + ms);
	}

	public void SetDisplayOutside(boolean out) {
		Log.i(TAG, "SetDisplayOutside " + out);
	}

	public void SetPsdNum(int num) {
		Log.i(TAG, "SetPsdNum " + num);
	}

	public void ChangeVideoSurfaceSize(int width, int height) {
		Log.i(TAG, "ChangeVideoSurfaceSize " + width + "x" + height);
	}
}
