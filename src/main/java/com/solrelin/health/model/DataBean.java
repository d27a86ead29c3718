/*
 * Mutable holder for a string id, a file name and an int position, pos.
 */
package com.solrelin.health.model;

public class DataBean {

  public String id; public String fileName; public int pos;
}
