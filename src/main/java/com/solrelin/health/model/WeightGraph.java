/*
 * Groups the data behind a weight chart: three point series made of Max, Min and Owner entries,
 * each pairing a float gestationalWeek with a float heigherVal, plus two flat Float lists for
 * guide lines. Setters keep the caller's List reference rather than a copy, so later changes to
 * that list show through the getters. Every list is null until it is set.
 */
package com.solrelin.health.model;

import java.util.List;

public class WeightGraph {
	private List<Max> max;
	private List<Min> min;
	private List<Owner> owner;
	private List<Float> bmiArea;// BMI指导线
	private List<Float> growthArea;// 孕期增重指导线

	public List<Max> getMax() {
		return max;
	}

	public void setMax(List<Max> max) {
		this.max = max;
	}

	public List<Min> getMin() {
		return min;
	}

	public void setMin(List<Min> min) {
		this.min = min;
	}

	public List<Owner> getOwner() {
		return owner;
	}

	public void setOwner(List<Owner> owner) {
		this.owner = owner;
	}

	/**
	 * Max, Min and Owner share the same two float fields and accessors and differ only in type, so
	 * the typed lists keep the three series from being mixed.
	 */
	public static class Max {
		private float gestationalWeek;
		private float heigherVal;

		public float getGestationalWeek() {
			return gestationalWeek;
		}

		public void setGestationalWeek(float gestationalWeek) {
			this.gestationalWeek = gestationalWeek;
		}

		public float getHeigherVal() {
			return heigherVal;
		}

		public void setHeigherVal(float heigherVal) {
			this.heigherVal = heigherVal;
		}
	}

	public static class Min {
		private float gestationalWeek;
		private float heigherVal;

		public float getGestationalWeek() {
			return gestationalWeek;
		}

		public void setGestationalWeek(float gestationalWeek) {
			this.gestationalWeek = gestationalWeek;
		}

		public float getHeigherVal() {
			return heigherVal;
		}

		public void setHeigherVal(float heigherVal) {
			this.heigherVal = heigherVal;
		}
	}

	public static class Owner {
		private float gestationalWeek;
		private float heigherVal;

		public float getGestationalWeek() {
			return gestationalWeek;
		}

		public void setGestationalWeek(float gestationalWeek) {
			this.gestationalWeek = gestationalWeek;
		}

		public float getHeigherVal() {
			return heigherVal;
		}

		public void setHeigherVal(float heigherVal) {
			this.heigherVal = heigherVal;
		}
	}

	public List<Float> getBmiArea() {
		return bmiArea;
	}

	public void setBmiArea(List<Float> bmiArea) {
		this.bmiArea = bmiArea;
	}

	public List<Float> getGrowthArea() {
		return growthArea;
	}

	public void setGrowthArea(List<Float> growthArea) {
		this.growthArea = growthArea;
	}
}
