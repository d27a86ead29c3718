package com.bridarix.util;

/**
 * The app's background task: doInBackground off the main thread, then onPostExecute on it.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
