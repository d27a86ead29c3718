/*
 * Callback that reports progress as a total and a current count, plus a done flag.
 */
package com.solrelin.health.listener;

public interface ProgressListener{
    
    void onProgress(long total,long current,boolean isDone);
    
}
