/*
 * Uploads a local file to the server in numbered Base64 chunks and resumes an interrupted upload
 * from failure records kept in SQLite. upload sends chunk 1 first and waits for the server's file
 * name. It then sends the middle chunks in parallel on a fixed pool and waits on a latch, and
 * finally sends the last chunk and waits. UpLoadThread posts one chunk and, on failure, adds its
 * position to whichever first, middle or last list it was given. Failed middle chunks go to
 * tuwen_consult and a failed first or last chunk to tuwen_consult_1, both keyed by customer id and
 * message time, and any failure stops the run with the consultation row marked, so a later call
 * sends only what is still missing.
 */
package com.solrelin.health.upload;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.bridarix.common.Common;
import com.bridarix.util.Base64Util;
import com.bridarix.util.MD5Util;
import com.solrelin.health.cache.PosBean;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.ImageEntity;
import com.solrelin.health.net.HttpClientUtil;
import com.solrelin.health.view.adapter.ChatAdapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFileUpload {
    /**
     * The pool built for each upload has this many threads plus one; the count is read once, when
     * the class loads.
     */
    private static int kernelNumber = Runtime.getRuntime().availableProcessors();

    /**
     * Runs the upload on its own thread and only prints exceptions. The caller hears of the
     * outcome through the consultation table and the "break_points" and "solrelin.send.msg"
     * broadcasts, never through a return value.
     */
    public static void fileUpload(final Context context, final File file, final String forder, final ChatAdapter
            .ChatItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    upload(context, file, forder, item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Must run off the main thread, since it blocks on Future.get and on the latch and does
     * network and database work. The three phases run in order, and the run returns right after
     * the first phase that records a failure, so at most one phase writes failure rows per run.
     */
    private static void upload(final Context context, final File file, String forder, ChatAdapter.ChatItem item) throws
            Exception {
        int size = 0;
        RandomAccessFile rac = new RandomAccessFile(file, "r");
        String md5 = MD5Util.getMD5(file);
        long length = rac.length();
        //根据上传的文件大小决定每个包的长度
        if (length <= 102400 && length > 51200) {
            size = 50 * 1024;
        } else if (length > 102400 && length <= 50 * 1024 * 60) {
            size = 100 * 1024;
        } else if (length <= 50 * 1024 && length > 20 * 1024) {
            size = 20 * 1024;
        } else if (length > 50 * 1024 * 60) {
            size = 100 * 1024;
        } else if (length <= 10 * 1024) {
            size = 1 * 1024;
        } else if (length > 10 * 1024 && length <= 20 * 1024) {
            size = 5 * 1024;
        } else {
            size = 2 * 1024;
        }
        int packet = 0;
        // Ceiling division. A 250000-byte file gets 100 KiB chunks, and 250000 / 102400 = 2
        // remainder 45200, so packet is 3 and the last chunk holds 45200 bytes.
        if (length % size == 0) {
            packet = (int) (length / size);
        } else {
            packet = (int) (length / size + 1);
        }
        System.out.println("文件大小：" + length + "字节");
        System.out.println("每包大小：" + size + "字节");
        System.out.println("共分" + packet + "包发送");
        // One buffer is reused for every read. Each chunk is Base64-encoded into its request
        // before the next read overwrites the buffer, so submitted tasks never touch the buffer
        // itself.
        byte[] byteBuffer = new byte[size];
        ExecutorService executorService = Executors.newFixedThreadPool(kernelNumber + 1);
        // Counts one per middle chunk, meaning all but the first and last. With 1 or 2 chunks it
        // starts at zero and await returns at once.
        CountDownLatch countDownLatch = new CountDownLatch(Math.max(packet - 2, 0));

        String fileName = file.getName();
        SQLiteDatabase db = WYDbHelper.getInstance(context).getReadableDatabase();
        // Only the middle list is written by several pool threads at once, so it alone is
        // synchronized. The first and last lists are filled by a single task whose result is
        // awaited with get, which makes its writes visible here.
        List<PosBean> middleDatas = Collections.synchronizedList(new ArrayList<>());
        List<PosBean> firstDatas = new ArrayList<>();
        List<PosBean> lastDatas = new ArrayList<>();
        List<PosBean> data = new ArrayList<>();
        List<PosBean> firstOrlastData = new ArrayList<>();
        // Both tables are filtered by the stored customer id and the item's time, so each message
        // keeps its own failure records.
        if (db.isOpen()) {
            //读取之前上传失败的分片记录
            Cursor cursor = db.rawQuery("select * from tuwen_consult where user = ? and time = ?",
                    new String[]{WYSp.getString("cusId", ""), item.time + ""});
            while (cursor != null && cursor.moveToNext()) {
                PosBean pb = new PosBean();
                int pos = cursor.getInt(cursor.getColumnIndex("pos"));
                String fn = cursor.getString(cursor.getColumnIndex("fileName"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                pb.pos = pos;
                pb.fileName = fn;
                pb.content = content;
                data.add(pb);
            }
            cursor.close();

            // Only the first row read from tuwen_consult_1 is looked at below, and its pos tells a
            // saved chunk-1 failure from a saved last-chunk failure.
            Cursor cursor1 = db.rawQuery("select * from tuwen_consult_1 where user = ? and time = ?",
                    new String[]{WYSp.getString("cusId", ""), item.time + ""});
            while (cursor1 != null && cursor1.moveToNext()) {
                PosBean pb = new PosBean();
                int pos = cursor1.getInt(cursor1.getColumnIndex("pos"));
                String fn = cursor1.getString(cursor1.getColumnIndex("fileName"));
                String content = cursor1.getString(cursor1.getColumnIndex("content"));
                pb.pos = pos;
                pb.fileName = fn;
                pb.content = content;
                firstOrlastData.add(pb);
            }
            cursor1.close();
        }

        // Chunk 1 is skipped when a saved last-chunk failure exists or middle failures exist,
        // because in both cases chunk 1 already succeeded. A saved pos-1 row does not skip it, so
        // a failed chunk 1 is sent again (also when the file is that one chunk).
        if ((packet > 1 && firstOrlastData.size() > 0 && firstOrlastData.get(0).pos == packet) || data.size() > 0) {
        } else {
            // Chunk 1 covers bytes 0 to len - 1. It is sent with a blocking get because the name
            // the server returns for it is used by every later chunk of a fresh upload.
            rac.seek(0);//先上传第一个包
            int len = rac.read(byteBuffer);
            String content = Base64Util.encode(Arrays.copyOf(byteBuffer, len));
            FileUploadRequestVO requestVO = new FileUploadRequestVO();
            requestVO.setFileName(fileName);
            requestVO.setForder(forder);
            requestVO.setMd5(md5);
            requestVO.setSize(len);
            requestVO.setTotal(packet);
            requestVO.setIndex(1);
            requestVO.setStartPos(0);
            requestVO.setEndPos(len + 0 - 1);
            requestVO.setContent(content);
            Callable<String> ex = new UpLoadThread(context, requestVO, null, item, firstDatas, null, null);
            // fileName now holds the server's name, or null if chunk 1 failed or the reply carried
            // no name.
            fileName = executorService.submit(ex).get();
            // A failed chunk 1 is stored only when no pos-1 row exists yet, so repeated failures
            // of the first chunk add no duplicate rows.
            if ((firstOrlastData.size() > 0 && firstOrlastData.get(0).pos == 1) || firstDatas.size() == 0) {

            } else {
                if (!db.isOpen()) {
                } else {
                    for (PosBean bean : firstDatas) {
                        ContentValues values = new ContentValues();
                        values.put("user", WYSp.getString("cusId", ""));
                        values.put("time", item.time);
                        values.put("pos", bean.pos);
                        values.put("content", item.content);
                        values.put("fileName", bean.fileName);
                        db.insert("tuwen_consult_1", null, values);
                    }
                }
            }

            // The non-short-circuit | evaluates both sides. Either a null name or a recorded
            // failure ends the run with break_point 1 and upload_status 0, and a break_points
            // broadcast announces it.
            if (fileName == null | firstDatas.size() > 0) {
                db = WYDbHelper.getInstance(context).getReadableDatabase();
                db.execSQL("update consultation set break_point = ?," + "upload_status = ? where user = ? and time = ?",
                        new Object[]{1, 0, WYSp.getString("cusId", ""), item.time});
                Intent intent = new Intent("break_points");
                context.sendBroadcast(intent);
                firstDatas.clear();
                executorService.shutdown();
                rac.close();
                return;
            }
        }
        // When the saved failure is the last chunk, the middle chunks had already succeeded, so
        // only the last chunk is sent again.
        if (firstOrlastData.size() > 0 && firstOrlastData.get(0).pos == packet) {
        } else {
            if (data != null && data.size() > 0) {
                // On a retry the latch is rebuilt to count only the saved failed positions, since
                // only those are submitted.
                countDownLatch = new CountDownLatch(data.size());
                for (PosBean failedChunk : data) {
                    //上传失败的数据分片
                    long startPos = (failedChunk.pos - 1) * size;
                    rac.seek(startPos);
                    int len = rac.read(byteBuffer);
                    // Middle chunks always fill the buffer, because a middle chunk ends at most at
                    // (packet - 1) * size, which is below the file length. Encoding the whole
                    // buffer therefore sends exactly the bytes read.
                    String content = Base64Util.encode(byteBuffer);
                    FileUploadRequestVO requestVO = new FileUploadRequestVO();
                    // Each saved failure carries the server name it was first sent with, and that
                    // name is reused here.
                    requestVO.setFileName(failedChunk.fileName);
                    requestVO.setForder(forder);
                    requestVO.setMd5(md5);
                    requestVO.setSize(len);
                    requestVO.setTotal(packet);
                    requestVO.setIndex(failedChunk.pos);
                    requestVO.setStartPos(startPos);
                    requestVO.setEndPos(len + startPos - 1);
                    requestVO.setContent(content);
                    Callable<String> ex = new UpLoadThread(context, requestVO, countDownLatch, item, null, middleDatas,
                            null);
                    // Submitted without waiting. Each task counts the latch down once, on success
                    // or on failure, so the await below returns when all of them have finished.
                    executorService.submit(ex);
                }
            } else {
                // Loop index i maps to chunk index i + 1 at offset i * size. With 3 chunks only i
                // = 1 runs, sending index 2 from byte size onward.
                for (int i = 1; i <= packet - 2; i++) {           //执行n-2次包的上传
                    long startPos = i * size;
                    rac.seek(startPos);
                    int len = rac.read(byteBuffer);
                    String content = Base64Util.encode(byteBuffer);
                    FileUploadRequestVO requestVO = new FileUploadRequestVO();
                    requestVO.setFileName(fileName);
                    requestVO.setForder(forder);
                    requestVO.setMd5(md5);
                    requestVO.setSize(len);
                    requestVO.setTotal(packet);
                    requestVO.setIndex(i + 1);
                    requestVO.setStartPos(startPos);
                    requestVO.setEndPos(startPos + len - 1);
                    requestVO.setContent(content);
                    Callable<String> ex = new UpLoadThread(context, requestVO, countDownLatch, item, null, middleDatas,
                            null);
                    executorService.submit(ex);
                }
            }
            // Blocks until every submitted middle task has counted down, so middleDatas is
            // complete when it is read next.
            countDownLatch.await();
            if (middleDatas != null && middleDatas.size() > 0) {
                executorService.shutdown();
                db = WYDbHelper.getInstance(context).getReadableDatabase();
                if (!db.isOpen()) {
                } else {
                    // A first failing run inserts the new failures. A retry first deletes the old
                    // rows, so the table then lists only the positions still failing after this
                    // run.
                    if (data.size() == 0) {
                        insertData(item, db, middleDatas);
                    } else {
                        System.out.println("删除原来表中的数据，再添加新的数据");
                        db.execSQL("delete from tuwen_consult where user = ? and time = ?",
                                new String[]{WYSp.getString("cusId", ""), item.time + ""});
                        insertData(item, db, middleDatas);
                    }
                }
                // This is the same break marking as after a chunk-1 failure, and the run ends
                // without sending the last chunk.
                db.execSQL("update consultation set break_point = ?," + "upload_status = ? where user = ? and time = ?",
                        new Object[]{1, 0, WYSp.getString("cusId", ""), item.time});
                Intent intent = new Intent("break_points");
                context.sendBroadcast(intent);
                middleDatas.clear();
                executorService.shutdown();
                rac.close();
                return;
            }
        }
        //上传最后一个包
        long startPos = (packet - 1) * size;
        rac.seek(startPos);
        int len = rac.read(byteBuffer);
        // The last chunk is usually shorter than the buffer: only the bytes read are sent.
        String content = Base64Util.encode(Arrays.copyOf(byteBuffer, len));
        FileUploadRequestVO requestVO = new FileUploadRequestVO();
        // On a retry, chunk 1 was not resent this run, so the server name saved with a failed
        // middle or last chunk is used.
        if (data != null && data.size() > 0) {
            requestVO.setFileName(data.get(0).fileName);
        } else if (firstOrlastData.size() > 0 && firstOrlastData.get(0).pos == packet) {
            requestVO.setFileName(firstOrlastData.get(0).fileName);
        } else {
            requestVO.setFileName(fileName);
        }
        requestVO.setForder(forder);
        requestVO.setMd5(md5);
        requestVO.setSize(len);
        requestVO.setTotal(packet);
        requestVO.setIndex(packet);
        requestVO.setStartPos(startPos);
        requestVO.setEndPos(startPos + len - 1);
        requestVO.setContent(content);
        // Only the last list is passed in, so a failure of this chunk is recorded there.
        Callable<String> ex = new UpLoadThread(context, requestVO, null, item, null, null, lastDatas);
        // A file of one chunk was wholly sent as chunk 1.
        if (packet > 1) {
            executorService.submit(ex).get();
        }

        // A last-chunk failure upserts the single tuwen_consult_1 row for this message. The row is
        // inserted when none exists and otherwise overwritten, which also replaces a saved chunk-1
        // row.
        if (lastDatas != null && lastDatas.size() > 0) {
            db = WYDbHelper.getInstance(context).getReadableDatabase();
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("select * from tuwen_consult_1 where user = ? and time = ?",
                        new String[]{WYSp.getString("cusId", ""), item.time + ""});
                if (cursor.getCount() == 0) {
                    db.execSQL("insert into tuwen_consult_1(user,time,pos,content,fileName) values(?,?,?,?,?)",
                            new Object[]{WYSp.getString("cusId", ""), item.time, lastDatas.get(0).pos,
                                    item.content, lastDatas.get(0).fileName});
                    System.out.println("insert++");
                } else {
                    db.execSQL("update tuwen_consult_1 set pos = ?,fileName = ?, content = ? where user = ? and time" +
                                    " = ?",
                            new Object[]{lastDatas.get(0).pos, lastDatas.get(0).fileName, item.content,
                                    WYSp.getString("cusId", ""), item.time});
                    System.out.println("update++");
                }
                cursor.close();
            }
            db.execSQL("update consultation set break_point = ?," + "upload_status = ? where user = ? and time = ?",
                    new Object[]{1, 0, WYSp.getString("cusId", ""), item.time});
            Intent intent = new Intent("break_points");
            context.sendBroadcast(intent);
            System.out.println("第" + requestVO.getIndex() + "个包上传失败");
            lastDatas.clear();
            executorService.shutdown();
            rac.close();
        } else {
            // On success, break_point is set to 2 while upload_status is left as it is, and both
            // failure tables are cleared for this message so a later call starts fresh.
            db = WYDbHelper.getInstance(context).getReadableDatabase();
            db.execSQL("update consultation set break_point = ? where user = ? and time = ?",
                    new Object[]{2, WYSp.getString("cusId", ""), item.time});

            db = WYDbHelper.getInstance(context).getReadableDatabase();
            if (db.isOpen()) {
                db.execSQL("delete from tuwen_consult where user = ? and time = ?",
                        new String[]{WYSp.getString("cusId", ""), item.time + ""});
                db.execSQL("delete from tuwen_consult_1 where user = ? and time = ?",
                        new String[]{WYSp.getString("cusId", ""), item.time + ""});
            }
            executorService.shutdown();
            rac.close();
        }
    }

    /**
     * Callable that posts one chunk and returns the server file name only for a successful chunk
     * 1, and null otherwise. The caller passes only the one list that matches the chunk's role;
     * the null checks drop a record meant for any other list.
     */
    private static class UpLoadThread implements Callable<String> {
        private FileUploadRequestVO requestVO;
        private CountDownLatch countDownLatch;
        private Context context;
        private ChatAdapter.ChatItem item;
        private List<PosBean> firstDatas;
        private List<PosBean> middleDatas;
        private List<PosBean> lastDatas;
        /**
         * Set only when a failure is recorded, and it is the record added to the list.
         */
        private PosBean bean;

        public UpLoadThread(Context context, FileUploadRequestVO requestVO, CountDownLatch countDownLatch,
                            ChatAdapter.ChatItem item, List<PosBean> firstData, List<PosBean> middleDatas,
                            List<PosBean> lastDatas) {
            this.context = context;
            this.requestVO = requestVO;
            this.countDownLatch = countDownLatch;
            this.item = item;
            this.firstDatas = firstData;
            this.middleDatas = middleDatas;
            this.lastDatas = lastDatas;
        }

        @Override
        public String call() {
            // 上传
            String fn = null;
            // Body fields mirror the request object. A JSONException only prints, so every field
            // after the failing put is left out.
            JSONObject jo = new JSONObject();
            try {
                jo.put("fileName", requestVO.getFileName());
                jo.put("forder", requestVO.getForder());
                jo.put("md5", requestVO.getMd5());
                jo.put("size", requestVO.getSize());
                jo.put("total", requestVO.getTotal());
                jo.put("index", requestVO.getIndex());
                jo.put("startPos", requestVO.getStartPos());
                jo.put("endPos", requestVO.getEndPos());
                jo.put("content", requestVO.getContent());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String json = null;
            ImageEntity imageEntity = null;
            try {
                json = HttpClientUtil.sendJsonPostWithToken(Common.HOST + "/api/file/upload", WYSp
                        .getString("sp.token", ""), jo.toString());
                imageEntity = new Gson().fromJson(json, ImageEntity.class);
            } catch (Exception e) {
                // A transport error or a reply that is no JSON is sorted by index. A chunk-1
                // failure is saved with a null name because the server never assigned one. A
                // middle chunk counts down here because this path returns early.
                if (requestVO.getIndex() == 1) {
                    bean = new PosBean();
                    bean.pos = 1;
                    bean.fileName = null;
                    if (firstDatas != null) {
                        firstDatas.add(bean);
                    }
                } else if (requestVO.getIndex() == requestVO.getTotal()) {
                    bean = new PosBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = requestVO.getFileName();
                    if (lastDatas != null) {
                        lastDatas.add(bean);
                    }
                } else {
                    bean = new PosBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = requestVO.getFileName();
                    if (middleDatas != null) {
                        middleDatas.add(bean);
                    }
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                }
                return fn;
            }
            // A null, empty, data-less or unsuccessful reply is recorded the same way as a
            // transport error. The countdown then happens at the end of call.
            if (imageEntity == null || imageEntity.data == null) {
                doWithException();
            } else {
                // Only chunk 1's reply supplies the returned name; later chunks reuse the name
                // sent with them.
                if (imageEntity.success) {
                    if (requestVO.getIndex() == 1) {
                        fn = imageEntity.data.fileName;
                    }
                }
                if (!imageEntity.success) {
                    doWithException();
                }

                // Any successful reply that carries a fileUrl rewrites item.content. Type 2 gets
                // the full and small URLs joined by a semicolon, type 3 gets the full URL, and the
                // item's fields are then broadcast as solrelin.send.msg.
                if (imageEntity.success && imageEntity.data.fileUrl != null && item != null) {
                    if (item.type == 2) {
                        item.content = imageEntity.data.fileUrl + ";" + imageEntity.data.fileSmallUrl;
                    } else if (item.type == 3) {
                        item.content = imageEntity.data.fileUrl;
                    }
                    Intent it = new Intent("solrelin.send.msg");
                    it.putExtra("title", item.content);
                    it.putExtra("type", item.type);
                    it.putExtra("time", item.time);
                    it.putExtra("recordTime", item.recordTime);
                    context.sendBroadcast(it);
                }
            }
            System.out.println("第" + requestVO.getIndex() + "个包已完成:" + requestVO.getSize() + "字节");
            // Reached on every path except the exception path, which already counted down, so each
            // middle task counts down exactly once.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            return fn;
        }

        /**
         * Sorts a failure the same way as the exception handler in call but skips the countdown,
         * which call performs after this returns.
         */
        private void doWithException() {
            if (requestVO.getIndex() == 1) {
                bean = new PosBean();
                bean.pos = 1;
                bean.fileName = null;
                if (firstDatas != null) {
                    firstDatas.add(bean);
                }
            } else if (requestVO.getIndex() == requestVO.getTotal()) {
                bean = new PosBean();
                bean.pos = requestVO.getIndex();
                bean.fileName = requestVO.getFileName();
                if (lastDatas != null) {
                    lastDatas.add(bean);
                }
            } else {
                bean = new PosBean();
                bean.pos = requestVO.getIndex();
                bean.fileName = requestVO.getFileName();
                if (middleDatas != null) {
                    middleDatas.add(bean);
                }
            }
        }
    }

    /**
     * Writes one tuwen_consult row per failed middle chunk, each holding the item's current
     * content and the server name the chunk was sent with.
     */
    private static void insertData(ChatAdapter.ChatItem item, SQLiteDatabase db, List<PosBean> datas) {
        Iterator iterator = datas.iterator();
        while (iterator.hasNext()) {
            PosBean bean = (PosBean) iterator.next();
            ContentValues values = new ContentValues();
            values.put("user", WYSp.getString("cusId", ""));
            values.put("time", item.time);
            values.put("pos", bean.pos);
            values.put("content", item.content);
            values.put("fileName", bean.fileName);
            db.insert("tuwen_consult", null, values);
        }
    }
}
