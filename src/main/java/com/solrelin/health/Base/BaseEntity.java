package com.solrelin.health.Base;

/**
 * The server's answer envelope, read with Gson; subclasses add their data.
 */
public class BaseEntity {
    public boolean success;
    public String code;
    public String message;
}
