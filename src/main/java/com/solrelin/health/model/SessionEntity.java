/*
 * BaseEntity subclass whose data holds a sessionId string and a msgId string.
 */
package com.solrelin.health.model;

import com.solrelin.health.Base.BaseEntity;

public class SessionEntity extends BaseEntity {
    public Data data;

    public class Data {
        public String sessionId;
        public String msgId;
    }
}
