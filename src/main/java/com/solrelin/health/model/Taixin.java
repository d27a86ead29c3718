/*
 * Mutable record that ties stamps, ids, price and status values to a list of TaixinEntity samples,
 * a FileInfo, a Disc of counts and dates, and an adapter item. Every field, including those inside
 * Disc, has a plain getter and setter with no checks. Because it refers to
 * TaixinDataAdapter.TaixinDataItem, this model depends on the view package and cannot compile
 * without it.
 */
package com.solrelin.health.model;

import com.solrelin.health.view.adapter.TaixinDataAdapter;

import java.util.List;

public class Taixin {

    private long tjJckssjStamp;
    private long tjJcjssjStamp;
    private String id;
    private int connerType;
    private String orderId;
    private String reportId;
    private int reportStatus;
    /**
     * price is a float. Disc has its own separate price field, and nothing here copies one into
     * the other.
     */
    private float price;
    private int type;
    private int status;
    /**
     * tj is a boolean read through isTj, the JavaBeans form for boolean getters. Tools that look
     * for getTj will not find it.
     */
    private boolean tj;
    private String tjId;
    private String txy;
    /**
     * disc stays null until setDisc runs.
     */
    private Disc disc;
    private String tjTxy;
    private String txTxy;
    private String cusId;

    public String getCusId() {
        return cusId;
    }

    public void setCusId(String cusId) {
        this.cusId = cusId;
    }

    public long getTjJckssjStamp() {
        return tjJckssjStamp;
    }

    public void setTjJckssjStamp(long tjJckssjStamp) {
        this.tjJckssjStamp = tjJckssjStamp;
    }

    public long getTjJcjssjStamp() {
        return tjJcjssjStamp;
    }

    public void setTjJcjssjStamp(long tjJcjssjStamp) {
        this.tjJcjssjStamp = tjJcjssjStamp;
    }

    /**
     * Here getTdTdsj returns a List<Long>, while Taidong's method of the same name returns a
     * String. Code that handles both classes must not mix them up.
     */
    public List<Long> getTdTdsj() {
        return tdTdsj;
    }

    public void setTdTdsj(List<Long> tdTdsj) {
        this.tdTdsj = tdTdsj;
    }

    /**
     * These two lists are declared in the middle of the class, which does not affect access. Their
     * getters hand back the stored lists, not copies.
     */
    private List<Long> tdTdsj;
    private List<TaixinEntity> data;

    public List<TaixinEntity> getData() {
        return data;
    }

    public void setData(List<TaixinEntity> data) {
        this.data = data;
    }

    public String getTjId() {
        return tjId;
    }

    public void setTjId(String tjId) {
        this.tjId = tjId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Disc getDisc() {
        return disc;
    }

    public void setDisc(Disc disc) {
        this.disc = disc;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    /**
     * fileInfo starts null and is changed only through setFileInfo.
     */
    private FileInfo fileInfo;

    public boolean isTj() {
        return tj;
    }

    public void setTj(boolean tj) {
        this.tj = tj;
    }

    public String getTxy() {
        return txy;
    }

    public void setTxy(String txy) {
        this.txy = txy;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String getTjTxy() {
        return tjTxy;
    }

    public void setTjTxy(String tjTxy) {
        this.tjTxy = tjTxy;
    }

    public String getTxTxy() {
        return txTxy;
    }

    public void setTxTxy(String txTxy) {
        this.txTxy = txTxy;
    }

    public int getReportStatus() {
        return reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }

    /**
     * item holds a view-adapter type inside the model. It is null until setItem runs.
     */
    private TaixinDataAdapter.TaixinDataItem item;

    public TaixinDataAdapter.TaixinDataItem getItem() {
        return item;
    }

    public void setItem(TaixinDataAdapter.TaixinDataItem item) {
        this.item = item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getConnerType() {
        return connerType;
    }

    public void setConnerType(int connerType) {
        this.connerType = connerType;
    }

    /**
     * Non-static inner class, so each Disc keeps a hidden reference to the Taixin that created it
     * and must be built through one, as in outer.new Disc().
     */
    public class Disc {

        /**
         * amountTimes, lastTimes and usedTimes are independent fields. Setting one leaves the
         * other two unchanged.
         */
        private int amountTimes; //总共
        private int lastTimes; //剩余
        /**
         * start and end are stored as plain strings and never parsed here. months is a separate
         * int that is not derived from them.
         */
        private String start;
        private String end;
        private int months;
        private float price;
        private int type;
        private int usedTimes;

        public int getAmountTimes() {
            return amountTimes;
        }

        public void setAmountTimes(int amountTimes) {
            this.amountTimes = amountTimes;
        }

        public int getLastTimes() {
            return lastTimes;
        }

        public void setLastTimes(int lastTimes) {
            this.lastTimes = lastTimes;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        public int getMonths() {
            return months;
        }

        public void setMonths(int months) {
            this.months = months;
        }
    }
}
