package com.solrelin.health.model;

/**
 * A chunked upload's state between chunks: the file name the server gave and the chunks sent.
 */
public class FileBean {
    private String fileName;
    private int progress;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
