/*
 * Plain accessors for one chunk's request body. The sender fills a fresh instance per chunk, and
 * nothing here checks the values: keeping index within 1..total and startPos and endPos inside
 * size is up to the caller.
 */
package com.solrelin.health.upload;

/**
 * One chunk of a file upload to /api/file/upload: the file's name, folder, MD5 and size, the
 * chunk count, this chunk's index (from 1) and byte range, and its Base64 content.
 */
public class FileUploadRequestVO {
    private String fileName;
    private String forder;
    private String md5;
    /**
     * A long, so the file size and byte positions can pass 2 GB.
     */
    private long size;
    private int total;
    /**
     * Counts from 1: a file cut into 4 chunks sends indexes 1, 2, 3 and 4, and the last equals
     * total.
     */
    private int index;
    private long startPos;
    private long endPos;
    private String content;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getForder() {
        return forder;
    }

    public void setForder(String forder) {
        this.forder = forder;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
