/*
 * Stand-in for the WiFi dash camera itself (a device, not here): it replaces the camera's command
 * channel that com.brisavio.remotecamera.RemoteCam talks to, its memory card and its web server.
 * It listens on 127.0.0.1 only, speaks RemoteCam's protocol (one JSON object per line, see
 * RemoteCam), keeps a card folder of its own with files it makes itself, named as the camera names
 * them (<base>A.MP4 in M_video, <base>B.MP4 in S_video, <base>T.JPG in Thumb, under DRF, EVT and
 * PHO; photos <base>A.JPG in PHO/M_photo), and serves that card over HTTP under /SD0/, matching
 * paths without regard to case as the camera's card does. What the camera does by itself
 * (recording, event clips, the card going out and in, powering off) is done by calling its
 * methods. Run alone: java ... com.zalvenix.wificam.stub.StandInCamera [cardDir] [cmdPort] [httpPort]
 */
package com.zalvenix.wificam.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInCamera {
    private static final String[][] DEFAULTS = {
            {"video_resolution", "1920x1080 30P 16:9"},
            {"clip_duration", "3min"},
            {"event_sensitivity", "low"},
            {"micphone", "On"},
            {"record_mode", "Auto"},
            {"camera_clock", ""}};
    private static final Map<String, List<String>> OPTIONS = new LinkedHashMap<>();
    static {
        OPTIONS.put("video_resolution", Arrays.asList("1920x1080 30P 16:9", "1280x720 60P 16:9",
                "1280x720 30P 16:9"));
        OPTIONS.put("clip_duration", Arrays.asList("1min", "3min", "5min"));
        OPTIONS.put("event_sensitivity", Arrays.asList("high", "low", "off"));
        OPTIONS.put("micphone", Arrays.asList("On", "Off"));
        OPTIONS.put("record_mode", Arrays.asList("Auto", "Manual"));
    }
    private static final long CARD_KB = 8L * 1024 * 1024; // an 8 GB card

    private final File card;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private final List<String> burned = new ArrayList<>();
    private String ssid = "MyDVR-5A01";
    private String password = "12345678";
    private String newPassword;
    private boolean cardIn = true, recording = true, eventClip, busy; // it records from power-on
    private Conn holder;
    private int sessions, seq;
    private ServerSocket server;
    private HttpServer http;

    /** A camera whose card is the folder card; recordings and photos are made there if it has none. */
    public StandInCamera(File card) {
        this.card = card;
        for (String[] d : DEFAULTS) settings.put(d[0], d[1]);
    }

    /** Listens on 127.0.0.1; a port of 0 takes a free one (see cmdPort, httpPort). */
    public synchronized void start(int cmdPort, int httpPort) throws IOException {
        makeFolders();
        seq = count("DRF/M_video") + count("EVT/M_video") + count("PHO/M_photo");
        if (seq == 0) {
            for (int i = 0; i < 3; i++) makeClip("DRF");
            for (int i = 0; i < 2; i++) makeClip("EVT");
            for (int i = 0; i < 2; i++) makePhoto();
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        server = new ServerSocket(cmdPort, 8, lo);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 8);
        http.createContext("/SD0/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        final ServerSocket s = server;
        Thread t = new Thread(new Runnable() {
            public void run() {
                accept(s);
            }
        }, "StandInCamera");
        t.setDaemon(true);
        t.start();
    }

    public int cmdPort() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public String ssid() {
        return ssid;
    }

    public synchronized String wifiPassword() {
        return password;
    }

    /** The firmware files the camera has written to itself (burn_fw), by name. */
    public synchronized List<String> burned() {
        return new ArrayList<>(burned);
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // already closed
        }
        if (http != null) http.stop(0);
        for (Conn c : new ArrayList<>(conns)) c.close();
    }

    // ---- what the camera does by itself ----

    public synchronized void startRecording() {
        recording = true;
        notifyHolder(148, null);
    }

    /** Ends the clip being recorded: it is written to the card (135) and recording stops (158). */
    public synchronized void stopRecording() throws IOException {
        if (!recording) return;
        recording = false;
        if (cardIn) notifyHolder(135, makeClip("DRF"));
        notifyHolder(158, null);
    }

    public synchronized void startEventClip() {
        eventClip = true;
        notifyHolder(150, null);
    }

    public synchronized void stopEventClip() throws IOException {
        if (!eventClip) return;
        eventClip = false;
        if (cardIn) notifyHolder(136, makeClip("EVT"));
        notifyHolder(151, null);
    }

    public synchronized void removeCard() {
        cardIn = false;
        recording = false;
        eventClip = false;
        notifyHolder(1027, null);
    }

    public synchronized void insertCard() {
        cardIn = true;
        notifyHolder(1028, null);
        startRecording();
    }

    /** Busy with work of its own: it refuses new sessions (49) and live streams. */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized void powerOff() {
        notifyHolder(1031, null);
        stop();
    }

    // ---- command channel ----

    private void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                final Conn c = new Conn(s.accept());
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        c.run();
                    }
                }, "StandInCamera-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Conn {
        final Socket socket;
        final Writer out;
        boolean notifyHolder;
        File putTemp, putDest;
        OutputStream putOut;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        }

        void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject req = new JSONObject(line);
                    JSONObject reply = handle(this, req);
                    if (req.has("id")) send(reply.put("id", req.getInt("id")));
                }
            } catch (IOException | JSONException e) {
                // the phone went away
            }
            close();
        }

        synchronized void send(JSONObject msg) {
            try {
                out.write(msg.toString() + "\n");
                out.flush();
            } catch (IOException e) {
                try {
                    socket.close(); // run() then ends and closes the rest
                } catch (IOException e1) {
                    // already closed
                }
            }
        }

        void close() {
            synchronized (StandInCamera.this) {
                conns.remove(this);
                if (holder == this) holder = null;
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static JSONObject event(int event, Object param) throws JSONException {
        JSONObject o = new JSONObject().put("event", event);
        if (param != null) o.put("param", param);
        return o;
    }

    private static JSONObject rval(int rval) throws JSONException {
        return new JSONObject().put("rval", rval);
    }

    private void notifyHolder(int event, Object param) {
        try {
            if (holder != null) holder.send(event(event, param));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request; its answer (the "id" is added by the caller). */
    private synchronized JSONObject handle(Conn c, JSONObject req) throws JSONException, IOException {
        String cmd = req.getString("cmd");
        if (cmd.equals("start_session")) {
            if (eventClip) return event(48, null);
            if (busy) return event(49, null);
            if (holder != null && holder != c && holder.notifyHolder) holder.send(event(40, null));
            holder = c;
            c.notifyHolder = req.optBoolean("notify_holder");
            return event(23, ++sessions);
        }
        if (cmd.equals("query_holder"))
            return holder != null && holder != c ? event(40, null) : rval(0);
        if (c != holder) return rval(-4); // no session
        switch (cmd) {
            case "stop_session":
                holder = null;
                return event(24, 0);
            case "heartbeat":
                return rval(0);
            case "cut_dir":
                if (cardIn) cardFile(req.getString("path")).mkdirs();
                return rval(0);
            case "app_status":
                c.send(event(recording ? 148 : 149, null));
                return event(160, null);
            case "get_device_info":
                return event(147, new JSONObject().put("rval", 0).put("SD", cardIn ? 1 : -1)
                        .put("brand", "WifiCam").put("model", "TF003").put("fw_ver", "TF003-1.0.0")
                        .put("hw_ver", "H1.0").put("updater_ver", "U1.0")
                        .put("WiFi-MAC", "02:00:00:00:5a:01").put("BT-MAC", "02:00:00:00:5a:02"));
            case "get_all_settings": {
                JSONArray all = new JSONArray();
                for (Map.Entry<String, String> e : settings.entrySet())
                    all.put(new JSONObject().put(e.getKey(), e.getValue()));
                return event(10, all);
            }
            case "get_options": {
                List<String> o = OPTIONS.get(req.optString("type"));
                return event(11, new JSONObject().put("type", req.optString("type"))
                        .put("options", new JSONArray(o == null ? new ArrayList<String>() : o)));
            }
            case "set_setting":
                return setSetting(c, req.optString("type"), req.optString("param"));
            case "get_space":
                return event(15, String.valueOf(!cardIn ? 0 : req.optString("kind").equals("total")
                        ? CARD_KB : CARD_KB - used(card) / 1024));
            case "format":
                if (!cardIn) return rval(-1);
                for (File f : list(card)) delete(f);
                makeFolders();
                return event(18, null);
            case "get_wifi":
                return event(41, "AP_SSID=" + ssid + "\nAP_PASSWD=" + password + "\nAP_PUBLIC=no\n");
            case "set_wifi":
                for (String l : req.optString("config").split("\n"))
                    if (l.startsWith("AP_PASSWD=")) {
                        String pw = l.substring(10);
                        if (pw.length() < 8) return event(1029, -1);
                        newPassword = pw;
                    }
                return event(1029, 0);
            case "restart_wifi":
                if (newPassword != null) password = newPassword;
                newPassword = null;
                return rval(0);
            case "list":
                return list(req);
            case "delete":
                return delete(req.getString("path"));
            case "take_photo":
                return rval(0).put("name", cardIn ? makePhoto() : "");
            case "record":
                if (req.optBoolean("on")) startRecording();
                else stopRecording();
                return rval(0);
            case "stop_vf":
            case "stop_live":
                return rval(0);
            case "start_live":
                return event(busy ? 1026 : 1025, null);
            case "put_file":
                if (!cardIn) return rval(-1);
                if (eventClip) return rval(-21); // busy writing an event clip
                c.putDest = cardFile(req.getString("path"));
                c.putTemp = new File(card, ".put.tmp");
                c.putOut = new FileOutputStream(c.putTemp);
                return rval(0);
            case "put_data":
                if (c.putOut != null) c.putOut.write(Base64.getDecoder().decode(req.getString("data")));
                return rval(0);
            case "put_cancel":
            case "put_end":
                if (c.putOut == null) return rval(-1);
                c.putOut.close();
                c.putOut = null;
                if (cmd.equals("put_cancel") || !cardIn) {
                    c.putTemp.delete();
                    return rval(cmd.equals("put_cancel") ? 0 : -1);
                }
                c.putDest.getParentFile().mkdirs();
                Files.move(c.putTemp.toPath(), c.putDest.toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                return rval(0);
            case "burn_fw":
                for (File f : list(cardFile(req.getString("path"))))
                    if (f.isFile() && !f.getName().startsWith(".")) {
                        burned.add(f.getName());
                        f.delete();
                    }
                return rval(0);
            default:
                return rval(-1);
        }
    }

    private JSONObject setSetting(Conn c, String type, String value) throws JSONException {
        if (type.equals("default_setting")) {
            for (String[] d : DEFAULTS) settings.put(d[0], d[1]);
            c.send(event(12, null).put("rval", 0).put("type", type));
            return event(157, null);
        }
        if (type.equals("camera_clock")) {
            settings.put(type, value);
            return event(12, null).put("rval", 0).put("type", type);
        }
        List<String> allowed = OPTIONS.get(type);
        if (allowed != null)
            for (String a : allowed)
                if (a.equalsIgnoreCase(value)) { // the app sends the microphone as on/off
                    settings.put(type, a);
                    return event(12, null).put("rval", 0).put("type", type);
                }
        return event(12, null).put("rval", -1).put("type", type);
    }

    private JSONObject list(JSONObject req) throws JSONException {
        String folder = req.optString("folder");
        int event = folder.equals("normal") ? 153 : folder.equals("event") ? 154 : 155;
        String dir = event == 153 ? "DRF/M_video" : event == 154 ? "EVT/M_video" : "PHO/M_photo";
        List<String> names = new ArrayList<>();
        if (cardIn)
            for (File f : list(new File(card, dir))) names.add(f.getName());
        names.sort(null);
        int from = Math.min(req.optInt("from", 0), names.size());
        int to = req.has("count") ? Math.min(from + req.optInt("count"), names.size()) : names.size();
        JSONArray listing = new JSONArray();
        for (String n : names.subList(from, to)) listing.put(new JSONObject().put("filename", n));
        return event(event, new JSONObject().put("listing", listing));
    }

    /** Deletes a recording (its A, B and T files) or a photo (A and T) by its main file's path. */
    private JSONObject delete(String path) throws JSONException {
        File main = cardFile(path);
        if (!cardIn || !main.isFile()) return rval(-1);
        String name = main.getName();
        String base = name.substring(0, name.length() - 5);
        File top = main.getParentFile().getParentFile();
        main.delete();
        new File(top, "S_video/" + base + "B.MP4").delete();
        new File(top, "Thumb/" + base + "T.JPG").delete();
        String dir = top.getName().toUpperCase();
        return event(dir.equals("DRF") ? 137 : dir.equals("EVT") ? 144 : 146, name);
    }

    // ---- the card ----

    private void makeFolders() {
        for (String f : new String[]{"DRF/M_video", "DRF/S_video", "DRF/Thumb", "EVT/M_video",
                "EVT/S_video", "EVT/Thumb", "PHO/M_photo", "PHO/Thumb"})
            new File(card, f).mkdirs();
    }

    private int count(String dir) {
        return list(new File(card, dir)).size();
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    private static void delete(File f) {
        for (File c : list(f)) delete(c);
        f.delete();
    }

    private static long used(File f) {
        long n = f.isFile() ? f.length() : 0;
        for (File c : list(f)) n += used(c);
        return n;
    }

    /** The card file for a camera path /tmp/SD0/..., each existing part matched without case. */
    private File cardFile(String path) {
        String rel = path.replaceFirst("(?i)^(/tmp)?/SD0/?", "");
        File f = card;
        for (String part : rel.split("/")) {
            if (part.isEmpty()) continue;
            File next = new File(f, part);
            for (File c : list(f))
                if (c.getName().equalsIgnoreCase(part)) next = c;
            f = next;
        }
        return f;
    }

    private String newBase() {
        return "DVR_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + String.format("_%03d", ++seq);
    }

    /** Writes a recording in DRF or EVT and returns its main file's name. */
    private String makeClip(String dir) throws IOException {
        String base = newBase();
        writeBytes(new File(card, dir + "/M_video/" + base + "A.MP4"), 96 * 1024);
        writeBytes(new File(card, dir + "/S_video/" + base + "B.MP4"), 24 * 1024);
        writeJpeg(new File(card, dir + "/Thumb/" + base + "T.JPG"), 160, 90);
        return base + "A.MP4";
    }

    private String makePhoto() throws IOException {
        String base = newBase();
        writeJpeg(new File(card, "PHO/M_photo/" + base + "A.JPG"), 640, 360);
        writeJpeg(new File(card, "PHO/Thumb/" + base + "T.JPG"), 160, 90);
        return base + "A.JPG";
    }

    private void writeBytes(File f, int size) throws IOException {
        byte[] b = new byte[size];
        // The clip files hold filler bytes behind an MP4 "ftyp" header, not playable video as a
        // camera's recordings do. Only their names, sizes, listing, deletion and download mirror
        // the camera.
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'};
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < size; i++) b[i] = (byte) (i * 31 + seq);
        Files.write(f.toPath(), b);
    }

    /** A picture with a colour of its own, so that each file differs. */
    private void writeJpeg(File f, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((seq * 0.17f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, y < h / 2 ? c.getRGB() : c.darker().getRGB());
        ImageIO.write(img, "jpg", f);
    }

    // ---- the web server ----

    private void serve(HttpExchange ex) throws IOException {
        File f;
        synchronized (this) {
            f = cardIn ? cardFile(ex.getRequestURI().getPath()) : null;
        }
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String n = f.getName().toUpperCase();
        ex.getResponseHeaders().set("Content-Type", n.endsWith(".JPG") ? "image/jpeg"
                : n.endsWith(".MP4") ? "video/mp4" : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        OutputStream out = ex.getResponseBody();
        Files.copy(f.toPath(), out);
        out.close();
    }

    /** Runs the camera alone: [cardDir] [cmdPort] [httpPort], by default ./stand-in-card 6200 8080. */
    public static void main(String[] args) throws IOException {
        StandInCamera cam = new StandInCamera(new File(args.length > 0 ? args[0] : "stand-in-card"));
        cam.start(args.length > 1 ? Integer.parseInt(args[1]) : 6200,
                args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("StandInCamera " + cam.ssid() + " on 127.0.0.1: CAMERA_CMD_PORT="
                + cam.cmdPort() + " CAMERA_HTTP_PORT=" + cam.httpPort());
        try {
            Thread.currentThread().join(); // serve until stopped
        } catch (InterruptedException e) {
            cam.stop();
        }
    }
}
