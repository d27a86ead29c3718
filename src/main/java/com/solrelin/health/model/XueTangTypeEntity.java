/*
 * Groups readings under one jcsjd value, with each XTypeData pairing a float reading with its long
 * date.
 */
package com.solrelin.health.model;

import java.io.Serializable;
import java.util.List;

public class XueTangTypeEntity implements Serializable {

	private int jcsjd;
	private List<XTypeData> xTypeData;

	public int getJcsjd() {
		return jcsjd;
	}

	public void setJcsjd(int jcsjd) {
		this.jcsjd = jcsjd;
	}

	public List<XTypeData> getxTypeData() {
		return xTypeData;
	}

	public void setxTypeData(List<XTypeData> xTypeData) {
		this.xTypeData = xTypeData;
	}

	/**
	 * Must stay Serializable too, because serializing the outer object also writes each element of
	 * xTypeData.
	 */
	public static class XTypeData implements Serializable {
		
		private float data;
		private long date;

		public float getData() {
			return data;
		}

		public void setData(float data) {
			this.data = data;
		}

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}
	}
}
