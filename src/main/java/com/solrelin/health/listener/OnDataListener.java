/*
 * Callback contract with three steps: fetch data into a Result, process data, and handle an error;
 * any step may throw.
 */
package com.solrelin.health.listener;

import com.solrelin.health.model.Result;

public interface OnDataListener{
    
    Result doFetchData(Object object) throws Exception;
    
    void doProcessData(Object object) throws Exception;
    
    void doErrorData(Object object) throws Exception;
}
