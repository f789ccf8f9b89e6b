/*
 * An immutable pair of a complaint reason's int id and its display text. Both fields are final and
 * set only by the constructor.
 */
package com.briretia.weichat.bean;

/**
 * A complaint reason: its id, sent as "reason", and its text.
 */
public class Report {
    private final int reportId;
    private final String reportContent;

    public Report(int reportId, String reportContent) {
        this.reportId = reportId;
        this.reportContent = reportContent;
    }

    public int getReportId() {
        return reportId;
    }

    public String getReportContent() {
        return reportContent;
    }
}
