/*
 * Uploads one file to the server's /api/file/upload endpoint in Base64 chunks and keeps resume
 * state in the local taixin row keyed by the current user and the start time. uploadTest reads the
 * saved progress and accepted chunk indices, sends chunk 1 and waits for the server's file name,
 * then sends the missing middle chunks in parallel on a thread pool, waits for them on a latch,
 * and finally sends the last chunk. Each UploadThread posts one chunk, records a failure in the
 * list it was handed, and on success bumps the shared progress and rewrites the row. A stage with
 * any failure ends the run through update, which marks the row and broadcasts upload_failed.
 */
package com.solrelin.health.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.bridarix.PWYApp;
import com.bridarix.common.Common;
import com.bridarix.util.Base64Util;
import com.bridarix.util.MD5Util;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.DataBean;
import com.solrelin.health.model.FileBean;
import com.solrelin.health.model.FileInfo;
import com.solrelin.health.model.ImageEntity;
import com.solrelin.health.net.HttpClientUtil;
import com.solrelin.health.util.JsonUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:taixin upload
 */

public class TaixinFileUpload {

    /**
     * Sizes the pool in uploadTest at one thread more than the processor count.
     */
    private static int kernelNumber = Runtime.getRuntime().availableProcessors();

    /**
     * Runs uploadTest on a new background thread and returns at once; an exception it throws is
     * only printed, so callers learn the outcome through the database row and the broadcasts.
     */
    public static void uploadTests(final Context context, final File file, final String forder, final long startTime, final String id, final boolean tj, final SQLiteDatabase db, final FileInfo fileInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    uploadTest(context, file, forder, startTime, id, tj, db, fileInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Performs the whole upload on the calling thread and blocks until chunk 1, the middle chunks
     * and the last chunk have been answered, or returns early after the first stage that had a
     * failure. fileInfo is shared with every task: its list holds the chunk indices already
     * accepted and its progress the count of them.
     */
    public static void uploadTest
            (Context context, File file, String forder, long startTime, String id, boolean tj, SQLiteDatabase db, FileInfo fileInfo) throws
            Exception {
        FileBean fb = new FileBean();
        Cursor cursor;
        String fileName = file.getName();
        // A missing or closed handle is replaced by the helper's database, here and at each later
        // write.
        if (db == null || !db.isOpen()) {
            db = WYDbHelper.getInstance(context).getReadableDatabase();
        }

        if (db.isOpen()) {
            // Restores resume state from the saved row: progress, the server-side file name and
            // pointDatas, a JSON list of accepted chunk indices. With several matching rows the
            // last one read wins.
            cursor = db.rawQuery("select * from taixin where user = ? and start_time = ?", new String[]{WYSp.getString("cusId", ""), "" + startTime});
            while (cursor != null && cursor.moveToNext()) {
                fileInfo.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                String pointDatas = cursor.getString(cursor.getColumnIndex("pointDatas"));
                String fName = cursor.getString(cursor.getColumnIndex("fileName"));
                if (fName != null && fName.length() > 0) {
                    fileName = fName;
                }
                if (pointDatas != null && pointDatas.length() > 0) {
                    fileInfo.list = JsonUtil.json2List(pointDatas, Integer.class);
                }
            }
            cursor.close();
        }

        RandomAccessFile rac = new RandomAccessFile(file, "r");
        // The digest of the whole file goes with every chunk.
        String md5 = MD5Util.getMD5(file);
        int size = 2 * 1024;
        long totalLength = rac.length();
        // The first matching bracket picks the chunk size from the file length. Example: an
        // 81920-byte file is over 50 KB and at most 100 KB, so size is 51200 and count is 2, one
        // full chunk and a 30720-byte remainder.
        if (totalLength <= 100 * 1024 && totalLength > 50 * 1024) {
            size = 50 * 1024;
        } else if (totalLength > 100 * 1024 && totalLength <= 300 * 10240) {
            size = 100 * 1024;
        } else if (totalLength <= 50 * 1024 && totalLength > 20 * 1024) {
            size = 20 * 1024;
        } else if (totalLength > 300 * 1024) {
            size = 200 * 1024;
        } else if (totalLength <= 10 * 1024) {
            size = 1024;
        } else if (totalLength > 10 * 1024 && totalLength <= 20 * 1024) {
            size = 5 * 1024;
        }
        int count;
        // count rounds up, so a trailing partial chunk is counted; a 3072-byte file gets size 1024
        // and exactly 3 chunks.
        if (totalLength % size == 0)
            count = (int) (totalLength / size);
        else count = (int) (totalLength / size + 1);

        int number = count - 2; //减去第一片和最后一片
        // One buffer serves every chunk read in turn; each read is encoded into a string before
        // its task is submitted, so reusing the buffer does not change what a task sends.
        byte[] byteBuffer = new byte[size];

        ExecutorService executorService = Executors.newFixedThreadPool(kernelNumber + 1);
        CountDownLatch countDownLatch = new CountDownLatch(Math.max(number, 0));

        FileUploadRequestVO requestVO;
        String encoderStr;
        // Middle tasks add failures concurrently, hence the synchronized list; the first and last
        // lists each go to a single task whose result the caller waits for with get.
        List<DataBean> datas = Collections.synchronizedList(new ArrayList<>());
        List<DataBean> firstDatas = new ArrayList<>();
        List<DataBean> lastDatas = new ArrayList<>();

        //断点续传，第一片没有传时，先传第一片
        if (fileInfo.list.size() > 0 && fileInfo.list.get(0) == 1) {
            //pass
        } else {
            // Chunk 1 is sent unless the saved list starts with index 1. Its actual read length is
            // used, so for a file shorter than size the chunk covers only the file's bytes.
            rac.seek(0);
            int readLen = rac.read(byteBuffer);
            requestVO = new FileUploadRequestVO();
            requestVO.setFileName(fileName);
            requestVO.setForder(forder);
            requestVO.setMd5(md5);
            requestVO.setSize(readLen);
            requestVO.setTotal(count);
            requestVO.setStartPos(0);
            requestVO.setIndex(1);
            // With the 81920-byte example, chunk 1 has startPos 0, size 51200 and endPos 51199.
            requestVO.setEndPos(readLen - 1);

            encoderStr = Base64Util.encode(Arrays.copyOf(byteBuffer, readLen));
            requestVO.setContent(encoderStr);
            // get blocks until the server answers; the returned bean carries the file name the
            // server assigned on chunk 1, which every later chunk is sent under.
            fb = executorService.submit(new UploadThread(requestVO, null, context, null, firstDatas, null, id, tj, count, fileInfo, db, startTime, fb, fileName)).get();
            fileName = fb.getFileName();
            fileInfo.progress = fb.getProgress();

            // A non-empty firstDatas means chunk 1 failed, so the row is marked failed.
            if (firstDatas != null && firstDatas.size() > 0) {
                if (rac != null) {
                    rac.close();
                }
                update(context, startTime, id, db, fileInfo);
            }

            // The run ends here when chunk 1 failed or no file name came back.
            if (fileName == null | firstDatas.size() > 0) {
                firstDatas.clear();
                executorService.shutdown();
                rac.close();
                return;
            }
        }


        // Middle chunks are indices 2 through count-1; for a count of 2 or less the list stays
        // empty, the latch below starts at zero and the wait returns at once.
        List<Integer> middleData = new ArrayList<>(Math.max(count - 2, 0));
        for (int i = 2; i <= count - 1; i++) {
            middleData.add(i);
        }

        // Drops indices already listed as accepted, so a resumed run sends only the missing middle
        // chunks.
        for (int x = 0; x < fileInfo.list.size(); x++) {

            for (int y = 0; y < middleData.size(); y++) {
                if (middleData.get(y).equals(fileInfo.list.get(x))) {
                    middleData.remove(y);
                }
            }
        }


        //上传中间片
        countDownLatch = new CountDownLatch(middleData.size());
        for (int i = 0; i < middleData.size(); i++) {
            // Chunk indices are 1-based, so chunk 3 with size 1024 starts at byte 2048.
            long start = (middleData.get(i) - 1) * size;
            rac.seek(start);  //跳转到该片的起始位置
            int readLen = rac.read(byteBuffer);

            //处理码流
            encoderStr = Base64Util.encode(byteBuffer);

            FileUploadRequestVO mid = new FileUploadRequestVO();
            mid.setFileName(fileName);
            mid.setForder(forder);
            mid.setMd5(md5);
            mid.setSize(readLen);
            mid.setTotal(count);
            mid.setIndex(middleData.get(i)); //表示第几个段
            mid.setStartPos(start);
            // endPos is inclusive: 1024 bytes from 2048 end at 3071.
            mid.setEndPos(readLen + start - 1);
            mid.setContent(encoderStr);
            // Not waited on here; completion is tracked only through the latch, which each task
            // counts down when it finishes.
            executorService.submit(new UploadThread(mid, countDownLatch, context, datas, null, null, id, tj, count, fileInfo, db, startTime, fb, fileName));
        }

        //阻塞，等待中间所有片上传完之后再上传最后一片
        countDownLatch.await();
        // Once all middle tasks have finished, any entry in datas means a middle chunk failed; the
        // row is marked failed and the last chunk is not sent.
        if (datas != null && datas.size() > 0) {
            if (rac != null) {
                rac.close();
            }
            update(context, startTime, id, db, fileInfo);
        }

        if (datas != null && datas.size() > 0) {
            datas.clear();
            executorService.shutdown();
            return;
        }

        //上传最后一片
        int start = size * (count - 1);
        // For the 81920-byte example the last chunk starts at 51200, reads 30720 bytes and ends at
        // 81919.
        rac.seek(start);
        int readLen = rac.read(byteBuffer);
        requestVO = new FileUploadRequestVO();
        requestVO.setFileName(fileName);
        requestVO.setForder(forder);
        requestVO.setMd5(md5);
        requestVO.setSize(readLen);
        //表示第几个段，index 记录序列
        requestVO.setIndex(count);
        requestVO.setTotal(count);
        requestVO.setStartPos(start);
        requestVO.setEndPos(requestVO.getStartPos() + readLen - 1);
        // Only the bytes read are sent, not what an earlier chunk left in the buffer.
        encoderStr = Base64Util.encode(Arrays.copyOf(byteBuffer, readLen));
        requestVO.setContent(encoderStr);
        // Blocks until the last chunk is answered, so the outcome is known before the row is
        // updated. A file of one chunk was wholly sent as chunk 1.
        if (count > 1) {
            executorService.submit(new UploadThread(requestVO, null, context, null, null, lastDatas, id, tj, count, fileInfo, db, startTime, fb, fileName)).get();
        }

        // A failure of the last chunk marks the row failed like the earlier stages.
        if (lastDatas != null && lastDatas.size() > 0) {
            if (rac != null) {
                rac.close();
            }
            update(context, startTime, id, db, fileInfo);

            lastDatas.clear();
            executorService.shutdown();
            return;
        } else {
            // Reached after the last chunk succeeded, or when count is 1. With an id, the row is
            // tagged with it, its reportStatus and voice_status are set, and a history refresh is
            // broadcast.
            if (id != null) {
                if (db == null || !db.isOpen()) {
                    db = WYDbHelper.getInstance(context).getReadableDatabase();
                }
                if (db.isOpen()) {
                    db.execSQL("update taixin set id = ?,reportStatus = ?,voice_status=? where user = ? and start_time = ?", new Object[]{id, 1, 2, WYSp.getString("cusId", ""), startTime});
                }
                context.sendBroadcast(new Intent("solrelin.data.update.his"));
            }

            if (rac != null) {
                rac.close();
            }
            executorService.shutdown();
        }

    }

    /**
     * Records a failed run: sets upload_status 2 and the id on the current user's row for
     * startTime, resets this start time's entry in the app's map to 0, and broadcasts
     * upload_failed with fileInfo.id. The broadcast is sent even when the database could not be
     * opened.
     */
    private static void update(Context context, long startTime, String id, SQLiteDatabase db, FileInfo fileInfo) {
        if (db == null || !db.isOpen()) {
            db = WYDbHelper.getInstance(context).getReadableDatabase();
        }
        if (db.isOpen()) {
            db.execSQL("update taixin set upload_status = ?,id = ? where user = ? and start_time = ?", new Object[]{2, id, WYSp.getString("cusId", ""), startTime});
            PWYApp.getInstance().putTjxMap(startTime, 0);
        }
        Intent intent = new Intent("upload_failed");
        intent.putExtra("id", fileInfo.id);
        context.sendBroadcast(intent);
    }

    /**
     * Sends one chunk and reports its outcome. The three lists play one role for different stages:
     * uploadTest hands chunk 1 firstDatas, middle chunks datas and the last chunk lastDatas,
     * leaving the others null, and a failure is added to the list matching the chunk's index.
     */
    private static class UploadThread implements Callable<FileBean> {
        private FileUploadRequestVO requestVO;
        private CountDownLatch countDownLatch;
        private Context context;
        private List<DataBean> datas;
        private List<DataBean> firstDatas;
        private List<DataBean> lastDatas;
        private DataBean bean;
        private String id;
        private boolean tj;
        private int count;
        private FileInfo fileInfo;
        private SQLiteDatabase db;
        private long startTime;
        /**
         * One bean shared by all tasks of a run; its progress and file name are what uploadTest
         * reads after chunk 1.
         */
        private FileBean fb;
        private String fName;
        /**
         * The token is read once, when the task is built, and sent with its request.
         */
        private String token = WYSp.getString("sp.token", "");

        public UploadThread(FileUploadRequestVO requestVO, CountDownLatch countDownLatch, Context context, List<DataBean> datas, List<DataBean> firstDatas, List<DataBean> lastDatas, String id, boolean tj, int count, FileInfo fileInfo, SQLiteDatabase db, long startTime, FileBean fb, String fileName) {
            this.requestVO = requestVO;
            this.countDownLatch = countDownLatch;
            this.context = context;
            this.datas = datas;
            this.firstDatas = firstDatas;   //第一片数据集合
            this.lastDatas = lastDatas;     //最后一片数据集合
            this.id = id;
            this.tj = tj;
            this.count = count;
            this.fileInfo = fileInfo;
            this.db = db;
            this.startTime = startTime;
            this.fb = fb;
            this.fName = fileName;
        }

        @Override
        public FileBean call() {
            String fileUrl;
            String result = null;
            String fileName = requestVO.getFileName();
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
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ImageEntity imageEntity = null;
            try {
                String url = Common.HOST + "/api/file/upload";

                result = HttpClientUtil.sendJsonPostWithToken(url, token, jo.toString());
                imageEntity = new Gson().fromJson(result, ImageEntity.class);
            } catch (Exception e) {
                // A transport error or a reply that is no JSON is a failed chunk. Chunk 1 is
                // recorded with a null file name, so the caller sees no name to continue with.
                if (requestVO.getIndex() == 1) {
                    bean = new DataBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = null;
                    if (firstDatas != null) {
                        firstDatas.add(bean);
                    }
                } else if (requestVO.getIndex() == requestVO.getTotal()) {
                    bean = new DataBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = requestVO.getFileName();
                    if (lastDatas != null) {
                        lastDatas.add(bean);
                    }
                } else {
                    bean = new DataBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = requestVO.getFileName();
                    if (datas != null) {
                        datas.add(bean);
                    }
                }
                fb.setProgress(fileInfo.progress);
                fb.setFileName(fileName);
                fName = fileName;
                if (countDownLatch != null) {
                    countDownLatch.countDown();
                }
                return fb;
            }
            // A null, empty or data-less response is handled as a failed chunk.
            if (imageEntity == null || imageEntity.data == null) {
                doWithException();
                fb.setProgress(fileInfo.progress);
                fb.setFileName(fileName);
                fName = fileName;
            } else {
                if (imageEntity.success) {
                    if (requestVO.getIndex() == 1) {
                        // Only chunk 1's reply renames the file; the returned name becomes the one
                        // later chunks use.
                        fileName = imageEntity.data.fileName;
                    }
                }

                // A reply with success false counts as a failure even though it carried data.
                if (!imageEntity.success) {
                    doWithException();
                    fb.setProgress(fileInfo.progress);
                    fb.setFileName(fileName);
                    fName = fileName;
                    if (countDownLatch != null) {
                        countDownLatch.countDown();
                    }
                    return fb;
                } else {
                    // Progress counts successful chunks. Each success appends its index to
                    // fileInfo.list and stores the whole list as JSON in pointDatas, so a later
                    // run can resume from it.
                    // One chunk at a time, so no success is lost from the count or the list.
                    synchronized (fileInfo) {
                        // The row update and the action_update broadcast also happen inside the
                        // lock, so rows and broadcasts follow the same order as the progress
                        // values. Example: with progress 4 saved, the fifth accepted chunk writes
                        // 5 with upload_status 1 and the full list.
                        int progress = fileInfo.progress;
                        progress += 1;
                        fb.setProgress(progress);
                        fb.setFileName(fileName);
                        fileInfo.progress = progress;
                        fName = fileName;
                        List<Integer> list = fileInfo.list;
                        list.add(requestVO.getIndex());
                        String pointDatas = null;
                        try {
                            pointDatas = JsonUtil.bean2Json(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (db == null || !db.isOpen()) {
                            db = WYDbHelper.getInstance(context).getReadableDatabase();
                        }
                        if (db.isOpen()) {
                            db.execSQL("update taixin set progress = ?,count = ?,pointDatas = ?, upload_status = ?,fileName = ?,voice_status = ? where user = ? and start_time = ?", new Object[]{progress, count, pointDatas, 1, fileName, 1, WYSp.getString("cusId", ""), startTime});
                        }
                        Intent in = new Intent("action_update");
                        in.putExtra("progress", progress);
                        in.putExtra("id", fileInfo.id);
                        in.putExtra("startTime", startTime);
                        in.putExtra("count", count);
                        context.sendBroadcast(in);
                    }
                    // A file URL in the reply is broadcast as txy_save together with id and tj.
                    if (imageEntity.success) {
                        if (imageEntity.data.fileUrl != null) {
                            fileUrl = imageEntity.data.fileUrl;
                            Intent txyIntent = new Intent("txy_save");
                            txyIntent.putExtra("tj", tj);
                            txyIntent.putExtra("id", id);
                            txyIntent.putExtra("txy", fileUrl);
                            context.sendBroadcast(txyIntent);
                        }
                    }
                }
            }
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
            return fb;
        }

        /**
         * Same routing as the exception branch in call: chunk 1 is recorded with no file name, the
         * last chunk goes into lastDatas and any other into datas.
         */
        private void doWithException() {
            if (requestVO.getIndex() == 1) {
                bean = new DataBean();
                bean.pos = requestVO.getIndex();
                bean.fileName = null;
                if (firstDatas != null) {
                    firstDatas.add(bean);
                }
            } else if (requestVO.getIndex() == requestVO.getTotal()) {
                bean = new DataBean();
                bean.pos = requestVO.getIndex();
                bean.fileName = requestVO.getFileName();
                if (lastDatas != null) {
                    lastDatas.add(bean);
                }
            } else {
                if (datas != null) {
                    bean = new DataBean();
                    bean.pos = requestVO.getIndex();
                    bean.fileName = requestVO.getFileName();
                    datas.add(bean);
                }
            }

        }
    }
}
