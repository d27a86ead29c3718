/*
 * Holds one row of the cloud recording list behind plain accessors: a start and end stamp, a
 * status, the recording id, and its report status code and report id.
 */
package com.solrelin.health.model;

/**
 * One cloud fetal-heart recording, from TaixinManage.getList.
 */
public class TaixinList {
	private long start;// 开始时间
	private long end;// 结束时间
	private int status;
	private String id;
	/**
	 * An int code that stays 0 when the row carried none.
	 */
	private int reportStatus;// 报告状态
	private String reportId;// 报告id

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
}
