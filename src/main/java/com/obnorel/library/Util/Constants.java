/*
 * Holds shared constants: an explicit Intent for the video service, int codes for playback states,
 * login modes, PTZ commands, tool menu entries and tab pages, and a string key. Most groups number
 * their members from 0 upward; the tool menu codes start at 1.
 */
package com.obnorel.library.Util;

import android.content.ComponentName;
import android.content.Intent;

public class Constants {

    /**
     * Explicit intent for VideoService in package com.obnorel.player.ui. The static block fills it
     * in once, when the class loads.
     */
    public static final Intent SERVICE_INTENT = new Intent();
    static {

        SERVICE_INTENT.setComponent(new ComponentName("com.obnorel.player.ui", "com.obnorel.player.service.VideoService"));
    }
    public static final int MAX_VIEW = 16;

    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int STOP = 2;
    public static final int RECORD = 3;

    public static final int LOGIN_COMMON = 0;
    public static final int LOGIN_UID = 1;
    public static final int LOGIN_ER_WEI_MA = 2;

    /**
     * PTZ values are not contiguous: 19 and 21 are unused, and the command codes run 0 to 30 apart
     * from the reset code.
     */
    public static final int PTZ_CMD_STOP = 0;
    public static final int PTZ_CMD_LEFT = 1;
    public static final int PTZ_CMD_RIGHT = 2;
    public static final int PTZ_CMD_UP = 3;
    public static final int PTZ_CMD_DOWN = 4;
    public static final int PTZ_CMD_LEFT_UP = 5;
    public static final int PTZ_CMD_LEFT_DOWN = 6;
    public static final int PTZ_CMD_RIGHT_UP = 7;
    public static final int PTZ_CMD_RIGHT_DOWN = 8;
    public static final int PTZ_CMD_NEAR = 9;
    public static final int PTZ_CMD_FAR = 10;
    public static final int PTZ_CMD_ZOOM_OUT = 11;
    public static final int PTZ_CMD_ZOOM_IN = 12;
    public static final int PTZ_CMD_IRIS_OPEN = 13;
    public static final int PTZ_CMD_IRIS_CLOSE = 14;
    public static final int PTZ_CMD_PRESET_SET = 15;
    public static final int PTZ_CMD_PRESET_GO = 16;
    public static final int PTZ_CMD_PRESET_DEL = 17;
    public static final int PTZ_CMD_CRUISE_CFG = 18;
    public static final int PTZ_CMD_CRUISE_SET = 20;
    public static final int PTZ_CMD_CRUISE_RUN = 22;
    public static final int PTZ_CMD_CRUISE_STOP = 23;
    public static final int PTZ_CMD_CRUISE_DEL = 24;
    public static final int PTZ_CMD_TRACK_START = 25;
    public static final int PTZ_CMD_TRACK_STOP = 26;
    public static final int PTZ_CMD_TRACK_SET = 27;
    public static final int PTZ_CMD_TRACK_DEL = 28;
    public static final int PTZ_CMD_AUTO_SCAN_START = 29;
    public static final int PTZ_CMD_AUTO_SCAN_STOP = 30;
    /**
     * These reuse 3 and 5, the values of PTZ_CMD_UP and PTZ_CMD_LEFT_UP, so a switch on the int
     * cannot list both of a pair as separate cases.
     */
    public static final int PTZ_CMD_ENTER_CURISE_MODE = 3;
    public static final int PTZ_CMD_LEAVE_CURISE_MODE = 5;
    /**
     * 0xF0 is 240, well above the other PTZ codes.
     */
    public static final int PTZ_CMD_RESET = 0xF0;

    /**
     * Menu codes start at 1, unlike the 0-based tab indexes below.
     */
    public static final int TOOL_MENU_MODE = 1;
    public static final int TOOL_MENU_CAP = 2;
    public static final int TOOL_MENU_PTZ = 3;
    public static final int TOOL_MENU_STREAM = 4;
    public static final int TOOL_MENU_MORE = 5;

    public static final String FLAG_DEVICE_POS = "device_pos";

    /**
     * Tab indexes run 0 to 4 with no gaps.
     */
    public static final int TAB_LIVE_PAGE = 0;
    public static final int TAB_REMOTE_PAGE = 1;
    public static final int TAB_LOCAL_PAGE = 2;
    public static final int TAB_DEVICE_PAGE = 3;
    public static final int TAB_SETTING_PAGE = 4;

    //设备默认类型
    public static final int DEVICE_DEFAULT_TYPE = -1;
}
