/*
 * Gathers log, dump or crash files from a public external folder, zips them in the background and
 * uploads the archive to a server URL. The constructor picks the file set by UploadType and stores
 * it in mUpfiles. One of the start or check methods then deletes any stale archive and runs a
 * ZipTask over those files, and each ZipTask callback calls startSendCommands. That method appends
 * the URL-encoded comments, signs the URL with at most the first 100 bytes of the archive and runs
 * an UploadTask. The UploadTask callback reports to the caller's UploadResultCallback, moves the
 * newest crash file to a backup, deletes the archive and clears the static console flag.
 */
package android.utils;

import android.content.Context;
import android.log.LogSettings;
import android.mobileapp.utils.R;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.http.HttpConnector;

@NBSInstrumented
public class UploadLogUtil {
	/**
	 * Shared by every instance and by the static deleteCrashFiles; all collected files, the
	 * archive and the crash backup live in this folder.
	 */
	public static final File ROOT_LOG_FOLDER = Environment
			.getExternalStoragePublicDirectory(LogSettings.getFolderName());

	private static String ZIP_FILE = LogSettings.getZipName();

    private static String CRASH_FLAG = "crash_";
	/**
	 * Target that the newest crash file is renamed to after an upload finishes, so the same crash
	 * is not matched by CRASH_FLAG again.
	 */
	private static final String CRASH_BACKUP = ROOT_LOG_FOLDER + "/crashbackup.log";
	/**
	 * Static flag read and set by callers; the upload callback resets it to false once an upload
	 * completes.
	 */
	private static boolean UploadFromNconsole = false;

	/**
	 * Cap on how many leading bytes of the archive are passed to HttpConnector.signUri.
	 */
	private static final int CONTENT_BUFFER_LEN = 100;

	private File zipFile;

	/**
	 * 上传时最多包含的日志数
	 */
	private static final int UPLOAD_LAST_LOGS = 4;
	/**
	 * 上传崩溃信息包含的日志数
	 */
    private static final int CRASH_UPLOAD_LOGS = 2;
	/**
	 * 日志文件前缀
	 */
	private String LOG_FILE = LogSettings.getFileName();
	private String DUMP_FILE_PREFIX = "media";

	public enum UploadType
	{
        UploadTypeLog,
        UploadTypeDump,
        UploadTypeCrashWithLog
	}
	
	public interface UploadResultCallback
	{
		void onResult(String result);
	}

	public static boolean isUploadfromNconsole() {
		return UploadFromNconsole;
	}

	public static void SetUploadfromNconsole(boolean _UploadFromNconsole) {
		UploadFromNconsole = _UploadFromNconsole;
	}

	private String mServerUrl;

	/**
	 * Collection happens here, so mUpfiles is fixed before any start method runs; calling a start
	 * method twice zips the same list again.
	 */
	public UploadLogUtil(Context context, UploadResultCallback callback, String url, UploadType type) {
		mContext = context;
        this.callback = callback;
		mServerUrl = url;

		if(type == UploadType.UploadTypeLog) {
			collectLog();
		} else if(type == UploadType.UploadTypeDump) {
			collectDump();
        } else {
            collectCrashWithLog();
        }
	}
	
	//上传最多 UPLOAD_LAST_LOGS 个日志文件
	public void startZipLast2Logs(final String comments, final Boolean enableAutoUpdate) {

		// A leftover archive from an earlier run is removed so that startSendCommands never
		// uploads a stale zip.
		zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
		if (zipFile.exists()) {
			zipFile.delete();
		}

		// The callback runs whether or not zipping succeeded; on failure it shows the error text,
		// and startSendCommands still returns early if no archive file exists.
		zipTask = new ZipTask(mContext, new TaskCallBack() {
			@Override
			public void onFinished(String result) {
				if (mContext != null && result != null) {
					if (result.equalsIgnoreCase("succeed")) {
						Toast toast = Toast.makeText(
								mContext
										,
								mContext.getResources().getString(
										R.string.zip_success), 3000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(mContext, "Zip " + result,
								3000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				// Uploads always include the archive; enableAutoUpdate is passed as inWifi, so
				// false skips the upload entirely.
				startSendCommands(comments, true, enableAutoUpdate);
			}
		}, zipFile);

		if(mUpfiles.size() == 0) {
			if (mContext != null) {
				Toast.makeText(mContext, "Logs not found!", Toast.LENGTH_SHORT).show();
			}
		} else {
			List<File> tempUpfiles = new ArrayList<File>();
			// Takes the first four collected files in collectLog order, for example the base log
			// and .1 to .3 when all exist.
			for(int i = 0; i < UPLOAD_LAST_LOGS && i < mUpfiles.size(); ++i) {
				tempUpfiles.add(mUpfiles.get(i));
			}
			zipTask.execute(tempUpfiles.toArray(new File[] {}));
		}
	}

	public void checkCrashAndUploadLogs()
	{
		checkCrashAndUploadLogs("Oh,Crash!");
	}

    public void checkCrashAndUploadLogs(final String comments)
    {
        zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // Silent variant for crash reporting: no toasts, and the upload always runs with inWifi
        // true.
        zipTask = new ZipTask(mContext, new TaskCallBack() {
            @Override
            public void onFinished(String result) {
                startSendCommands(comments, true, true);
            }
        }, zipFile);
        // With no collected files nothing is zipped and startSendCommands is never reached.
        if( mUpfiles.size() > 0 ) {
            zipTask.execute(mUpfiles.toArray(new File[] {}));
        }
    }

	//上传所有收集到的日志文件
	public void startZipUploadLogs(final String comments) {
		zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
		if (zipFile.exists()) {
			zipFile.delete();
		}

		zipTask = new ZipTask(mContext, new TaskCallBack() {
			@Override
			public void onFinished(String result) {
				if (mContext != null && result != null) {
					if (result.equalsIgnoreCase("succeed")) {
						Toast toast = Toast.makeText(
								mContext
								,
								mContext.getResources().getString(
										R.string.zip_success), 3000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(mContext, "Zip " + result,
								3000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				startSendCommands(comments, true, true);
			}
		}, zipFile);

		if(mUpfiles.size() == 0) {

			if (mContext != null) {
				Toast.makeText(mContext, "Logs not found!", Toast.LENGTH_SHORT).show();
			}
		} else {
			zipTask.execute(mUpfiles.toArray(new File[] {}));
		}

	}

	/**
	 * Either task may still be null if no start method or upload has run yet.
	 */
	public void cancel() {
		if (zipTask != null) {
			zipTask.cancel(true);
		}
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
	}


	public void startSendCommands(final String comments, final Boolean withLog,
			final Boolean inWifi) {
		// mServerUrl must already hold a query string, because comments are appended with "&"; if
		// encoding fails the comments are just left out.
		String urlWithData = mServerUrl;
		try {
			urlWithData += "&comments=" + URLEncoder.encode(comments, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
		}

		byte[] buffer = null;
		if (withLog) {
			// Returning here when the archive is missing means no upload and no callback to the
			// caller.
			zipFile = new File(ROOT_LOG_FOLDER, ZIP_FILE);
			if (!zipFile.exists()) {
				return;
			}
			FileInputStream fin;
			try {
				fin = new FileInputStream(zipFile);
				// The buffer size is min(available, 100): a 40-byte zip gives a 40-byte buffer, a
				// 5000-byte zip gives 100. If reading fails the buffer stays allocated but may be
				// zero-filled.
				buffer = new byte[fin.available() < CONTENT_BUFFER_LEN ? fin
						.available() : CONTENT_BUFFER_LEN];
				fin.read(buffer);
				fin.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// WIFI
		if (inWifi) {
			// buffer is null when withLog is false, so the signature is then computed without
			// archive bytes.
			String serverUri = HttpConnector.signUri(urlWithData, buffer);

			uploadTask = new UploadTask(mContext, serverUri, true,
                    new TaskCallBack() {
				@Override
				public void onFinished(String result) {
					if(callback != null) callback.onResult(result);

					// Any older backup is deleted first so the rename of the newest crash file can
					// take its name.
					File backupFile = new File(CRASH_BACKUP);
					if(backupFile.exists()) { backupFile.delete(); }
					if(CrashFile != null && CrashFile.exists())    { CrashFile.renameTo(backupFile); }

					if (mContext != null && result != null && withLog) {
						Toast toast = Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.upload_result, result), 3000);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					 // The archive is removed after every finished upload, whatever the result
					 // string.
					 zipFile.delete();
					 UploadFromNconsole=false;
				}
			});
			uploadTask.execute(zipFile);
		} 
	}
	
	
	private Context mContext;
	private ZipTask zipTask;
	private UploadTask uploadTask;
	private UploadResultCallback callback;
	private List<File> mUpfiles = new ArrayList<File>();
	private Boolean isCrash = false;
	private File CrashFile = null;


	private void collectLog() {
		for(int i = 0; i < 8; ++i) {
			// Probes eight names in order: LOG_FILE, then LOG_FILE.1 through LOG_FILE.7, adding
			// only those that exist.
			File f = new File(ROOT_LOG_FOLDER + "/" + LOG_FILE + (i == 0? "":"."+String.valueOf(i)));
			if (f.exists()) {
				mUpfiles.add(f);
			}
		}
	}

	private void collectDump() {

		if(ROOT_LOG_FOLDER.exists() && ROOT_LOG_FOLDER.isDirectory()) {
			for (File f : ROOT_LOG_FOLDER.listFiles()) {
				if(f.getName().startsWith(DUMP_FILE_PREFIX)) {
					mUpfiles.add(f);
				}
			}
		}
	}

    private void collectCrashWithLog()
    {
        if(ROOT_LOG_FOLDER.exists() && ROOT_LOG_FOLDER.isDirectory()) {
            List<File> crashFiles = new ArrayList<File>();
            // 截取崩溃日志文件名特征
            for (File f : ROOT_LOG_FOLDER.listFiles()) {
                // Matches CRASH_FLAG anywhere in the name, not only as a prefix.
                if(f.getName().contains(CRASH_FLAG)) {
                    crashFiles.add(f);
                }
            }
            if(crashFiles.isEmpty())
            {   // 目录下无以崩溃flag为名的文件
                return ;
            }

            //排序并取最新的2次crash文件
            // 取时间最新的文件作为CrashFile, 用以上传后重命名
			Collections.sort(crashFiles, new Comparator<File>() {
                // Returns 1 when f1 is newer, so the list sorts newest first by lastModified.
                public int compare(File f0, File f1) {
                    long f0Mode = f0.lastModified();
                    long f1Mode = f1.lastModified();
                    if(f1Mode > f0Mode)
					{
						return 1;
					}
                    else if(f1Mode < f0Mode)
					{
						return -1;
					}
					else
					{
						return 0;
					}
                }
            });

            // The newest crash file is kept so the upload callback can rename it to CRASH_BACKUP.
            CrashFile = crashFiles.get(0);

            // count is min(size, 2): three crash files give 2, a single one gives 1.
            int count = crashFiles.size() >= CRASH_UPLOAD_LOGS ? CRASH_UPLOAD_LOGS : crashFiles.size();
            for(int i=0; i < count; i++)
            {
                File file = crashFiles.get(i);
                if(file.isFile() && file.exists())
				{
					mUpfiles.add(file);
					isCrash = true;
				}
            }
        }
        // isCrash is only set when at least one crash entry is a real file, and then the current
        // log and LOG_FILE.1 are added if present.
        if( isCrash )
        { // 如果有崩溃就添加崩溃上下文日志
            for (int i = 0; i < CRASH_UPLOAD_LOGS; ++i) {
                File f = new File(ROOT_LOG_FOLDER + "/" + LOG_FILE + (i == 0? "":"."+String.valueOf(i)));
                if (f.exists()) {
                    mUpfiles.add(f);
                }
            }
        }
    }

	/**
	 * Deletes every file in the root folder whose name contains CRASH_FLAG, regardless of age.
	 */
	public static void deleteCrashFiles()
    {
        if( ROOT_LOG_FOLDER.exists() && ROOT_LOG_FOLDER.isDirectory() ) {
            for (File f : ROOT_LOG_FOLDER.listFiles()) {
                if(f.getName().contains(CRASH_FLAG)) {
                    f.delete();
                }
            }
        }
    }
}
