/*
 * BaseEntity subclass whose data member holds a file name and several URL variants.
 */
package com.solrelin.health.model;

import com.solrelin.health.Base.BaseEntity;

public class ImageEntity extends BaseEntity {

    public Data data;

    /**
     * Data is a non-static inner class, so building one needs an enclosing ImageEntity.
     */
    public class Data {
        public String fileUrl;
        public String fileName;
        public String fullFileSmallUrl;
        public String fileSmallUrl;
        public String fileFullUrl;
    }
}
