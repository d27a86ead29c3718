/*
 * Mutable record of a report: string id and reader time, int result option and status, and detail
 * text. Each field has a getter and a setter with no checks, so null strings and any int value are
 * accepted. The two int fields read 0 until they are set.
 */
package com.solrelin.health.model;

public class Report {

    private String reportId;
    private String readerTime;
    private int resultOption;
    private String resultDetail;
    private int status;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReaderTime() {
        return readerTime;
    }

    public void setReaderTime(String readerTime) {
        this.readerTime = readerTime;
    }

    public int getResultOption() {
        return resultOption;
    }

    public void setResultOption(int resultOption) {
        this.resultOption = resultOption;
    }

    public String getResultDetail() {
        return resultDetail;
    }

    public void setResultDetail(String resultDetail) {
        this.resultDetail = resultDetail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
