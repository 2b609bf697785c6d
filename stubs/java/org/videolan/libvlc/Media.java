/*
 * Stand-in for org.videolan.libvlc.Media of libvlc-android 2.0: the stream a MediaPlayer plays.
 * Nothing is demuxed, so the duration stays unknown (-1), as libvlc reports for a live stream.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public Media(LibVLC libvlc, Uri uri) {
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    // Drops this reference to the native media; a MediaPlayer given it keeps its own.
    public void release() {
    }

    public long getDuration() {
        return -1;
    }
}
