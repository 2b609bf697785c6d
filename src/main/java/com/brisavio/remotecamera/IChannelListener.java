/*
 * Defines the integer event codes used to report command, data and stream channel events, and the
 * one callback, onChannelEvent, through which a listener receives them. The codes fall into three
 * bands with bases CMD_CHANNEL_MSG (0x000), DATA_CHANNEL_MSG (0x200) and STREAM_CHANNEL_MSG
 * (0x400). ANDing a code with MSG_MASK keeps only the bits above the low eight, which gives the
 * band base for codes inside a band. A value can belong to more than one name, and some codes do
 * not sit in the band their prefix suggests, so a listener that needs a specific event has to
 * compare against the exact constant.
 */
package com.brisavio.remotecamera;

/**
 * Listener for command, data and stream channel events.
 */
public interface IChannelListener
{
    /**
     * Clears the low eight bits and the sign bit: 0x201 & MSG_MASK is 0x200 and 0x0A0 & MSG_MASK
     * is 0x000, so every code from 0x000 to 0x0FF masks to CMD_CHANNEL_MSG.
     */
    public static final int    MSG_MASK                              = 0x7FFFFF00;

    /**
     * Base of the command band; no constant other than this one uses 0x000, so a masked result of
     * zero identifies only the band.
     */
    public static final int    CMD_CHANNEL_MSG                       = 0x000;

    public static final int    CMD_CHANNEL_EVENT_INIT                = 0x001;

    public static final int    CMD_CHANNEL_EVENT_SHUTDOWN            = 0x002;

    public static final int    CMD_CHANNEL_EVENT_LOG                 = 0x003;

    public static final int    CMD_CHANNEL_EVENT_SHOW_ALERT          = 0x004;

    public static final int    CMD_CHANNEL_EVENT_LS                  = 0x005;

    public static final int    CMD_CHANNEL_EVENT_DEL                 = 0x006;

    public static final int    CMD_CHANNEL_EVENT_GET_FILE            = 0x007;

    public static final int    CMD_CHANNEL_EVENT_GET_INFO            = 0x008;

    public static final int    CMD_CHANNEL_EVENT_RESETVF             = 0x009;

    public static final int    CMD_CHANNEL_EVENT_GET_ALL_SETTINGS    = 0x00A;

    public static final int    CMD_CHANNEL_EVENT_GET_OPTIONS         = 0x00B;

    public static final int    CMD_CHANNEL_EVENT_SET_SETTING         = 0x00C;

    public static final int    CMD_CHANNEL_EVENT_CONNECTED           = 0x00D;

    public static final int    CMD_CHANNEL_EVENT_GET_SPACE           = 0x00F;
    
    public static final int    CMD_CHANNEL_EVENT_GET_NUM_FILES       = 0x010;
	
	public static final int    CMD_CHANNEL_EVENT_GET_DEVINFO         = 0x011;
	
	public static final int    CMD_CHANNEL_EVENT_FORMAT_SD           = 0x012;
	
	public static final int    CMD_CHANNEL_EVENT_PUT_FILE            = 0x013;

    public static final int    CMD_CHANNEL_EVENT_BATTERY_LEVEL       = 0x014;

    public static final int    CMD_CHANNEL_EVENT_RECORD_TIME         = 0x015;
    
    public static final int    CMD_CHANNEL_EVENT_STOP_VF             = 0x016;

    public static final int    CMD_CHANNEL_EVENT_START_SESSION       = 0x017;

    public static final int    CMD_CHANNEL_EVENT_STOP_SESSION        = 0x018;

    public static final int    CMD_CHANNEL_EVENT_WIFI_ERROR          = 0x019;

    public static final int    CMD_CHANNEL_EVENT_START_CONNECT       = 0x020;

    public static final int    CMD_CHANNEL_EVENT_START_LS            = 0x021;

    public static final int    CMD_CHANNEL_EVENT_WAKEUP_START        = 0x022;

    public static final int    CMD_CHANNEL_EVENT_WAKEUP_OK           = 0x023;

    public static final int    CMD_CHANNEL_EVENT_SET_ATTRIBUTE       = 0x024;

    public static final int    CMD_CHANNEL_EVENT_GET_THUMB           = 0x025;

    public static final int    CMD_CHANNEL_EVENT_SET_ZOOM            = 0x026;

    public static final int    CMD_CHANNEL_EVENT_GET_ZOOM_INFO       = 0x027;

    public static final int    CMD_CHANNEL_EVENT_QUERY_SESSION_HOLDER = 0x028;

    public static final int    CMD_CHANNEL_EVENT_GET_WIFI_SETTING    = 0x029;

    /**
     * Though named as a command event, 0x406 masks to 0x400, the stream band base, and
     * CMD_CHANNEL_EVENT_POWER_OFF (0x407) does the same.
     */
    public static final int    CMD_CHANNEL_EVENT_PUT_FILE_COMPLETE   = 0x406;

    public static final int    CMD_CHANNEL_EVENT_POWER_OFF           = 0x407;

    /**
     * The error codes from 0x080 to 0x086 sit in the command band and are declared out of numeric
     * order, with CMD_CHANNEL_ERROR_TIMEOUT holding the lowest, 0x080.
     */
    public static final int    CMD_CHANNEL_ERROR_INVALID_TOKEN       = 0x081;

    public static final int    CMD_CHANNEL_ERROR_BLE_INVALID_ADDR    = 0x082;

    public static final int    CMD_CHANNEL_ERROR_BLE_DISABLED        = 0x083;

    public static final int    CMD_CHANNEL_ERROR_BROKEN_CHANNEL      = 0x084;

    public static final int    CMD_CHANNEL_ERROR_WAKEUP              = 0x085;

    public static final int    CMD_CHANNEL_ERROR_CONNECT             = 0x086;

    public static final int    CMD_CHANNEL_ERROR_TIMEOUT             = 0x080;

    public static final int    CMD_CHANNEL_SYSTEM_BUSY               = 0x031;

    public static final int    CMD_CHANNEL_EVENT_START_SESSION_ERROR = 0x030;

    /**
     * The media add and remove codes interleave: 0x087 and 0x089 form the normal-video pair, 0x088
     * and 0x090 the event-video pair, and 0x091 and 0x092 the photo pair.
     */
    public static final int    CMD_CHANNEL_EVENT_VIDEO_ADD           = 0x088;

    public static final int    CMD_CHANNEL_EVENT_VIDEO_REMOVE        = 0x090;

    public static final int    CMD_CHANNEL_NORMAL_VIDEO_ADD          = 0x087;

    public static final int    CMD_CHANNEL_NORMAL_VIDEO_REMOVE       = 0x089;

    public static final int    CMD_CHANNEL_PHOTO_ADD                 = 0x091;

    public static final int    CMD_CHANNEL_PHOTO_REMOVE              = 0x092;
    
    /**
     * The DVR codes from 0x093 to 0x0A0 stay in the command band and use the spelling CMD_CHANNLE,
     * which any lookup by name must match exactly.
     */
    public static final int    CMD_CHANNLE_DVR_LIVE             	= 0x095; //进入仿直播界面
    
    public static final int    CMD_CHANNLE_DVR_RECORD             	= 0x094; //进入仿直播界面并录像
    
    public static final int    CMD_CHANNLE_GET_DVE_INFO             = 0x093; //获取连接DVR的信息
    
    public static final int    CMD_CHANNLE_DVR_EVENT_START         	= 0x096;
    
    public static final int    CMD_CHANNLE_DVR_EVENT_STOP          	= 0x097;
    
    public static final int    CMD_CHANNLE_DOWNLOAD_ERROR           = 0x098; //下视频失败
    
	public static final int    CMD_CHANNLE_NORMAL_NAME_LIST				= 0x099; //请求列表
	
	public static final int    CMD_CHANNLE_EVENT_NAME_LIST				= 0x09A; //请求列表
	
	public static final int    CMD_CHANNLE_PHOTO_NAME_LIST				= 0x09B; //请求列表 
	
	public static final int	   CMD_CHANNLE_ERROR				= 0x09C;
		
	public static final int	   CMD_CHANNLE_DVR_REBOOT				= 0x09D; // 重启DVR
	public static final int	   CMD_CHANNLE_DVR_STOP_RECORD				= 0x09E;
	public static final int	   CMD_CHANNLE_DVR_TAKE_PHTOT				= 0x09F; // WiFi模式下拍摄照片
	public static final int	   CMD_CHANNLE_ENTER_LIVE_STATUS					= 0x0A0; // 进入直播状态，收到此状态后可显示直播界面，用户看到的是直播画面
	
    /**
     * Stream band base; it shares 0x400 with STREAM_CHANNEL_EVENT_BUFFERING, so a code of 0x400
     * cannot distinguish the band marker from a buffering event.
     */
    public static final int    STREAM_CHANNEL_MSG                    = 0x400;

    public static final int    STREAM_CHANNEL_EVENT_BUFFERING        = 0x400;

    public static final int    STREAM_CHANNEL_EVENT_PLAYING          = 0x401;

    public static final int    STREAM_CHANNEL_ERROR_PLAYING          = 0x402;

    public static final int    STREAM_CHANNEL_SD_REMOVED             = 0x403;

    public static final int    STREAM_CHANNEL_SD_INSERTED            = 0x404;

    public static final int    STREAM_CHANNEL_WIFI_PASSWORD          = 0x405;

    public static final int    STREAM_CHANNEL_WIFI_PASSWORD_ERROR    = 0x410;

    /**
     * Data band base; it equals DATA_CHANNEL_EVENT_GET_START, so the two give the same result in
     * any comparison.
     */
    public static final int    DATA_CHANNEL_MSG                      = 0x200;

    public static final int    DATA_CHANNEL_EVENT_GET_START          = 0x200;

    public static final int    DATA_CHANNEL_EVENT_GET_PROGRESS       = 0x201;

    public static final int    DATA_CHANNEL_EVENT_GET_FINISH         = 0x202;

    public static final int    DATA_CHANNEL_EVENT_PUT_START          = 0x203;

    public static final int    DATA_CHANNEL_EVENT_PUT_PROGRESS       = 0x204;

    public static final int    DATA_CHANNEL_EVENT_PUT_FINISH         = 0x205;

    public static final int    DATA_CHANNEL_EVENT_PUT_MD5            = 0x206;

    public static final int    DATA_CHANNEL_EVENT_GET_BITMAP         = 0x207;

    public static final int    DATA_CHANNEL_EVENT_GET_ERROR          = 0x208;

    /**
     * These two data-named codes, 0x409 and 0x408, mask to 0x400 rather than 0x200, and so does
     * DATA_APK_UPDATA at 0x40A.
     */
    public static final int    DATA_CHANNEL_EVENT_PUT_FILE_ERROE     = 0x409;

    public static final int    DATA_CHANNEL_EVENT_PUT_FILE_CANCEL    = 0x408;

    /**
     * 0xA222 & MSG_MASK is 0xA200, which matches none of the three band bases.
     */
    public static final int    DATA_CHANNEL_EVENT_GET_PROGRESS_MAX   = 0xA222;
    
    public static final int    DATA_APK_UPDATA                       = 0x40A;

    /**
     * Single callback for every code above; message is varargs, so a call that passes no strings
     * delivers an empty array, and data is typed only as Object, so a listener casts it according
     * to the event.
     */
    public void onChannelEvent(int event, Object data, String... message);
}
