/*
 * Presents one player API over two engines: the inherited delegate held in `player`, or an Android
 * MediaPlayer that this class drives itself. setPlayerID picks the engine once, and almost every
 * method then branches on that flag. In MediaPlayer mode the object registers itself as all seven
 * MediaPlayer listeners and turns their callbacks into changeState calls and calls on the
 * listeners kept in inherited fields. The expected order is setPlayerID, createPlayer,
 * setDataSource and setDisplay, then start. start prepares asynchronously when needed, and
 * playback begins from onPrepared, or from onSeekComplete when a start position is pending.
 */
package com.dalretra.android.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class TAVPlayer extends TMPCPlayer implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnErrorListener {
	private final static String TAG = "TAVPlayer";

	/**
	 * Created by createPlayer in both modes, and set to null by release in MediaPlayer mode, so it
	 * must not be touched after release there.
	 */
	MediaPlayer mMediaPlayer;

	/**
	 * Read by nearly every method, so it must be set through setPlayerID before createPlayer and
	 * left alone afterwards; the default false means MediaPlayer mode.
	 */
	boolean mPlayWithTMPCPlayer = false;
	/**
	 * Set only by onPrepared and cleared by stop; start uses it to choose between playing at once
	 * and starting a new prepareAsync.
	 */
	private boolean mIsPrepared = false;
	/**
	 * A nonzero value means a start position is waiting for preparation to finish. Example:
	 * start(5000) before preparation stores 5000; onPrepared calls seekTo(5000, 0); onSeekComplete
	 * starts playback and resets the value to 0.
	 */
	private int mSeekPos = 0;

	/**
	 * Only ID 0 selects the delegate; every other value, negative ones included, selects
	 * MediaPlayer.
	 */
	public void setPlayerID(int playerID) {
		if (playerID == 0) {
			mPlayWithTMPCPlayer = true;
		} else {
			mPlayWithTMPCPlayer = false;
		}
	}

	/**
	 * The MediaPlayer is created even in delegate mode, and release frees it there as well.
	 * Listeners are registered before the superclass's initPlayer runs.
	 */
	public void createPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		registerListeners();
		super.initPlayer();
	}

	private void registerListeners() {
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnInfoListener(this);
	}

	/**
	 * isStarted is set before either branch runs. When not yet prepared, playback does not begin
	 * here; it waits for onPrepared.
	 */
	public void start() throws OperationException {
		Log.i(TAG, "start called!");
		isStarted = true;
		if (mPlayWithTMPCPlayer) {
			player.start();
		} else {
			if (mIsPrepared) {
				startVideoPlayback();
			} else {
				changeState(2);
				prepareAsync();
			}
		}
	}

	/**
	 * Unlike start(), the unprepared branch does not call changeState(2) and calls
	 * MediaPlayer.prepareAsync directly. A time of 0 leaves mSeekPos at 0, so onPrepared starts
	 * from the beginning without seeking.
	 */
	@Override
	public void start(int time) throws OperationException {
		Log.i(TAG, "start " + time);
		if (mPlayWithTMPCPlayer) {
			player.start(time);
		} else {
			// When already prepared, the position moves and playback resumes from there.
			if (mIsPrepared) {
				// The seek is asynchronous, but mSeekPos stays 0, so onSeekComplete only notifies
				// and does not start playback a second time.
				mMediaPlayer.seekTo(time);
				startVideoPlayback();
			} else {
				mSeekPos = time;
				mMediaPlayer.prepareAsync();
			}
			isStarted = true;
		}
	}

	public boolean isStated() {
		// In delegate mode this reads the delegate's own isStarted field, not this object's.
		return mPlayWithTMPCPlayer ? player.isStarted : isStarted;
	}

	public void pause() throws OperationException {
		Log.i(TAG, "pause called!");
		if (mPlayWithTMPCPlayer) {
			player.pause();
		} else {
			changeState(4);
			mMediaPlayer.pause();
		}
	}

	/**
	 * whence only reaches the delegate; MediaPlayer has no such argument. Completion is reported
	 * through onSeekComplete.
	 */
	public void seekTo(int msec, int whence) throws OperationException {
		Log.i(TAG, "seekTo msec=" + msec);
		if (mPlayWithTMPCPlayer) {
			player.seekTo(msec, whence);
		} else {
			mMediaPlayer.seekTo(msec);
		}
	}

	public void stop() throws OperationException {
		Log.i(TAG, "stop called!");
		if (mPlayWithTMPCPlayer) {
			player.stop();
		} else {
			changeState(1);
			mMediaPlayer.stop();
			// Clearing the flag makes the next start() prepare again instead of calling
			// MediaPlayer.start on a stopped player.
			mIsPrepared = false;
		}
	}

	public void StartRecord(String filename, int isSpt) {
		if (mPlayWithTMPCPlayer) {
			player.StartRecord(filename, isSpt);
		} else {
			Log.w(TAG, "StartRecord is not supported!");
		}
	}

	public void StopRecord() {
		if (mPlayWithTMPCPlayer) {
			player.StopRecord();
		} else {
			Log.w(TAG, "StopRecord is not supported!");
		}
	}

	public void release() {
		Log.i(TAG, "release called!");
		if (mPlayWithTMPCPlayer) {
			// Both engines are released in delegate mode, but mMediaPlayer keeps its reference.
			player.release();
			mMediaPlayer.release();
		} else {
			changeState(0);
			Log.i(TAG, "mMediaPlayer release start!");
			mMediaPlayer.release();
			Log.i(TAG, "mMediaPlayer release end!");
			mMediaPlayer = null;
		}
	}

	public void setDataSource(String path) throws IllegalStateException,
			IOException, IllegalArgumentException {
		Log.i(TAG, "setDataSource path=" + path);
		if (mPlayWithTMPCPlayer) {
			player.setDataSource(path);
		} else {
			mMediaPlayer.setDataSource(path);
		}
	}

	public void setDisplay(SurfaceHolder holder) {
		if (mPlayWithTMPCPlayer) {
			player.setDisplay(holder);
		} else {
			mMediaPlayer.setDisplay(holder);
		}
	}

	/**
	 * State 6 is set before playback starts. onBufferingComplete closes the onBufferingBegin that
	 * onVideoSizeChanged sent when the first size arrived.
	 */
	private void startVideoPlayback() {
		Log.i(TAG, "startVideoPlayback called!");
		changeState(6);
		mMediaPlayer.start();
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingComplete(this);
		}
	}

	// 以ms设置播放器的缓冲区大小
	public void set_BufferTime(int ms) {
		// Ignored without a log line in MediaPlayer mode, as are set_LinkType,
		// EnableAccelerateVideoRender, setSeekMode and SetShouldBufferTime.
		if (mPlayWithTMPCPlayer) {
			player.set_BufferTime(ms);
		}
	}

	// 设置播放器的部署类型
	public void set_LinkType(int t) {
		if (mPlayWithTMPCPlayer) {
			player.set_LinkType(t);
		}
	}

	public void set_moniter(int moniter) {
		if (mPlayWithTMPCPlayer) {
			player.set_moniter(moniter);
		} else {
			Log.w(TAG, "set_moniter is not supported!");
		}
	}

	public void set_BufferMode(int mode) {
		if (mPlayWithTMPCPlayer) {
			player.set_BufferMode(mode);
		} else {
			Log.w(TAG, "set_BufferMode is not supported!");
		}
	}

	// 是否禁止硬解
	public void disableHardwareCodec(int iDisabled) {
		if (mPlayWithTMPCPlayer) {
			player.disableHardwareCodec(iDisabled);
		} else {
			Log.w(TAG, "disableHardwareCodec is not supported");
		}
	}

	public void EnableAccelerateVideoRender(int enabled) {
		if (mPlayWithTMPCPlayer) {
			player.EnableAccelerateVideoRender(enabled);
		}
	}

	public void setSeekMode(int mode) {
		if (mPlayWithTMPCPlayer) {
			player.setSeekMode(mode);
		}
	}

	// 是否禁止HTTP的Range字段
	public void DisableHttpRangeField(boolean disabled) {
		if (mPlayWithTMPCPlayer) {
			player.DisableHttpRangeField(disabled);
		} else {
			Log.w(TAG, "DisableHttpRangeField is not supported!");
		}
	}

	public void SetInstantMode(boolean mode,int ratio) {
		if (mPlayWithTMPCPlayer) {
			player.SetInstantMode(mode,ratio);
		} else {
			Log.w(TAG, "SetInstantMode is not supported!");
		}
	}

	public void SetShouldBufferTime(int millsec) {
		if (mPlayWithTMPCPlayer) {
			player.SetShouldBufferTime(millsec);
		}
	}

	public String getProgramsTag() {
		// MediaPlayer mode has no program list, so this and the getters below return null or 0 in
		// that mode.
		return mPlayWithTMPCPlayer ? player.getProgramsTag() : null;
	}

	public int getProgramNum() {
		return mPlayWithTMPCPlayer ? player.getProgramNum() : 0;
	}

	public int getCurProgramNum() {
		if (mPlayWithTMPCPlayer) {
			return player.getCurProgramNum();
		} else {
			Log.w(TAG, "getCurProgramNum is not supported!");
			return 0;
		}
	}

	public void setCurProgramNum(int num) {
		if (mPlayWithTMPCPlayer) {
			player.setCurProgramNum(num);
		} else {
			Log.w(TAG, "setCurProgramNum is not supported!");
		}
	}

	public int getNetworkTraffic() {
		return mPlayWithTMPCPlayer ? player.getNetworkTraffic() : 0;
	}

	public int getNetworkSpeed() {
		return mPlayWithTMPCPlayer ? player.getNetworkSpeed() : 0;
	}

	public void ClearVideoSurface() {
	}

	public boolean isSeekable() {
		// True only for a positive duration, and getDuration reports 0 until state reaches 3, so
		// nothing is seekable before the first valid video size.
		return mPlayWithTMPCPlayer ? player.isSeekable() : getDuration() > 0;
	}

	public short[] getPsdInfo() {
		// MediaPlayer mode returns a fixed array of the ten values 0 to 9.
		return mPlayWithTMPCPlayer ? player.getPsdInfo() : (new short[] { 0, 1,
				2, 3, 4, 5, 6, 7, 8, 9 });
	}

	public MediaInfo getMediaInfo() {
		// mediaState and state are inherited fields that this class only updates through
		// changeState.
		return mPlayWithTMPCPlayer ? player.getMediaInfo() : mediaState;
	}

	public int getTPlayerState() {
		return mPlayWithTMPCPlayer ? player.getTPlayerState() : state;
	}

	public boolean isPausable() {
		return mPlayWithTMPCPlayer ? player.isPausable() : getDuration() > 0;
	}

	public int getCurrentPosition() {
		return mPlayWithTMPCPlayer ? player.getCurrentPosition() : mMediaPlayer
				.getCurrentPosition();
	}

	public int getAlreadyBufferTime() {
		return mPlayWithTMPCPlayer ? player.getAlreadyBufferTime() : 0;
	}

	public int getDuration() {
		return mPlayWithTMPCPlayer ? player.getDuration()
				: (state < 3 ? 0 : mMediaPlayer.getDuration());
	}

	public int getVideoHeight() {
		return mPlayWithTMPCPlayer ? player.getVideoHeight() : mMediaPlayer
				.getVideoHeight();
	}

	public int getVideoWidth() {
		return mPlayWithTMPCPlayer ? player.getVideoWidth() : mMediaPlayer
				.getVideoWidth();
	}

	public boolean isLooping() {
		return mPlayWithTMPCPlayer ? player.isLooping() : mMediaPlayer
				.isLooping();
	}

	public boolean isPlaying() {
		return mPlayWithTMPCPlayer ? player.isPlaying() : mMediaPlayer
				.isPlaying();
	}

	public int State() {
		return mPlayWithTMPCPlayer ? player.State() : state;
	}

	public void prepare() {
		Log.i(TAG, "prepare called!");
		if (mPlayWithTMPCPlayer) {
			player.prepare();
		} else {
			// Failures are printed and swallowed, so the caller gets no signal that preparation
			// failed.
			try {
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void prepareAsync() {
		Log.i(TAG, "prepareAsync called!");
		if (mPlayWithTMPCPlayer) {
			player.prepareAsync();
		} else {
			mMediaPlayer.prepareAsync();
		}
	}

	public void SetDisplayOutside(boolean out) {
		if (mPlayWithTMPCPlayer) {
			player.SetDisplayOutside(out);
		} else {
			Log.w(TAG, "SetDisplayOutside not supported!");
		}
	}

	public void SetPsdNum(int num) {
		if (mPlayWithTMPCPlayer) {
			player.SetPsdNum(num);
		} else {
			Log.w(TAG, "SetPsdNum not supported!");
		}
	}

	public void setLooping(boolean looping) {
		if (mPlayWithTMPCPlayer) {
			player.setLooping(looping);
		} else {
			mMediaPlayer.setLooping(looping);
		}
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mPlayWithTMPCPlayer) {
			player.setScreenOnWhilePlaying(screenOn);
		} else {
			mMediaPlayer.setScreenOnWhilePlaying(screenOn);
		}
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnBufferingUpdateListener(listener);
		} else {
			// The listener setters below store into inherited fields that the MediaPlayer
			// callbacks in this class read.
			mOnBufferingUpdateListener = listener;
		}
	}

	public void setOnCurrentPositionListener(OnCurrentPositionListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnCurrentPositionListener(listener);
		} else {
			mOnCurrentPositionListener = listener;
		}
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnCompletionListener(listener);
		} else {
			mOnCompletionListener = listener;
		}
	}

	public void setOnErrorListener(OnErrorListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnErrorListener(listener);
		} else {
			mOnErrorListener = listener;
		}
	}

	public void setOnRecodeListener(OnRecodeListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnRecodeListener(listener);
		} else {
			mOnRecodeListener = listener;
		}
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		if (mPlayWithTMPCPlayer) {
			player.setOnVideoSizeChangedListener(listener);
		} else {
			mOnVideoSizeChangedListener = listener;
		}
	}

	public int getRawPicture888(int[] pixels) {
		if (mPlayWithTMPCPlayer) {
			return player.getRawPicture888(pixels);
		} else {
			Log.w(TAG, "getRawPicture888 is not supported!");
			return -1;
		}

	}

	/**
	 * Only buffering start and end change state. The buffering listener is told only once state is
	 * at least 3, and MEDIA_INFO_UNKNOWN is passed to the error listener as code 23. False is
	 * always returned.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.i(TAG, "onInfo: what=" + what + " extra=" + extra);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			Log.e(TAG, "MEDIA_INFO_UNKNOWN");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, 23, extra);
			}
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			Log.i(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
			Log.i(TAG, "MEDIA_INFO_NOT_SEEKABLE");
			break;
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			Log.i(TAG, "MEDIA_INFO_METADATA_UPDATE");
			break;
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			Log.i(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			Log.i(TAG, "MEDIA_INFO_BUFFERING_START");
			Log.i(TAG, "w=" + mMediaPlayer.getVideoWidth() + " h="
					+ mMediaPlayer.getVideoHeight());
			// Buffering that starts before the first valid video size neither notifies nor moves
			// the state to 5.
			if (mOnBufferingUpdateListener != null && state >= 3) {
				mOnBufferingUpdateListener.onBufferingBegin(this);
				changeState(5);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			Log.i(TAG, "MEDIA_INFO_BUFFERING_END");
			if (mOnBufferingUpdateListener != null && state >= 3) {
				mOnBufferingUpdateListener.onBufferingComplete(this);
			}
			// State 6 is set even when the listener call above is skipped.
			changeState(6);
			break;
		}
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.i(TAG, "onSeekComplete!");
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
		// Only a seek queued by start(int) before preparation leaves mSeekPos positive; other
		// seeks do not restart playback.
		if (mSeekPos > 0) {
			startVideoPlayback();
			mSeekPos = 0;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.i(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height
					+ ")");
		} else {
			if (state < 3) {
				changeState(3);
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingBegin(this);
				}
			}

			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener
						.onVideoSizeChanged(this, width, height);
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i(TAG, "onPrepared called!");
		mIsPrepared = true;
		if (state < 3) {
			Log.i(TAG, "onPrepared w=" + mMediaPlayer.getVideoWidth() + " h="
					+ mMediaPlayer.getVideoHeight());
		}
		if (mSeekPos > 0) {
			try {
				// This goes through this class's seekTo, which in MediaPlayer mode calls
				// mMediaPlayer.seekTo and leaves mSeekPos set until onSeekComplete.
				seekTo(mSeekPos, 0);
			} catch (OperationException e) {
				e.printStackTrace();
			}
		} else {
			startVideoPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i(TAG, "onCompletion called!");
		// Moves to the same state 1 that stop sets, but mIsPrepared stays true, so a later start()
		// plays again without preparing.
		isStarted = false;
		changeState(1);
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError: what=" + what + " extra=" + extra);
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e(TAG, "MEDIA_ERROR_UNKNOWN");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, 8, extra);
				return true;
			}
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e(TAG, "MEDIA_ERROR_SERVER_DIED");
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, 27, extra);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

}
