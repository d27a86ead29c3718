/*
 * Serializable, mutable record of a file transfer: id, URL, name, progress, sizes and an upload
 * status.
 */
package com.solrelin.health.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileInfo implements Serializable {
    //编号
    public int id;
    //下载地址
    public String url;
    //文件名称
    public String fileName;
    //下载进度
    public int progress;
    //文件的总大小
    public int count;
    public int upload_status;
    /**
     * list starts as an empty ArrayList, and neither constructor replaces it, so it is non-null
     * unless it is reassigned later.
     */
    public List<Integer> list = new ArrayList<>();

    public int length;

    /**
     * The argument order puts length before count. upload_status is not a parameter, so it stays
     * 0.
     */
    public FileInfo(int id, String url, String fileName, int progress, int length,int count) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.progress = progress;
        this.length = length;
        this.count=count;

    }

    public FileInfo() {

    }
}
