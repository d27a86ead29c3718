/*
 * Backs a list of fetal heart monitoring records, either local rows (TYPE.loc) or server rows
 * (TYPE.cloud), and turns each record's status fields into a status label, a colored action button
 * and click handlers. Local uploads first read the record's row in the taixin table; a record with
 * no server id goes to the server through the UPLOADS request, and the reply then starts the .wav
 * upload. Cloud downloads go through DOWNLOAD, save the record and then offer the audio file
 * through DownLoadTask, which calls updateUI when done. The upload-in-progress flag per start time
 * lives in PWYApp's map, shared with the rest of the app. Request results come back through
 * doFetchData, doProcessData, doErrorData and doNext, keyed on the request type.
 */
package com.solrelin.health.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bridarix.PWYApp;
import com.bridarix.common.Common;
import com.bridarix.util.FilePathUtils;
import com.bridarix.util.ILog;
import com.bridarix.util.TextUtil;
import com.bridarix.util.ToastUtil;
import com.bridarix.view.widget.AlertDialogEx;
import com.selbetor.pw.R;
import com.solrelin.health.Base.CommonAdapter;
import com.solrelin.health.api.member.TaixinManage;
import com.solrelin.health.cache.WYDbHelper;
import com.solrelin.health.cache.WYSp;
import com.solrelin.health.model.FileInfo;
import com.solrelin.health.model.Result;
import com.solrelin.health.model.Taixin;
import com.solrelin.health.task.DownLoadTask;
import com.solrelin.health.task.DownLoadTask.UpdateUI;
import com.solrelin.health.upload.TaixinFileUpload;
import com.solrelin.health.util.CommonUtil;
import com.solrelin.health.util.Constant;
import com.solrelin.health.view.activity.newTemp.BaseDataActivity.TYPE;
import com.solrelin.health.view.activity.newTemp.TaixinJianhuActivity;
import com.solrelin.health.view.activity.taxin.NewTaixinActivity;

import java.io.File;
import java.util.List;

public class TaixinDataAdapter extends CommonAdapter  implements UpdateUI {
	private Context ct;
	private List<TaixinDataItem> datas;
	private boolean tj;
	private TYPE enumType;
	/**
	 * Start time of the record being uploaded. A tap on any local row sets it too, so
	 * upLoadSoundFile takes it again from the record the server reply is for before it finds the
	 * row and the .wav file.
	 */
	private long start;
	private long end;
	/**
	 * Server id of the record last read by selectUploadStatus or returned by an upload reply;
	 * goOnupLoad checks it to pick the direct audio upload over the UPLOADS request.
	 */
	private String id;
	private SQLiteDatabase db;
	/**
	 * Last value read from PWYApp's flag map: 0 means no upload is running for that start time,
	 * anything else means one is.
	 */
	private int status = 0;
	/**
	 * Sent to addTjData as the record kind; it is 4 when tj is set, and 4 also selects the
	 * status-driven button layout in getView.
	 */
	private int nType = 1;
    private TaixinManage mTaixinManage;
    private Taixin mTaixin;
    /**
     * Per-row upload progress, read by position in step with datas; it may be null, and then
     * getView passes a null FileInfo on.
     */
    private List<FileInfo> mListInfo;
    /**
     * When set, drawing the first local row starts its upload without a tap, and an upload error
     * shows a reminder toast.
     */
    private boolean auto = false;


	/**
	 * The database is opened once here and reopened by the methods below whenever it is found
	 * closed.
	 */
	public TaixinDataAdapter(Context ct,TYPE enumType,List<TaixinDataItem> datas,boolean tj,List<FileInfo> fileInfo,boolean auto) {
		super(ct);
		this.ct = ct;
		this.enumType = enumType;
		this.datas = datas;
		this.tj = tj;
		if(tj){
			nType = 4;
		}
		this.mListInfo = fileInfo;
		db = WYDbHelper.getInstance(ct).getReadableDatabase();
		mTaixinManage = new TaixinManage(ct);
        mTaixin = new Taixin();
        this.auto = auto;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileInfo fileInfo;  
		// Looked up by the same position as datas, so the two lists must keep the same order and
		// length.
		fileInfo = mListInfo == null ? null : mListInfo.get(position);

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(ct, R.layout.item_taixin_data, null);
			holder.llItem = convertView.findViewById(R.id.ll_item);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvTime  =convertView.findViewById(R.id.tv_time);
			holder.tvStatus  =convertView.findViewById(R.id.tv_status);
			holder.btnUpload = convertView.findViewById(R.id.btn_upload);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final TaixinDataItem item = datas.get(position);
		holder.tvDate.setText(item.date);
		holder.tvTime.setText(item.time);
		if(enumType==TYPE.loc){
			// Refreshes upload_status and voice_status from the taxin table row before they are
			// used below, and also overwrites the shared id.
			selectUploadStatus(item, db);
		}
		// With nType 4, voice_status and upload_status decide the local button states. Otherwise
		// only status decides them. A recycled row's button may have been disabled for another
		// record, so it starts enabled as a new one does.
		holder.btnUpload.setEnabled(true);
		if(nType == 4){
			if(enumType == TYPE.loc){
				if(item.status == 0){
					if(item.voice_status == 0){
						// 未上传,未解读
						holder.tvStatus.setText("未上传");
						holder.btnUpload.setText("上传");
						holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
					}else {
						// 上传
						int progress = fileInfo.progress; 
						int count = fileInfo.count;
						// Shows progress as a whole percent: progress 3 of count 12 gives 300 / 12
						// = 25%. A count of 0 leaves the previous text, which avoids a division by
						// zero.
						if (count != 0) {
							holder.tvStatus.setText((progress * 100) / count + "%");
						}
						// A non-zero flag for this start time means an upload is under way, so the
						// button is grayed out as "提交解读" rather than offering a second upload.
						status  = PWYApp.getInstance().getTjxMap(((Long)item.param).longValue());
						if(item.upload_status == 1){
							if(status == 0){
								holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
								holder.btnUpload.setEnabled(true);
								holder.btnUpload.setText("上传");
							}else{
								// 提交解读
								holder.btnUpload.setBackgroundResource(R.drawable.gray_shape);
								holder.btnUpload.setEnabled(false);
								holder.btnUpload.setText("提交解读");
							}
						}else if(item.upload_status == 2){
							// 上传
							holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
							holder.btnUpload.setEnabled(true);
							holder.btnUpload.setText("上传");
						}
					}
				}else if(item.voice_status == 2|item.voice_status == 0){
					// 上传未解读数据.
					setUploadedStatus(holder,item);
				}else{
					int progress = fileInfo.progress;
					int count = fileInfo.count;
					if (count != 0) {
						holder.tvStatus.setText((progress * 100) / count + "%");
					}
					status  = PWYApp.getInstance().getTjxMap(((Long)item.param).longValue());
					if(count != 0){
						ILog.y(((progress * 100) / count) + "%");
					}
					if(item.upload_status == 1){
						if(status == 0){
							holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
							holder.btnUpload.setEnabled(true);
							holder.btnUpload.setText("上传");
						}else{
							// 提交解读
							holder.btnUpload.setBackgroundResource(R.drawable.gray_shape);
							holder.btnUpload.setEnabled(false);
							holder.btnUpload.setText("提交解读");
						}
					}else if(item.upload_status == 2){
						// 上传
						holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
						holder.btnUpload.setEnabled(true);
						holder.btnUpload.setText("上传");
					}
				}
			}else {
				// In the cloud list, check or download_status 1 means the record is not downloaded
				// yet, so the button offers "下载"; 0 or 2 means it is present and shows its
				// interpretation state.
				if (item.check) {
					setNotDownloadedStatus(holder, item);
				}else if(item.download_status == 1){
					setNotDownloadedStatus(holder, item);
				}else if(item.download_status == 0|item.download_status == 2){
					setUploadedStatus(holder,item);
				}
			}
		}else{
			// Without tj only item.status matters: 0 offers upload, 1 offers "查看" for playback.
			if (enumType == TYPE.loc) {
				if (item.status == 0) {
					// 未上传,未解读

					if (item.voice_status == 0) {
						holder.tvStatus.setText("未上传");
					} else {
						// 上传
						int progress = fileInfo.progress; 
						int count = fileInfo.count;
						if (count != 0) {
							holder.tvStatus.setText((progress * 100) / count + "%");
						}
					}

					holder.btnUpload.setText("上传");
					holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
				} else if(item.status == 1){
					// 已上传
					holder.tvStatus.setText("已上传");
					holder.btnUpload.setText("查看");
					holder.btnUpload.setBackgroundResource(R.drawable.yellow_shape);
				}
			} else {
				if (item.check) {
					holder.btnUpload.setText("下载");
					holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
					holder.tvStatus.setText("已上传");
				}else if(item.download_status == 1){
					holder.btnUpload.setText("下载");
					holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
					holder.tvStatus.setText("已上传");
				}else if(item.download_status == 0|item.download_status == 2){
					holder.tvStatus.setText("已上传");
					holder.btnUpload.setText("查看");
					holder.btnUpload.setBackgroundResource(R.drawable.yellow_shape);
				}
			}
		}
		// Auto-upload of the newest local record: it runs only if the row has no server id yet and
		// no upload is flagged for its start time, so later redraws of row 0 start nothing new.
		if(enumType == TYPE.loc && position == 0 && auto){
			TaixinDataItem item1 = datas.get(position);
			selectUploadStatus(item1,db);
			if(id == null && PWYApp.getInstance().getTjxMap(((Long)item1.param).longValue()) == 0){
				FileInfo fileInfo1 = mListInfo.get(0);
				start = ((Long)item1.param).longValue();
				uploadFile(item1,fileInfo1,db);
			}
		}

		// Every tap sets start first, since the error handlers use it to clear the uploading flag
		// of the record the failed request was for.
		holder.btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(enumType == TYPE.loc){
					start = ((Long)item.param).longValue();
					// Status 0 is a record not yet on the server; the flag check stops a second
					// tap from starting a parallel upload.
					if(item.status == 0){
						// 未上传
						status  = PWYApp.getInstance().getTjxMap(((Long)item.param).longValue());
						if(status == 0){
							uploadFile(item,fileInfo,db);
						}else{
							Toast.makeText(ct, "正在上传中...", Toast.LENGTH_SHORT).show();
						}
					}else if(item.voice_status == 2|item.voice_status == 0){
						if(item.status == 1){
							if(nType == 4){
								type =2;
								mTaixin.setTjId(item.id);
								mTaixin.setItem(item);
								showDialog(ct, "正在加载中...",true);
								doConnection(CHECK_TIMES);
							}else{
								gotoPlayback(item);
							}
						}else if(item.status == 3|item.status == 4){
							gotoInterpretedRecord(item);
						}
					}else{
						start = ((Long)item.param).longValue();
						status  = PWYApp.getInstance().getTjxMap(((Long)item.param).longValue());
						if(status == 0){
							uploadFile(item,fileInfo,db);
						}else{
							Toast.makeText(ct, "正在上传中...", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					// A cloud row not yet saved locally: the DOWNLOAD request gets its id and
					// start and end stamps, and its reply is handled in saveRemoteData.
					if(item.check){
						type = 1;
						mTaixin.setTjId(item.id);
						mTaixin.setTjJckssjStamp(((Long)item.param).longValue());
						mTaixin.setTjJcjssjStamp(item.end);
						mTaixin.setItem(item);
						showDialog(ct, "正在下载...", false);
						doConnection(DOWNLOAD);
					}else{
						// Row already saved but audio missing (download_status 1): the alert
						// offers the .wav download. The URL goes into the tj or tx field to match
						// the one showAlert reads for the same tj flag.
						if(nType == 4){
							if(item.download_status == 1){
								Taixin tx = new Taixin();
								tx.setTjJckssjStamp(((Long)item.param).longValue());
								tx.setItem(item);
								tx.setTjTxy(item.txy);
								showAlert(tx);
							}else if(item.status == 1){
								type =2;
								mTaixin.setTjId(item.id);
								mTaixin.setItem(item);
								showDialog(ct, "正在加载中...",true);
								doConnection(CHECK_TIMES);
							}else if(item.status == 3|item.status == 4){
								gotoInterpretedRecord(item);
							}
						}else{
							if(item.download_status == 1){
								Taixin tx = new Taixin();
								tx.setTjJckssjStamp(((Long)item.param).longValue());
								tx.setItem(item);
								tx.setTxTxy(item.txy);
								showAlert(tx);
							}else{
								gotoPlayback(item);
							}
						}
					}
				}
			}
		});
		// A recycled row may still hold the listener of the record it showed before.
		holder.llItem.setOnClickListener(null);
		// Tapping a tj local row not yet uploaded opens the monitoring screen with reportStatus 0
		// for that record.
		if(enumType == TYPE.loc && nType ==4 && item.status == 0){
			holder.llItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(ct, TaixinJianhuActivity.class);
					intent1.putExtra("his", true);
					intent1.putExtra("startTime", (Long)item.param);
					intent1.putExtra("endTime", item.end);
					intent1.putExtra("reportStatus", 0);
					intent1.putExtra("id",item.id);
					ct.startActivity(intent1);
				}
			});
		}
		// For tj rows uploaded but not interpreted, a tap on the row opens the uninterpreted
		// record view.
		if(nType == 4 && item.status == 1){
			holder.llItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Java parses this as (not check and cloud) or loc, so every local row passes
					// and cloud rows pass only once downloaded.
					if(!item.check&enumType == TYPE.cloud|enumType == TYPE.loc){
						gotoUninterpretedRecord(item);
					}
				}
			});
		}
		if (enumType == TYPE.loc) {
			deleteLocalDatas(holder, item);
		}
		return convertView;
	}

	/**
	 * Caches the row's views in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class Holder {
		LinearLayout llItem;
		TextView tvDate;
		TextView tvTime;
		TextView tvStatus;
		Button btnUpload; // 查看/上传
	}
	/**
	 * 长按删除本地数据
	 * @param holder
	 * @param item
	 */
	private void deleteLocalDatas(Holder holder,final  TaixinDataItem item){
		// Returning true consumes the long press so no normal click follows it. Deleting removes
		// the taixin row for the current user and start time and the .wav file, marks the item
		// with check, and sends the solrelin.data.update.his broadcast.
		holder.llItem.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new AlertDialogEx.Builder(ct)
				.setMessage("确定删除本条数据?")
				.setNegativeButton("取消", null, true)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(db == null | !db.isOpen()){
							db = WYDbHelper.getInstance(ct).getReadableDatabase();
						}
						if(db.isOpen()){
							db.execSQL("delete from taixin where user = ? and start_time = ?", new String[]{WYSp.getString("cusId", ""),item.param+""});	
							
						}
						String defaultFilePath = FilePathUtils.getIntance(ct).getDefaultFilePath();
						File file = new File(defaultFilePath + "/" +item.param +".wav");
						if(file.exists()){
					    	file.delete();
						}
						item.check = true;
						notifyDataSetChanged();
						ct.sendBroadcast(new Intent("solrelin.data.update.his"));
					}
				}, true).show();
				return true;
			}
		});
	}
	/**
	 * 去下一页
	 * @param item
	 */
	private void gotoPlayback(TaixinDataItem item){
		// Opens the playback screen for the record's start and end stamps.
		Intent intent = new Intent(ct, NewTaixinActivity.class);
		intent.putExtra("his", true);
		intent.putExtra("startTime", (Long) item.param);
		intent.putExtra("endTime", item.end);
		ct.startActivity(intent);
	}
    
	/**
	 * Opens the monitoring screen with the record's own status as reportStatus and its report id,
	 * used for interpreted records (status 3 or 4).
	 */
	private void gotoInterpretedRecord(TaixinDataItem item){
		Intent intent1 = new Intent(ct, TaixinJianhuActivity.class);
		intent1.putExtra("his", true);
		intent1.putExtra("startTime", (Long)item.param);
		intent1.putExtra("endTime", item.end);
		intent1.putExtra("reportStatus", item.status);
		intent1.putExtra("id",item.id);
		intent1.putExtra("reportId",item.reportId);
		ct.startActivity(intent1);
	}
	
	/**
	 * Opens the monitoring screen with reportStatus fixed at 1 and the record's connerType; the
	 * CHECK_TIMES reply also lands here.
	 */
	private void gotoUninterpretedRecord(TaixinDataItem item){
		Intent intent1 = new Intent(ct, TaixinJianhuActivity.class);
		intent1.putExtra("his", true);
		intent1.putExtra("startTime", (Long)item.param);
		intent1.putExtra("endTime", item.end);
		intent1.putExtra("reportStatus", 1);
		intent1.putExtra("id",item.id);
		intent1.putExtra("connerType",item.connerType);
		ct.startActivity(intent1);
	}
	
	/**
	 * 上传完成
	 * 1 未解读
	 * 2 解读中
	 * 3、4 已解读
	 * @param holder
	 * @param item
	 */
	private void setUploadedStatus(Holder holder,TaixinDataItem item){
		
		// A connerType of 2 grays out and disables "提交解读"; getView re-enables the button before
		// each draw, so this holds only for the record being drawn.
		if (item.status == 1) {
			holder.tvStatus.setText("未解读");
			holder.btnUpload.setText("提交解读");
			if(item.connerType == 2){
				holder.btnUpload.setBackgroundResource(R.drawable.gray_shape);
				holder.btnUpload.setEnabled(false);
			}else{
				holder.btnUpload.setBackgroundResource(R.drawable.green_shape);
			}
		}else if(item.status == 2){
			holder.tvStatus.setText("解读中");
			holder.btnUpload.setText("查看报告");
			holder.btnUpload.setBackgroundResource(R.drawable.gray_shape);
			holder.btnUpload.setOnClickListener(null);

	    }else if(item.status == 3|item.status == 4){
			holder.tvStatus.setText("已解读");
			holder.btnUpload.setText("查看报告");
			holder.btnUpload.setBackgroundResource(R.drawable.yellow_shape);
		}
	}
	/**
	 * 设置未下载状态
	 * @param holder
	 * @param item
	 */
	private void setNotDownloadedStatus(Holder holder,TaixinDataItem item){
		// Always offers "下载"; only the status label depends on the interpretation state, and
		// status 0 leaves the previous label.
		holder.btnUpload.setText("下载");
		holder.btnUpload.setBackgroundResource(R.drawable.blue_shape);
		if (item.status == 1) {
			holder.tvStatus.setText("未解读");
		} else if(item.status == 2 ) {
			holder.tvStatus.setText("解读中");
		}else if(item.status == 3|item.status == 4){
			holder.tvStatus.setText("已解读");
		}
	}
	
	/*** 
     * 更新进度条 
     * @param position 
     * @param progress 
     * @param count 
     */  
    public void updateProgressBar(int position,int progress,int count){  
    	// Stores the values getView turns into the percent label, then redraws the whole list.
    	if(mListInfo != null){  
    		FileInfo fileInfo = mListInfo.get(position);  
    		fileInfo.progress = progress;
    		fileInfo.count = count;
    		notifyDataSetChanged();
    	}  
          
    }  
    /**
     * 更新上传状态
     */
    public void updateItemUpLoadStatus(int position,int status){
    	// Only the FileInfo at that position changes; getView reads the item's upload_status,
    	// which selectUploadStatus fills from the database.
    	if(mListInfo != null){
    		FileInfo fileInfo = mListInfo.get(position);
    		fileInfo.upload_status = status;
    		notifyDataSetChanged();
    	}
    }
    /**
     * The file is expected at the default file path as "<start time>.wav", and the server folder
     * is "tjy" for tj records, otherwise "txy".
     */
    private void uploadFile(TaixinDataItem item, FileInfo fileInfo,SQLiteDatabase db) {
    	selectUploadStatus(item,db);
    	String folder = "txy";
		if(tj){
			folder = "tjy";
		}
		File file = new File(FilePathUtils.getIntance(ct).getDefaultFilePath() + "/" +item.param +".wav");
		goOnupLoad(item,folder,file,db,fileInfo);
	}
    /**
     * Reads the record by current user and start time and copies upload_status, id and
     * voice_status into the item and the id field; with several rows the last one wins, and with
     * none they keep their earlier values.
     */
    private void selectUploadStatus(TaixinDataItem item,SQLiteDatabase db) {
    	if(db == null | !db.isOpen()){
			db = WYDbHelper.getInstance(ct).getReadableDatabase();
		}
		if(db.isOpen()){
			db.beginTransaction();
			Cursor cursor = null;
			String[] str = {WYSp.getString("cusId", ""),item.param+""};
			if(!(db instanceof SQLiteDatabase)){
				cursor = db.rawQuery("select * from taixin where user = ? and start_time = ?",str);
			}else{
				// For any non-null db the instanceof test above holds, so the query goes through
				// NBSSQLiteInstrumentation.rawQuery.
				cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from taixin where user = ? and start_time = ?",str); 
			}
			while (cursor!=null && cursor.moveToNext()) {
				item.upload_status = cursor.getInt(cursor.getColumnIndex("upload_status"));
				id = cursor.getString(cursor.getColumnIndex("id"));
				item.voice_status = cursor.getInt(cursor.getColumnIndex("voice_status"));
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}
    /**
     * With a known server id only the audio is sent: the row is marked upload_status 1 and the
     * flag is set to 1 before TaixinFileUpload starts, so taps made meanwhile see an upload under
     * way.
     */
    private void goOnupLoad(TaixinDataItem item,String folder,File file,SQLiteDatabase db,FileInfo fileInfo){
    	if(id != null){
    		status  = PWYApp.getInstance().getTjxMap(((Long)item.param).longValue());
    		if(status == 0){
    			if(db == null | !db.isOpen()){
    				db = WYDbHelper.getInstance(ct).getReadableDatabase();
    			}
    			if(db.isOpen()){
    				// 上传中..
    				db.execSQL("update taixin set upload_status = ?,id = ? where user = ? and start_time = ?", new Object[]{new Integer(1),id,WYSp.getString("cusId", ""),item.param});
	    		}
    			PWYApp.getInstance().putTjxMap(((Long)item.param).longValue(), 1);
	    		TaixinFileUpload.uploadTests(ct, file, folder, ((Long)item.param).longValue(),id,tj,db,fileInfo);
    		}
    	}else{
    		upload(item,db,fileInfo);
    	}
	}
    /**
     * Sets the uploading flag before the request so repeated taps are refused. type 0 tells doNext
     * to resend UPLOADS after a new login, and the record data is rebuilt from the database for
     * this start and end.
     */
    private void upload(TaixinDataItem item,SQLiteDatabase db,FileInfo fileInfo) {
    	
		start = ((Long)item.param).longValue();
		end = item.end;
		PWYApp.getInstance().putTjxMap(start, 1);
		mTaixin = CommonUtil.getData(ct, db, tj, ((Long)item.param).longValue(), item.end);
		type = 0;
		mTaixin.setFileInfo(fileInfo);
		mTaixin.setConnerType(item.connerType);
		showDialog(ct, "正在上传中...", false);
		doConnection(UPLOADS);  
	}

	/**************************处理网络请求和数据库事务*************************/


	private static final int LOGIN = Constant.LOGIN_TASK_TYPE;
	/**
	 * Request kinds handled by the fetch, process and error switches below, taken from Constant.
	 */
	private static final int UPLOADS = Constant.DATA_ADD_TJ_TYPE;
	private static final int CHECK_TIMES = Constant.ANALYSIS_REPORT_CHECK_TYPE;
	private static final int DOWNLOAD = Constant.DATA_GET_TJX_TYPE;

	 /**
	  * Picks the manager call by the result's type and returns its reply in place of the incoming
	  * result.
	  */
	 @Override
    public Result doFetchData(Object data) throws Exception{
    	Result result = (Result)data;
    	switch (result.getType()) {
    	case LOGIN:
    	{
    		result = mUserManage.login(mUser);
    	}
    	break;
      
        case UPLOADS:
    	{
    		result = mTaixinManage.addTjData(mTaixin,nType);
    	} 
    	break;
    	case DOWNLOAD:
    	{
    		result = mTaixinManage.downLoadData(mTaixin, tj);
    	} 
    	break;
    	case CHECK_TIMES:
    	{
    		result = mTaixinManage.checkTimes(mTaixin);
    	} 
    	break;
    	default:
    		break;
		}
    	return result;
    }
    /**
     * Called with the fetch result: UPLOADS goes on to the audio upload, DOWNLOAD saves the
     * record, CHECK_TIMES opens the record, and LOGIN resends the pending request.
     */
    @Override
    public void doProcessData(Object data)throws Exception{
    	super.doProcessData(data);
    	Result result = (Result)data;
    	switch (result.getType()) {
        case LOGIN:
            doNext();
            break;
        case UPLOADS:
        	if(result != null){
	    		Taixin taixin = (Taixin) result.getData();
	    		upLoadSoundFile(taixin,db);
	    		ToastUtil.showMessage(ct, "您的胎监数据已经上传成功，可以点击“提交报告解读”，付费完成后，我们将有专业医生为您解读胎监报告。");
        	}
    		break;
        case DOWNLOAD:
        	saveRemoteData(result);
            break;
    	case CHECK_TIMES:
    		if(result != null){
	    		Taixin tx = (Taixin) result.getData();
	    		gotoUninterpretedRecord(tx.getItem());
    		}
    		break;
        default:
            break;
        }
    }
    /**
     * Clears the uploading flag under start so the record's button offers upload again on the next
     * draw.
     */
    @Override
    public void doErrorData(Object data)throws Exception{
    	super.doErrorData(data);
    	Result result = (Result)data;
    	switch (result.getType()) {
        case UPLOADS:
        	// An expired token is no end of the upload: it is sent again after the new login
        	// (doNext), so the record stays marked as uploading, and a redraw starts no second one.
        	if(!"SYS_000106".equals(result.getResultCode()))
        	PWYApp.getInstance().putTjxMap(start, 0);
        	if(auto)
        	ToastUtil.showMessage(ct,"尊敬用户您好！为保证您的数据安全（不丢失），请点击上传数据保存到服务器，需要时可通过云端数据功能再次下载；");
            break;
        // A failed new login ends the upload that waited on it, so it can be started again.
        case LOGIN:
        	if(type == 0)
        	PWYApp.getInstance().putTjxMap(start, 0);
            break;
        default:
            break;
        }
    }
    /**
     * Resends the request that type names: 0 upload, 1 download, 2 check times.
     */
    @Override
    protected void doNext(){
    	super.doNext();
    	if(type == 0){
    		doConnection(UPLOADS); 
    	}else if(type == 1){
    		doConnection(DOWNLOAD); 
    	}else if(type == 2){
    		doConnection(CHECK_TIMES); 
    	}
    }

	/**
	 * Takes start and the server id from the reply, so the row updated and the .wav file chosen
	 * are those of the uploaded record even if another row was tapped meanwhile. Storing id lets a
	 * later retry of this record skip the UPLOADS request.
	 */
	private void upLoadSoundFile(Taixin mTaixin,SQLiteDatabase db) {
		if(mTaixin != null){
			start = mTaixin.getTjJckssjStamp();
			if(!db.isOpen()){
				db = WYDbHelper.getInstance(ct).getReadableDatabase();
			}
			if(db.isOpen()){
				db.execSQL("update taixin set upload_status = ?,id = ? where user = ? and start_time = ?", new Object[]{new Integer(1),mTaixin.getTjId(),WYSp.getString("cusId", ""),start});
			}
			id = mTaixin.getTjId();
			PWYApp.getInstance().putTjxMap(start, 1);
			File file = new File(FilePathUtils.getIntance(ct).getDefaultFilePath() + "/" +start +".wav");
			String folder = "txy";
			if(tj){
				folder = "tjy";
			}
			TaixinFileUpload.uploadTests(ct, file, folder, start, mTaixin.getTjId(),tj,db,mTaixin.getFileInfo());
		}
	}

	/**
	 * Saves the downloaded record locally and clears check so its row leaves the "下载" state, then
	 * asks whether to fetch the audio too.
	 */
	private void saveRemoteData(Result result) {
		if(result != null){
			Taixin taixin = (Taixin)result.getData();
			CommonUtil.saveData(ct, taixin);
			taixin.getItem().check = false;
			notifyDataSetChanged();
			ct.sendBroadcast(new Intent("solrelin.data.update.his"));
			
			showAlert(taixin);
		}
	}

	/**
	 * The audio URL is the tj field for tj lists and the tx field otherwise; an empty one ends in
	 * a failure toast. The file is saved as "<start stamp>.wav" in the default path, the name the
	 * upload and delete code use.
	 */
	private void showAlert(final Taixin item) {
		new AlertDialogEx.Builder(ct)
		.setMessage("数据已下载完成，是否继续下载音频文件")
		.setNegativeButton("取消", null, true)
		.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = item.getTjTxy();
				if(!tj){
					url = item.getTxTxy();
				}
				if(TextUtil.isEmpty(url)){
					CommonUtil.makeCustomToast(ct, "无音频文件，下载失败");
				}else{
					DownLoadTask downLoadTask = new DownLoadTask(ct,item);
					downLoadTask.execute(Common.HOST + "files/" +url,FilePathUtils.getIntance(ct).getDefaultFilePath()+"/"+item.getTjJckssjStamp()+".wav");
					downLoadTask.setUpdateUI(TaixinDataAdapter.this);
				}
			}
		}, true)
		.show();
	}

	/**
	 * DownLoadTask's callback after the audio download: download_status 2 makes the cloud row show
	 * its interpretation state instead of "下载".
	 */
	@Override
	public void updateUI(Taixin taixin) {
		if(db == null | !db.isOpen()){
			db = WYDbHelper.getInstance(ct).getReadableDatabase();
		}
		if(db.isOpen()){
			db.execSQL("update taixin set download_status = ? where user = ? and start_time = ?", new Object[]{2,WYSp.getString("cusId", ""),taixin.getTjJckssjStamp()});
		}
		taixin.getItem().check = false;
		notifyDataSetChanged();
		ct.sendBroadcast(new Intent("solrelin.data.update.his"));
	}

	/**
	 * One list row; param holds the start time as a Long and is the key used for the database
	 * rows, the upload flags and the .wav file name.
	 */
	public static class TaixinDataItem {
		public String date; // 日期
		public String time; // 时间范围
		public int status; // 状态,1 未解读 2 解读中 3 已解读
		/**
		 * In the cloud list, true marks a record not yet downloaded; the local delete sets it and
		 * a finished download clears it.
		 */
		public boolean check;
		public String id; 
		/**
		 * 1 while uploading, 2 otherwise, as read from the taixin table.
		 */
		public int upload_status;
		public String txy;
		public Object param; // 跳转到新界面的参数
		public long end;
		public int voice_status; // 音频上传的状态
		public int download_status; //文件下载的状态
		/**
		 * A value of 2 disables the "提交解读" button for uploaded, uninterpreted records.
		 */
		public int connerType;
		public String reportId;
		public TaixinDataItem(String date, String time, int status, boolean check) {
			this.date = date;
			this.time = time;
			this.status = status;
			this.check = check;
		}
		public int count;
		public int progress;
	}
}
