/*
 * Stand-in for org.videolan.libvlc.LibVLC of libvlc-android 2.0 (a native video engine; the
 * registry serves only its Android native build). The options widget/VideoViewer gives it tune
 * the native engine, which is not here; a released LibVLC makes its players play nothing.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {
    boolean released;

    public LibVLC(ArrayList<String> options) {
    }

    public void release() {
        released = true;
    }
}
