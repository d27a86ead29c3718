/*
 * Wraps one Data that holds a type code with a float start and end.
 */
package com.solrelin.health.model;

public class XueTangArrangeEntity {

	public Data data;
		
	public static class Data{
		public int type;
		public float start;
		public float end;
	}
}
