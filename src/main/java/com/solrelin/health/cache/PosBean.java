/*
 * Plain mutable holder for a file name, an integer position and content text.
 */
package com.solrelin.health.cache;

public class PosBean {
    public String fileName;
    public int pos;
    public String content;
}
