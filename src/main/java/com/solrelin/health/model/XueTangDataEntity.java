/*
 * Nests the reading type, DataBean, which holds a time stamp, a float blood-sugar value and a
 * period code; the outer class has no fields of its own.
 */
package com.solrelin.health.model;

/**
 * The readings the chart pages get.
 */
public class XueTangDataEntity {

	public static class DataBean {
		private long date;// 检测时间
		private float data;// 血糖值
		private int jcsjd;// 检测时间段

		public long getDate() {
			return date;
		}

		public void setDate(long date) {
			this.date = date;
		}

		public float getData() {
			return data;
		}

		public void setData(float data) {
			this.data = data;
		}

		public int getJcsjd() {
			return jcsjd;
		}

		public void setJcsjd(int jcsjd) {
			this.jcsjd = jcsjd;
		}
	}
}
