package com.brisavio.remotecamera;

/**
 * The Class CommonUtility.
 */
public class CommonUtility
{
    public static final String PLAYER_EXTRA = "player_extra_url";

    public static final String LOG_TAG = "General";

    /** The camera's address; a run or a test sets these before use (a stand-in: "127.0.0.1"). */
    public static String CAMERA_IP = "192.168.42.1";

    /** Port of RemoteCam's command channel on the camera. */
    public static int CAMERA_CMD_PORT = 6200;

    /** Port of the camera's web server, which serves its card under /SD0/. */
    public static int CAMERA_HTTP_PORT = 80;

    /** "http://" and the camera's address, with the port only when it is not 80. */
    public static String cameraHttpRoot()
    {
        return "http://" + CAMERA_IP + (CAMERA_HTTP_PORT == 80 ? "" : ":" + CAMERA_HTTP_PORT);
    }
}
