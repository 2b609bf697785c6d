/*
 * Stand-in for org.videolan.libvlc.MediaPlayer of libvlc-android 2.0, a native renderer. It
 * decodes and draws nothing: it keeps its media and playing state, and play, pause,
 * stop and setPosition report Playing (after Buffering 100), Paused, Stopped and PositionChanged
 * to the event listener on the main thread, as libvlc does. Its video output tells its callbacks
 * when views are attached and detached.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Keeps its media and playing state, and posts libvlc-style events to the listener through a
 * main-looper Handler, so each event arrives after the call that caused it returns; its video
 * output only tracks the view, attached flag and callbacks.
 */
public class MediaPlayer {
    public static class Event {
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int PositionChanged = 0x10c;

        public final int type;
        private final float value;

        public Event(int type, float value) {
            this.type = type;
            this.value = value;
        }

        public float getBuffering() {
            return value;
        }

        public float getPositionChanged() {
            return value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC mLibVLC;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private EventListener mListener;
    private Media mMedia;
    private boolean mPlaying;
    private boolean mStarted;

    public MediaPlayer(LibVLC libvlc) {
        mLibVLC = libvlc;
    }

    public void setEventListener(EventListener listener) {
        mListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    public void setMedia(Media media) {
        mMedia = media;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void play() {
        if (mMedia == null || mLibVLC.released || mPlaying) return;
        mPlaying = true;
        mStarted = true;
        post(Event.Buffering, 100f);
        post(Event.Playing, 0f);
    }

    public void pause() {
        if (!mPlaying) return;
        mPlaying = false;
        post(Event.Paused, 0f);
    }

    public void stop() {
        if (!mStarted) return;
        mPlaying = false;
        mStarted = false;
        post(Event.Stopped, 0f);
    }

    /**
     * Unlike libvlc, which moves playback and then reports the position it reached, this stub
     * moves nothing and echoes the requested value unchanged.
     */
    public void setPosition(float pos) {
        if (!mStarted) return;
        post(Event.PositionChanged, pos);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    // Frees the native player in libvlc; there is none here.
    public void release() {
    }

    private void post(int type, float value) {
        final Event event = new Event(type, value);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onEvent(event);
            }
        });
    }

    private class VLCVout implements IVLCVout {
        private SurfaceView mView;
        private final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
        private boolean mAttached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            mView = videoSurfaceView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        @Override
        public void attachViews() {
            if (mView == null || mAttached) return;
            mAttached = true;
            for (Callback cb : mCallbacks) cb.onSurfacesCreated(this);
        }

        @Override
        public void removeCallback(Callback callback) {
            mCallbacks.remove(callback);
        }

        @Override
        public void detachViews() {
            if (!mAttached) return;
            mAttached = false;
            for (Callback cb : mCallbacks) cb.onSurfacesDestroyed(this);
        }
    }
}
