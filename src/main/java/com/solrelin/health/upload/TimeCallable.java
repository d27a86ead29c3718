/*
 * Fetches the current time from the Date header of webUrl, with 3-second connect and read
 * timeouts, and returns it as epoch milliseconds. The value is formatted in the Asia/Shanghai zone
 * and parsed back, which drops the seconds when isMinute is set. If the request or parsing fails,
 * the time passed in is returned.
 */
package com.solrelin.health.upload;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Description:获取网络时间的封装
 *
 *
 */

public class TimeCallable implements Callable<Long> {

    private String webUrl;
    /**
     * Fallback result, replaced by the server time only after a successful parse.
     */
    private long time;
    private boolean isMinute;

    public TimeCallable(String webUrl, long time, boolean isMinute) {
        this.webUrl = webUrl;
        this.time = time;
        this.isMinute = isMinute;
    }

    @Override
    public Long call() throws Exception {
        HttpURLConnection uc = null;
        try {
            URL url = new URL(webUrl);//取得资源对象
            uc = (HttpURLConnection) url.openConnection();//生成连接对象
            uc.setConnectTimeout(3000);
            uc.setReadTimeout(3000);
            uc.connect();
            // Reads the server's Date header, which is 0 when the header is absent; the fallback
            // then stays.
            long serverTime = uc.getDate();
            if (serverTime == 0) {
                return time;
            }
            Date date = new Date(serverTime);
            String datePattern = "yyyy-MM-dd HH:mm:ss";
            if (isMinute) {
                datePattern = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            //按 Asia/Shanghai 时区格式化
            format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

            String formatTime = format.format(date);
            // Example: with isMinute, a header time of 12:34:56 comes back as 12:34:00 in that
            // zone.
            Date dt = format.parse(formatTime);
            time = dt.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (uc != null) {
                uc.disconnect();
            }
        }return time;
    }
}
