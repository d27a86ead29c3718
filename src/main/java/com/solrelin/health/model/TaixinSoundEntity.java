/*
 * Response shape with a code, a message, a success flag and data holding four URL strings.
 */
package com.solrelin.health.model;

public class TaixinSoundEntity {

    public DataBean data;
    public String code;
    public String message;
    public boolean success;

    /**
     * This static nested DataBean is unrelated to model.DataBean despite the shared simple name.
     */
    public static class DataBean {

        public String fileUrl;
        public String fullFileSmallUrl;
        public String fileSmallUrl;
        public String fileFullUrl;
    }
}
