/*
 * Groups the blood-sugar readings of one date: a single long date is shared by a list of XtData
 * entries, each carrying an id, a value, a jcsjd and a status.
 */
package com.solrelin.health.model;

import java.util.List;

public class XueTangFormEntity {
	
	private long date;
	private List<XtData> xtData;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public List<XtData> getXtData() {
		return xtData;
	}

	public void setXtData(List<XtData> xtData) {
		this.xtData = xtData;
	}
	/**
	 * Unlike XtList, each reading here has setters, so instances can be built and filled in code.
	 */
	public static class XtData{
		private String id;
		private float data;
		private int jcsjd;
		private int status;
		public float getData() {
			return data;
		}
		public void setData(float data) {
			this.data = data;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public int getJcsjd() {
			return jcsjd;
		}
		public void setJcsjd(int jcsjd) {
			this.jcsjd = jcsjd;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
	}
}
