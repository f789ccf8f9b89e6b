/*
 * Adds command senders built on one private send helper: each builds a text body, sends it on the
 * session socket with its command number and the body's length, and returns whether the send went
 * out. On a failed send, the session is closed through the inherited CMD_Disconnect before false
 * is returned, so callers must reconnect before sending again.
 */
package com.talrezo.utils;

import com.ndk.api.NetCore;
import com.utils.CommandBody;

/**
 * The INEW camera command senders. They are com.utils.CmdUtil's (one copy, inherited); the
 * commands the com.talrezo code sends besides those are added here, each failing send closing the
 * session as the others do.
 */
public class CmdUtil extends com.utils.CmdUtil {

    private static boolean send(int socket, int cmd, String body) {
        if (NetCore.NMSendCmd(socket, cmd, body, body.length()) < 0) {
            CMD_Disconnect(socket);
            return false;
        }
        return true;
    }

    /** The battery level (reply 780, powerLevel). */
    public static boolean CMD_Get_Battery_Info(int socket) {
        return send(socket, 780, "battery -act list");
    }

    /** The cloud-storage state (reply 782). */
    public static boolean CMD_Get_Cloud_Info(int socket) {
        return send(socket, 782, "cloudcfg -act list");
    }

    /** Hands the camera the token its alarm pushes are sent with. */
    public static boolean CMD_SET_ALARMTOKEN_BODY(int socket, String token) {
        return send(socket, 774, "alarmtoken -act set -token " + token);
    }

    /** The motion-detection plan: enabled 1 all day, 2 the range on the cycle's weekdays, 3 off. */
    public static boolean CMD_Set_MD_Plan(int socket, int enabled, String startTime, String endTime, int cycle) {
        return send(socket, 882, "mdtime -act set -type " + enabled + " -starttime " + startTime + " -endtime "
                + endTime + " -cycle " + cycle);
    }

    /** Firmware upgrade from an FTP address. */
    public static boolean SETPARA_FTP_UPDATE_CMD_BODY(int socket, String ftpAddress, String ftpUser, String ftpPwd) {
        // The body comes from the inherited CommandBody.FTP_UPDATE; this method only adds the send
        // and the disconnect rule.
        return send(socket, 748, CommandBody.FTP_UPDATE(ftpAddress, ftpUser, ftpPwd));
    }
}
