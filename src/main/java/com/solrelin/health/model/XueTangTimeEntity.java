/*
 * Holds a type code and a float start and end span in public fields.
 */
package com.solrelin.health.model;

public class XueTangTimeEntity {

	public int type;
	public float start;
	public float end;

}
