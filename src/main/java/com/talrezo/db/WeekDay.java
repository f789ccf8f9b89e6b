/*
 * Stores up to three hour/minute periods for one weekday and turns them into slot ranges for the
 * schedule command; setPeriodN replaces period N, and both getPeriods and getCmd skip unset
 * periods.
 */
package com.talrezo.db;

import java.util.ArrayList;
import java.util.List;

/**
 * One weekday of a weekly schedule: up to three periods, kept as 15-minute slots 0..95, and whether
 * the day is on. getCmd gives the day's part of the command, "-weekN 8~71,80~83" or "-weekN none".
 */
public class WeekDay {
    private final int day;
    private boolean checked;
    private final int[][] periods = new int[3][];

    public WeekDay(int day) {
        this.day = day;
    }

    public void setPeriod1(int h1, int m1, int h2, int m2) {
        periods[0] = new int[]{h1, m1, h2, m2};
    }

    public void setPeriod2(int h1, int m1, int h2, int m2) {
        periods[1] = new int[]{h1, m1, h2, m2};
    }

    public void setPeriod3(int h1, int m1, int h2, int m2) {
        periods[2] = new int[]{h1, m1, h2, m2};
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The periods set, as "HH:mm-HH:mm". */
    public List<String> getPeriods() {
        List<String> list = new ArrayList<>();
        for (int[] p : periods) {
            if (p != null) {
                list.add(String.format("%02d:%02d-%02d:%02d", p[0], p[1], p[2], p[3]));
            }
        }
        return list;
    }

    /** Each period's first and last slot: the end time is the start of the slot after its last. */
    public String getCmd() {
        StringBuilder slots = new StringBuilder();
        for (int[] p : periods) {
            if (p == null) {
                continue;
            }
            // Minutes are floored to the quarter hour: 02:10 starts at slot 8, and an end of 18:00
            // gives 72 - 1 = 71, so the range is "8~71".
            int start = p[0] * 4 + p[1] / 15;
            int end = p[2] * 4 + p[3] / 15 - 1;
            // A period whose end is not after its start is dropped, e.g. 10:00-10:00 gives start
            // 40 and end 39.
            if (end >= start) {
                slots.append(slots.length() > 0 ? "," : "").append(start).append('~').append(end);
            }
        }
        // An unchecked day, or one with no valid period, yields "none" even when periods are set;
        // the ranges follow the period index, not clock order.
        return "-week" + day + " " + (checked && slots.length() > 0 ? slots : "none");
    }
}
