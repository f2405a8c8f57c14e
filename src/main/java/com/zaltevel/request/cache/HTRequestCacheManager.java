/*
 * Keeps HTTP requests in a SQLite table so they can be sent again later, and replays them one at a
 * time. start reloads the in-memory queue from the table, leaving out ids this manager has already
 * replayed, and sends the first entry through retry. The response handler ends in doRequestFinish,
 * which drops the row on success or after too many failures, otherwise saves the raised retry
 * count and logs the error to a dated file. It then calls start again, so the queue drains as a
 * chain of requests. init must run before any database method; until then they log an error and
 * return false or null.
 */
package com.zaltevel.request.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zaltevel.common.HTJSONHelper;
import com.zaltevel.common.HTLog;
import com.zaltevel.common.HTUtils;
import com.zaltevel.listener.HTRequestListener;
import com.zaltevel.model.HTError;
import com.zaltevel.request.HTRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTRequestCacheManager {

	private static HTRequestCacheManager mInstance;
	private final String DB_NAME = "ht_game_proxy_request_cache.db";
	private final int DB_VERSION = 1;
	private final String TBL_HISTORY = "history";
	private SQLiteOpenHelper mSQLiteOpenHelper;
	/**
	 * A row is deleted only once its count goes above this, so a row already at 10 is deleted on
	 * its next failure, when the count becomes 11.
	 */
	private final int MAX_RETRY_COUNT = 10;
	private final String mLogFilePath = Environment.getExternalStorageDirectory() + "/HTSpadeSDK/log/";
	/**
	 * Every error logged since construction; each write rewrites the whole log file with this
	 * text.
	 */
	private String mLogContent;
	
	/**
	 * Entries still waiting to be replayed; start always sends index 0.
	 */
	private List<HTRequestCache> mRequestCaches;
	/**
	 * Entries already replayed by this manager; it is only ever added to, so a replayed id is
	 * skipped by every later refresh.
	 */
	private List<HTRequestCache> mRequestedCaches;
	
	public HTRequestCacheManager()
	{
		mRequestCaches = new ArrayList<HTRequestCache>();
		mRequestedCaches = new ArrayList<HTRequestCache>();
		File logFile = new File(mLogFilePath);
		if (!logFile.exists()) {
			logFile.mkdirs();
		}
		mLogContent = "";
	}
	
	/**
	 * Returns false until init has set the helper; getReadableDatabase opens the database,
	 * creating the table on first use.
	 */
	private boolean isValidDataBase()
	{
		if (null != mSQLiteOpenHelper && null != mSQLiteOpenHelper.getReadableDatabase()) 
		{
			return true;
		}
		
		HTLog.e("HTRequestCacheManager 未初始化");
		return false;
	}
	
	private boolean isExist(String reqId)
	{
		if (!isValidDataBase()) {
			
			return false;
		}
		
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TBL_HISTORY, new String[]{"req_id"}, "req_id = ?", new String[]{reqId}, null, null, null);
		
		while (cursor.moveToNext()) 
		{
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	private boolean updateRetryCount(HTRequestCache requestCache)
	{
		boolean result = false;
		
		if (!isValidDataBase()) {
			
			return result;
		}
		
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("retry_count", requestCache.getRetryCount());
		
		long rows = db.update(TBL_HISTORY, values, "req_id = ?", new String[]{requestCache.getReqId()});
		
		if (rows != -1) 
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The break right after remove is required: changing the ArrayList and then continuing the
	 * for-each would throw ConcurrentModificationException.
	 */
	private void removeFromRequestCaches(HTRequestCache requestCache)
	{
		if (mRequestCaches.isEmpty()) 
		{
			return;
		}
		
		for (HTRequestCache cache : mRequestCaches) {
			
			if (requestCache.getReqId().equals(cache.getReqId())) 
			{
				mRequestedCaches.add(cache);
				mRequestCaches.remove(cache);
				break;
			}
		}
	}
	
	/**
	 * If the database is not ready, getRequestCaches returns null and the queue stays empty, which
	 * stops the replay chain.
	 */
	private void refreshCache()
	{
		mRequestCaches.clear();
		
		List<HTRequestCache> reqCaches = getRequestCaches();
		
		if (null != reqCaches && reqCaches.size() > 0) 
		{
			if (mRequestedCaches.isEmpty()) 
			{
				// Takes the fresh list itself instead of copying, since no filtering is needed.
				mRequestCaches = reqCaches;
			}
			else 
			{
				// skip caches that were already requested in this session
				for (HTRequestCache item : reqCaches) {
					
					boolean requested = false;
					for (HTRequestCache requestedCache : mRequestedCaches) {
						
						if (item.getReqId().equals(requestedCache.getReqId())) 
						{
							requested = true;
							break;
						}
					}
					
					if (!requested) 
					{
						mRequestCaches.add(item);
					}
				}
			}
		}
	}
	
	private void doRequestFinish(HTError error, HTRequestCache requestCache)
	{
		removeFromRequestCaches(requestCache);
		
		if (null != error) 
		{
			int retryCount = requestCache.getRetryCount();
			// With MAX_RETRY_COUNT at 10, a stored count of 3 becomes 4 and is written back, while
			// 10 becomes 11 and the row is removed.
			retryCount ++;
			requestCache.setRetryCount(retryCount);
			
			if (MAX_RETRY_COUNT < requestCache.getRetryCount()) 
			{
				remove(requestCache.getReqId());
			}
			else 
			{
				updateRetryCount(requestCache);
			}
			
			HTLog.e("请求失败，error:" + error.toString()  + " requestCache:" + requestCache.toString());
			writeToLog(error, requestCache);
		}
		else 
		{
			remove(requestCache.getReqId());
		}
		
		// Sends the next queued entry; this recursion is what walks through the queue one request
		// at a time.
		start();
	}
	
	/**
	 * The file is named from today's date plus "_network_error.txt" and opened without append, so
	 * it is overwritten with all of mLogContent, including entries logged on earlier days by this
	 * manager.
	 */
	private void writeToLog(HTError error, HTRequestCache requestCache)
	{
		String logContent = "requestCache:" + requestCache.toString() + "\n";
		logContent += "error:" + error.toString() + "\n";
		logContent += "date:" + System.currentTimeMillis();
		
		if (0 < mLogContent.length()) 
		{
			mLogContent += "\n\n";
			mLogContent += logContent;
		}
		else
		{
			mLogContent = logContent;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");     
	    Date date = new Date();     
	    String sDate = sdf.format(date);
	    String logPath = mLogFilePath + sDate + "_" + "network_error.txt"; 
		
		try {
			File file = new File(logPath);
			
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(logPath);
			try {
				out.write(mLogContent.getBytes());
				out.flush();
			} finally {
				out.close();
			}
			
			HTLog.i("写入网络错误日志成功");
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			HTLog.e("写入网络错误日志异常(FileNotFoundException)，" + e);
		} catch (IOException e) {
			
			e.printStackTrace();
			HTLog.e("写入网络错误日志异常(IOException)，" + e);
		}
	}
	
	public static HTRequestCacheManager getInstance()
	{
		if (mInstance == null) {
			
			mInstance = new HTRequestCacheManager();
		}
		
		return mInstance;
	}
	
	public void init(Context context)
	{
		mSQLiteOpenHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				
			}
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				
				// Column order matters: getRequestCaches reads fields by position 0 to 4 in this
				// order.
				String createSQL = String.format("CREATE TABLE IF NOT EXISTS %s ("
						+ "req_id CHAR(30), "
						+ "http_mode INTEGER, "
						+ "url TEXT, "
						+ "params TEXT, "
						+ "retry_count INTEGER)", TBL_HISTORY);
				db.execSQL(createSQL);
			}
		};
	}
	
	/**
	 * Any existing row with the same id is deleted first, so each id has at most one row. The new
	 * row starts at retry count 0 with null params stored as an empty string. On success the queue
	 * is refreshed but nothing is sent.
	 */
	public boolean add(String reqId,
			HTRequestCache.HttpMode httpMode,
			String url,
			Map<String, String> params)
	{
		boolean result = false;
		
		if (!isValidDataBase()) {
			
			return result;
		}
		
		remove(reqId);
		
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("req_id", reqId);
		values.put("http_mode", HTRequestCache.httpModeToInt(httpMode));
		values.put("url", url);
		values.put("params", params != null ? HTUtils.mapToParsString(params, false) : "");
		values.put("retry_count", 0);
		
		long rowId = db.insert(TBL_HISTORY, null, values);
		
		if (rowId != -1) {
			
			result = true;
		}
		
		if (result) 
		{
			refreshCache();
		}
		
		return result;
	}
	
	/**
	 * Returns true only when a row with this id existed and the delete ran; an unknown id returns
	 * false.
	 */
	public boolean remove(String reqId)
	{
		boolean result = false;
		
		if (!isValidDataBase()) {
			
			return result;
		}
		
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		
		if (isExist(reqId))
		{
			long rows = db.delete(TBL_HISTORY, "req_id = ?", new String[]{reqId});
			
			if (rows != -1) {
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a fresh list from every row, trimming the text columns. It returns null when init has
	 * not run, and an empty list when the table has no rows.
	 */
	public List<HTRequestCache> getRequestCaches()
	{
		if (!isValidDataBase()) {
			
			return null;
		}
		
		List<HTRequestCache> result = new ArrayList<HTRequestCache>();
		
		SQLiteDatabase db = mSQLiteOpenHelper.getReadableDatabase();
		
		Cursor cursor = db.query(TBL_HISTORY, null, null, null, null, null, null);
		
		while (cursor.moveToNext()) {
			
			HTRequestCache requestCache = new HTRequestCache();
			
			requestCache.setReqId(cursor.getString(0).trim());
			requestCache.setHttpMode(HTRequestCache.intToHttpMode(cursor.getInt(1)));
			requestCache.setUrl(cursor.getString(2).trim());
			requestCache.setParams(HTUtils.parsStringToMap(cursor.getString(3).trim(), false));
			requestCache.setRetryCount(cursor.getInt(4));
			
			result.add(requestCache);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Only an errno that is present and equal to 0 counts as success. A missing or nonzero errno,
	 * an unparseable body or a transport failure is passed to doRequestFinish as an error. A None
	 * mode sends nothing, so no handler fires and the chain stops at this entry.
	 */
	public void retry(final HTRequestCache requestCache)
	{
		final HTRequest request = new HTRequest();
		request.setAddPubPars(false);
		request.setShowProgressDialog(false);
		
		HTRequestListener requestListener = new HTRequestListener() {
			
			@Override
			public void onSuccess(String response) {
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					int errno = HTJSONHelper.getInt(jsonObject, "errno");
					String errmsg = HTJSONHelper.getString(jsonObject, "errmsg");
					
					if (errno != 0 || jsonObject.isNull("errno")) 
					{
						HTError error = new HTError("" + errno, errmsg);
						doRequestFinish(error, requestCache);
					}
					else 
					{
						doRequestFinish(null, requestCache);
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
					doRequestFinish(HTError.getCustomError(e.getMessage()), requestCache);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				
				doRequestFinish(HTError.getCustomError(error.getMessage()), requestCache);
			}
		};
		
		switch (requestCache.getHttpMode()) {
		case Get:
			
			// Get requests are sent without the stored parameters; only Post uses them.
			request.getWithURL(requestCache.getUrl(), null, requestListener);
			break;
		case Post:
			
			request.postWithURL(requestCache.getUrl(), requestCache.getParams(), requestListener);
			break;
		default:
			break;
		}
		
		HTLog.d("retry:" + requestCache.toString());
	}
	
	/**
	 * Only the first queued entry is sent here; the others follow as each response calls start
	 * again.
	 */
	public void start()
	{
		refreshCache();
		
		if (!mRequestCaches.isEmpty()) 
		{
			HTRequestCache requestCache = mRequestCaches.get(0);
			retry(requestCache);
		}
		
		HTLog.i("request cache count:" + mRequestCaches.size());
	}
}
