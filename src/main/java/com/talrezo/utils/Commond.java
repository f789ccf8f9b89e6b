/*
 * Static body builders that only join strings: the schedule bodies take a mode and seven day
 * parts, in the "-weekN ..." form that WeekDay.getCmd produces, separated by single spaces in the
 * order given.
 */
package com.talrezo.utils;

import com.utils.CmdUtil;
import com.utils.CommandBody;

import org.json.JSONObject;

/**
 * The INEW camera command bodies and reply parsers. They are com.utils.CommandBody's (one copy,
 * inherited); the forms the com.talrezo screens use besides those are added here.
 */
public class Commond extends CommandBody {

    /** The recordings of one day (the month map and the hour map of that day). */
    public static String GET_REC_HISTORY_CMD_BODY(String year, String month, String day) {
        // Passes null as the fourth argument to the inherited four-argument builder.
        return GET_REC_HISTORY_CMD_BODY(year, month, day, null);
    }

    /** The weekly record plan: mode -etm (0 custom, 1 workdays, 2 all day) and the seven "-weekN" parts. */
    public static String SET_REC_PLAN_CMD_BODY(int mode, String t0, String t1, String t2, String t3, String t4,
                                               String t5, String t6) {
        // The day parts are joined without checks, so they must be passed in the camera's day
        // order, and a null part is sent as the text "null".
        return "schedule -act set -timesheetname timesheet1 -etm " + mode + " " + t0 + " " + t1 + " " + t2 + " "
                + t3 + " " + t4 + " " + t5 + " " + t6;
    }

    /** The weekly motion-alarm times, in the same form as the record plan. */
    public static String SET_ALERT_TIME_CMD_BODY(int mode, String t0, String t1, String t2, String t3, String t4,
                                                 String t5, String t6) {
        return "emngcfg -act set -type event -ename md -etm " + mode + " " + t0 + " " + t1 + " " + t2 + " " + t3
                + " " + t4 + " " + t5 + " " + t6;
    }

    /** A `var key="value";` reply (or a JSON one) as JSON. */
    public static JSONObject GET_CMD_RESULT(String reply) {
        // The reply is turned into bytes with the platform's default charset before the inherited
        // parser reads it.
        return CmdUtil.GET_CMD_RESULT(reply.getBytes());
    }
}
