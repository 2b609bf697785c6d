package com.brisavio.remotecamera;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.zalvenix.wificam.MontageFilePath;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's client for the camera. Every call returns at once; the work runs in call order on the
 * client's one worker thread, and the results come back as IChannelListener events.
 *
 * Command channel: one TCP connection to CommonUtility.CAMERA_IP:CAMERA_CMD_PORT, UTF-8 text, one
 * JSON object per line. A request is {"cmd":NAME, "id":N, ...}; the camera answers it with one
 * line carrying the same "id". Lines the camera sends by itself carry no "id". Any line with an
 * "event" number is reported as that event, its "param" turned into what the listener reads: a
 * number into an Integer, an object into its JSON text, a string as it is; for 10 and 12 the whole
 * line is the JSONObject. put_data lines carry no "id" and get no answer.
 *
 * Files come from the camera's web server (CommonUtility.cameraHttpRoot()), where /tmp/SD0/X is
 * /SD0/X, and are saved as the app keeps them: WifiCam/{DRF|EVT|PHO}/<title>.<EXT>. Files go to
 * the camera over the command channel, in base64 chunks.
 */
public class RemoteCam
{
    private static final String TAG = "RemoteCam";

    private static final int CONNECT_TIMEOUT = 3000;

    private static final int REPLY_TIMEOUT = 10000;

    private static final int CHUNK = 32 * 1024;

    /** Put in the reply queue when the channel closes, so a waiting request stops waiting. */
    private static final JSONObject CLOSED = new JSONObject();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    private IChannelListener mListener;

    private boolean mQuerySessionFlag;

    private String mSsid = "";

    /** The phone's own address; transfers run over connections this client opens, so unused. */
    private String mWifiIpAddr;

    private volatile Channel mChannel;

    private int mNextId;

    /** Raised to cancel every download, or every upload, asked for before. */
    private volatile int mGetGen;

    private volatile int mPutGen;

    /** One connection to the camera and the thread that reads it. */
    private class Channel
    {
        final Socket socket;

        final BufferedWriter out;

        final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<JSONObject>();

        volatile boolean closed;

        Channel(Socket socket) throws IOException
        {
            this.socket = socket;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            final BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            new Thread(new Runnable()
            {
                public void run()
                {
                    read(in);
                }
            }, "RemoteCam-reader").start();
        }

        private void read(BufferedReader in)
        {
            try
            {
                String line;
                while ((line = in.readLine()) != null)
                {
                    JSONObject msg;
                    try
                    {
                        msg = new JSONObject(line);
                    }
                    catch (JSONException e)
                    {
                        Log.e(TAG, "bad line: " + line);
                        continue;
                    }
                    if (msg.has("event"))
                    {
                        int event = msg.optInt("event");
                        // The camera is going off: the end of the connection is no fault.
                        if (event == IChannelListener.CMD_CHANNEL_EVENT_POWER_OFF)
                            closed = true;
                        report(event, paramOf(event, msg));
                    }
                    if (msg.has("id"))
                        replies.offer(msg);
                }
            }
            catch (IOException e)
            {
                Log.e(TAG, "read: " + e);
            }
            boolean fault = !closed;
            close();
            if (fault)
                report(IChannelListener.CMD_CHANNEL_ERROR_BROKEN_CHANNEL, null);
        }

        void close()
        {
            closed = true;
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
            replies.offer(CLOSED);
        }
    }

    public RemoteCam(Context context)
    {
        // Nothing is opened here: the first connection is made by startSession.
    }

    public void setChannelListener(IChannelListener listener)
    {
        mListener = listener;
    }

    /** Whether the camera should tell this app (event 40) when another device takes it over. */
    public void setQuerySessionFlag(boolean flag)
    {
        mQuerySessionFlag = flag;
    }

    public void setWifiSSID(String ssid)
    {
        mSsid = ssid;
    }

    public void setWifiIpAddr(String ipAddr)
    {
        mWifiIpAddr = ipAddr;
    }

    /** Forgets the last session: closes its channel and stops its transfers. */
    public void reset()
    {
        closeSocket();
        mGetGen++;
        mPutGen++;
    }

    public void closeSocket()
    {
        Channel ch = mChannel;
        mChannel = null;
        if (ch != null)
            ch.close();
    }

    public void startSession()
    {
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                if (mChannel == null || mChannel.closed)
                {
                    Socket socket = new Socket();
                    try
                    {
                        socket.connect(new InetSocketAddress(CommonUtility.CAMERA_IP,
                                CommonUtility.CAMERA_CMD_PORT), CONNECT_TIMEOUT);
                        mChannel = new Channel(socket);
                    }
                    catch (IOException e)
                    {
                        Log.e(TAG, "connect: " + e);
                        try
                        {
                            socket.close();
                        }
                        catch (IOException e1)
                        {
                            // not open
                        }
                        report(IChannelListener.CMD_CHANNEL_EVENT_SHOW_ALERT, null);
                        return;
                    }
                }
                try
                {
                    request(cmd("start_session").put("ssid", mSsid)
                            .put("notify_holder", mQuerySessionFlag));
                }
                catch (JSONException e)
                {
                    Log.e(TAG, "startSession: " + e);
                }
            }
        });
    }

    public void stopSession()
    {
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                request(cmd("stop_session"));
                closeSocket();
            }
        });
    }

    public void startLiveStream()
    {
        send(cmd("start_live"));
    }

    public void stopLiveStream()
    {
        send(cmd("stop_live"));
    }

    /** The camera takes a photo; it is then fetched to the phone (512-514) and named by 145. */
    public void takePhoto()
    {
        final int gen = mGetGen;
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                JSONObject reply = request(cmd("take_photo"));
                if (reply == null)
                    return;
                String name = reply.optString("name", "");
                if (!name.trim().isEmpty())
                    download("/tmp/SD0/PHO/M_photo/" + name, gen);
                report(IChannelListener.CMD_CHANNEL_PHOTO_ADD, name);
            }
        });
    }

    public void startRecord()
    {
        send(record(true));
    }

    public void stopRecord()
    {
        send(record(false));
    }

    public void startHearbeat()
    {
        send(cmd("heartbeat"));
    }

    public void stopVF()
    {
        send(cmd("stop_vf"));
    }

    /** Fetches a camera file, /tmp/SD0/..., to the phone's WifiCam folder. */
    public void getFile(final String path)
    {
        final int gen = mGetGen;
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                download(path, gen);
            }
        });
    }

    public void getHttpFile(String path)
    {
        getFile(path);
    }

    public void cancelGetFile(String path)
    {
        mGetGen++;
    }

    public void cancelDataContinueRx()
    {
        mGetGen++;
    }

    public void deleteFile(String path)
    {
        send(cmd("delete", "path", path));
    }

    /** Makes the camera directory, e.g. /tmp/SD0, ready to take uploads. */
    public void cutDir(String dir)
    {
        send(cmd("cut_dir", "path", dir));
    }

    /** Sends a phone file to the camera path dst. */
    public void putFile(final String src, final String dst)
    {
        final int gen = mPutGen;
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                upload(src, dst, gen);
            }
        });
    }

    public void cancelPutFile(String dst)
    {
        mPutGen++;
    }

    /** The camera writes the firmware it was sent into dir to itself. */
    public void burnFW(String dir)
    {
        send(cmd("burn_fw", "path", dir));
    }

    public void formatSD(String slot)
    {
        send(cmd("format", "slot", slot));
    }

    /** body is "type":NAME,"param":VALUE, as LetvApplication.MontageSetMsg makes it. */
    public void setSetting(String body)
    {
        try
        {
            send(new JSONObject("{" + body + "}").put("cmd", "set_setting"));
        }
        catch (JSONException e)
        {
            Log.e(TAG, "setSetting: " + body);
        }
    }

    public void getAllSettings()
    {
        send(cmd("get_all_settings"));
    }

    public void getSettingOptions(String setting)
    {
        send(cmd("get_options", "type", setting));
    }

    public void actionQuerySessionHolder()
    {
        send(cmd("query_holder"));
    }

    public void restartWifi()
    {
        send(cmd("restart_wifi"));
    }

    /** config holds KEY=VALUE lines; the app writes their breaks as the two characters \n. */
    public void setWifiSettings(String config)
    {
        send(cmd("set_wifi", "config", config.replace("\\n", "\n")));
    }

    public void getWifiSettings()
    {
        send(cmd("get_wifi"));
    }

    public void getTotalDiskSpace()
    {
        send(cmd("get_space", "kind", "total"));
    }

    public void getTotalFreeSpace()
    {
        send(cmd("get_space", "kind", "free"));
    }

    /** folder is "normal", "event" or "photo". */
    public void requestFolder(String folder)
    {
        send(cmd("list", "folder", folder));
    }

    /** The page of up to 10 names of folder from index on. */
    public void getDvrFolderIndexList(String folder, int index)
    {
        try
        {
            send(cmd("list", "folder", folder).put("from", index).put("count", 10));
        }
        catch (JSONException e)
        {
            Log.e(TAG, "getDvrFolderIndexList: " + e);
        }
    }

    public void getAppStatus(String type)
    {
        send(cmd("app_status", "type", type));
    }

    public void appStatus()
    {
        send(cmd("app_status"));
    }

    public void getDevInfo()
    {
        send(cmd("get_device_info"));
    }

    private static JSONObject cmd(String name)
    {
        return cmd(name, null, null);
    }

    private static JSONObject cmd(String name, String key, Object value)
    {
        JSONObject req = new JSONObject();
        try
        {
            req.put("cmd", name);
            if (key != null)
                req.put(key, value);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "cmd: " + e);
        }
        return req;
    }

    private static JSONObject record(boolean on)
    {
        JSONObject req = cmd("record");
        try
        {
            req.put("on", on);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "record: " + e);
        }
        return req;
    }

    /** Queues a request whose answer is only reported as its event. */
    private void send(final JSONObject req)
    {
        mWorker.execute(new Runnable()
        {
            public void run()
            {
                request(req);
            }
        });
    }

    /**
     * On the worker: sends req and waits for its answer. Null when there is no answer: the channel
     * broke (132, from the reader) or the camera kept silent (128).
     */
    private JSONObject request(JSONObject req)
    {
        Channel ch = mChannel;
        if (ch == null || ch.closed)
        {
            Log.e(TAG, "no session for " + req.optString("cmd"));
            return null;
        }
        int id = ++mNextId;
        try
        {
            req.put("id", id);
            write(ch, req);
            long end = System.currentTimeMillis() + REPLY_TIMEOUT;
            while (true)
            {
                long left = end - System.currentTimeMillis();
                JSONObject reply = left > 0 ? ch.replies.poll(left, TimeUnit.MILLISECONDS) : null;
                if (reply == null)
                {
                    report(IChannelListener.CMD_CHANNEL_ERROR_TIMEOUT, null);
                    return null;
                }
                if (reply == CLOSED)
                {
                    ch.replies.offer(CLOSED);
                    return null;
                }
                if (reply.optInt("id") == id)
                    return reply;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "request: " + e);
            return null;
        }
    }

    private void write(Channel ch, JSONObject msg) throws IOException
    {
        try
        {
            synchronized (ch.out)
            {
                ch.out.write(msg.toString());
                ch.out.write('\n');
                ch.out.flush();
            }
        }
        catch (IOException e)
        {
            ch.close();
            throw e;
        }
    }

    /** On the worker: fetches path over HTTP with 512, 513 and 514, or 520; silent when cancelled. */
    private void download(String path, int gen)
    {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String folder = path.contains("PHO") ? "PHO" : path.contains("EVT") ? "EVT" : "DRF";
        String title = MontageFilePath.getTitleTime(name); // the title the app's lists use
        String ext = name.substring(name.lastIndexOf('.') + 1).toUpperCase();
        File local = new File(Environment.getExternalStorageDirectory() + "/WifiCam/" + folder
                + "/" + title + "." + ext);
        String http = path.startsWith("/tmp/") ? path.substring(4) : path;
        report(IChannelListener.DATA_CHANNEL_EVENT_GET_START, 100);
        HttpURLConnection conn = null;
        try
        {
            local.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(CommonUtility.cameraHttpRoot() + http)
                    .openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(REPLY_TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + http);
            long total = conn.getContentLength();
            long done = 0;
            int percent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(local);
            try
            {
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) != -1)
                {
                    if (gen != mGetGen)
                    {
                        out.close();
                        local.delete();
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    int p = total > 0 ? (int) (done * 100 / total) : 0;
                    if (p != percent)
                    {
                        percent = p;
                        report(IChannelListener.DATA_CHANNEL_EVENT_GET_PROGRESS, p);
                    }
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            report(IChannelListener.DATA_CHANNEL_EVENT_GET_FINISH, local.getPath());
        }
        catch (IOException e)
        {
            Log.e(TAG, "download: " + e);
            local.delete();
            report(IChannelListener.DATA_CHANNEL_EVENT_GET_ERROR, local.getPath());
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    /** On the worker: 515, 516 per chunk, 517, then 1030 when the camera has stored it. */
    private void upload(String src, String dst, int gen)
    {
        File file = new File(src);
        if (gen != mPutGen)
        {
            report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_CANCEL, null);
            return;
        }
        if (!file.isFile())
        {
            Log.e(TAG, "no file " + src);
            report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_ERROE, null);
            return;
        }
        JSONObject reply;
        try
        {
            reply = request(cmd("put_file", "path", dst).put("size", file.length()));
        }
        catch (JSONException e)
        {
            reply = null;
        }
        if (reply == null || reply.optInt("rval", -1) < 0)
        {
            report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_ERROE,
                    reply == null ? null : reply.optInt("rval", -1));
            return;
        }
        report(IChannelListener.DATA_CHANNEL_EVENT_PUT_START, src);
        try
        {
            InputStream in = new FileInputStream(file);
            try
            {
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) != -1)
                {
                    if (gen != mPutGen)
                    {
                        request(cmd("put_cancel"));
                        report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_CANCEL, null);
                        return;
                    }
                    Channel ch = mChannel;
                    if (ch == null)
                        throw new IOException("channel closed");
                    write(ch, cmd("put_data", "data", Base64.encodeToString(buf, 0, n,
                            Base64.NO_WRAP)));
                    report(IChannelListener.DATA_CHANNEL_EVENT_PUT_PROGRESS, n);
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "upload: " + e);
            report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_ERROE, null);
            return;
        }
        report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FINISH, null);
        reply = request(cmd("put_end"));
        if (reply == null || reply.optInt("rval", -1) < 0)
            report(IChannelListener.DATA_CHANNEL_EVENT_PUT_FILE_ERROE,
                    reply == null ? null : reply.optInt("rval", -1));
        else
            report(IChannelListener.CMD_CHANNEL_EVENT_PUT_FILE_COMPLETE, null);
    }

    /** What the listener reads for event: see the class comment. */
    private static Object paramOf(int event, JSONObject msg)
    {
        if (event == IChannelListener.CMD_CHANNEL_EVENT_GET_ALL_SETTINGS
                || event == IChannelListener.CMD_CHANNEL_EVENT_SET_SETTING)
            return msg;
        Object param = msg.opt("param");
        if (param instanceof Number)
            return ((Number) param).intValue();
        if (param == null || param == JSONObject.NULL)
            return null;
        return param instanceof String ? param : param.toString();
    }

    private void report(int event, Object param)
    {
        IChannelListener listener = mListener;
        if (listener != null)
            listener.onChannelEvent(event, param);
    }
}
