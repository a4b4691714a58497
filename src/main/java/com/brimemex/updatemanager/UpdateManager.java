/*
 * Runs the startup update sequence for a Unity-hosted Android app. checkUpdate chooses a save
 * folder on external storage and resumes a patch unpack that was cut off. It unpacks the bundled
 * raw data archive when the local copy is missing, unreadable or older; otherwise it fetches
 * updateinfo.xml from a list of mirrors. Each later step runs on its own thread and starts the
 * next one: a patch download over DownloadManager or plain HTTP, then an unpack or apk install, or
 * the server list download. Progress is published through the public fields for a polling caller
 * and announced to Unity by name. Download ids are kept in default SharedPreferences keyed by URL.
 */
package com.brimemex.updatemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.ZipException;

public class UpdateManager {
	public static final int VERSION_UNPACKED = 1;
	/**
	 * The mirror loop runs i from 1 to 4, so at most the keys UpdateInfoURL1 through
	 * UpdateInfoURL4 are tried.
	 */
	private static final int MAX_UPDATEINFO_URL = 5;

	/**
	 * Step codes stored in mCurrentState; NORMAL_UPDATE and UNZIPPING are also the two values
	 * checkUpdate returns.
	 */
	public static final int NORMAL_UPDATE = 0;
	public static final int UNZIPPING = 1;
	private static final int UNZIP_FINISH = 2;
	private static final int DOWNLOAD_UPDATE = 3;
	private static final int DOWNLOAD_UPDATE_FINISH = 4;
	private static final int DOWNLOAD_UPDATE_FAILED = 5;
	public static final int DOWNLOAD_PATCH = 6;
	private static final int DOWNLOAD_PATCH_FINISH = 7;
	private static final int DOWNLOAD_PATCH_FAILED = 8;
	private static final int DOWNLOAD_SERVERLIST = 9;
	private static final int DOWNLOAD_SERVERLIST_FINISH = 10;
	private static final int DOWNLOAD_SERVERLIST_FAILED = 11;

	private Activity mContext;
	private SharedPreferences prefs;
	private DownloadManager downloadManager;

	/**
	 * Stays true while the sequence is running; the server list step and several failure paths set
	 * it false, and initUpdateState sets it back to true.
	 */
	public static boolean bUpdateState = true;

	/**
	 * Percentage of the current transfer, computed as bytes so far / total * 100; 256 of 1024
	 * bytes gives 25.
	 */
	public int mUpdateInfoProgress;
	/**
	 * Written by whichever worker thread is running and read by the caller that polls progress.
	 */
	public int mCurrentState = 0;
	/**
	 * Key-value pairs from the "local" + platform table of Data/localinfo.xml; supplies version,
	 * the UpdateInfoURLn mirrors and ServerlistURL.
	 */
	private HashMap<String, String> mLocalInfo;
	/**
	 * Parsed updateinfo.xml; only set once downloadUpdateInfo succeeds, and supplies version,
	 * PatchName, PatchURL and MD5 to the patch threads.
	 */
	private HashMap<String, String> mUpdateInfo;

	/**
	 * Byte counters copied from the DownloadManager row on each QueryDownloadStatus call.
	 */
	public long m_lTotalSizeBytes = 0;
	public long m_lCurrentSizeBytes = 0;
	/**
	 * Set by checkUpdate; every data path appends to it, so checkUpdate must run before
	 * LoadLocalInfo or any worker thread.
	 */
	private String mSavePath = "";
	/**
	 * Picks the XML table, e.g. 2 selects "local2" in both the unpacked and the bundled localinfo.
	 */
	private int mPlatformID = 0;
	/**
	 * Chooses the folder name SghxHD over Sghx.
	 */
	private boolean mIsHdVersion = false;

	/**
	 * On a completed download, looks up its row; when the local URI equals the source URI, the
	 * download and the preference entry under that string are both dropped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("BroadcastReceiver", "onReceive...");
			String strAction = intent.getAction();
			if (strAction.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				Log.d("BroadcastReceiver", "ACTION_DOWNLOAD_COMPLETE");
				// A missing extra yields id 0.
				long nID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(nID);
				
				downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				Cursor cursor = downloadManager.query(query);
			
				String strPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				String strUrl = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				if (strUrl.equals(strPath)) {
					downloadManager.remove(nID);
					// In this branch strPath equals the URL, so this removes the same key
					// DownloadFile wrote the id under.
					prefs.edit().remove(strPath).commit();
				}
			} else if (strAction.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			}
		}
	};

	/**
	 * Caches DownloadManager and the default preferences; all other methods rely on these two
	 * being set.
	 */
	public UpdateManager(Activity context, int platformID, boolean isHdVersion) {
		mContext = context;
		mPlatformID = platformID;
		mIsHdVersion = isHdVersion;
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Resets the shared progress fields before a fresh checkUpdate run.
	 */
	public void initUpdateState() {
		bUpdateState = true;
		mCurrentState = 0;
		mUpdateInfoProgress = 0;
	}

	/**
	 * mLocalInfo is cleared first, so a missing file or parse failure leaves it null, which
	 * checkUpdate treats as needing a fresh unpack.
	 */
	public void LoadLocalInfo() {
		mLocalInfo = null;
		String filepath = mSavePath + "/Data/localinfo.xml";
		File file = new File(filepath);
		try {
			InputStream inStream = new BufferedInputStream(new FileInputStream(file));
			ParseXmlService service = new ParseXmlService();
			mLocalInfo = service.parseXml(inStream, "table", "local" + mPlatformID);
			inStream.close();
		} catch (Exception e) {
			Log.e("LoadLocalInfo", "Exception");
		}
	}

	/**
	 * Decides the next step in order: resume patch unpack, finish a leftover data.zip, unpack when
	 * the bundled version is newer or the local file is missing/unreadable, else check mirrors.
	 * Returns UNZIPPING only when unZipRaw was started. The unpack threads call it again when
	 * done, so it is re-entered on a worker thread.
	 */
	public int checkUpdate() {
		// Without mounted external storage the whole sequence stops by clearing bUpdateState.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String sdpath = Environment.getExternalStorageDirectory() + "/";

			if (mIsHdVersion) {			
				mSavePath = sdpath + "SghxHD";
			} else {
				mSavePath = sdpath + "Sghx";
			}
			File SGfile = new File(mSavePath);
			// The Download subfolder is created only together with a new root folder.
			if (!SGfile.exists()) {
				SGfile.mkdir();
				String downloadpath = mSavePath + "/Download";
				File DownloadFile = new File(downloadpath);
				DownloadFile.mkdir();
			}

			// A patch whose unpacking was cut off is unpacked again; a name whose file is gone is forgotten.
			String strPatchName = prefs.getString("PatchName", "");
			if (!strPatchName.isEmpty()) {
				// Patches from DownloadManager land in the app's external files dir, so that is
				// where a resumed name is looked up.
				if (new File(mContext.getExternalFilesDir(null), strPatchName).exists()) {
					new unZipPatch().start();
					return NORMAL_UPDATE;
				}
				prefs.edit().remove("PatchName").commit();
			}

			// unZipRaw deletes data.zip only after a successful extraction, so a leftover one
			// means that unpack did not finish.
			String rawdatapath = mSavePath + "/data.zip";
			File rawdatafile = new File(rawdatapath);
			if (rawdatafile.exists()) {
				new unZipRaw().start();
				return UNZIPPING;
			}

			String filepath = mSavePath + "/Data/localinfo.xml";
			Log.e("checkUpdate", filepath);
			File file = new File(filepath);
			boolean needUnzip = false;

			if (file.exists()) {				
				Log.d("checkUpdate", "Data/localinfo.xml exists");
				LoadLocalInfo();
				// compare the unpacked local info with the one bundled in the raw resources

				HashMap<String, String> rawLocalInfo;
				try {
					InputStream ins;
					// The bundled localinfo resource is found by name; if it can't be opened or
					// parsed the sequence stops rather than compare against nothing.
					ins = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("localinfo", "raw", mContext.getPackageName()));
					ParseXmlService serv = new ParseXmlService();
					rawLocalInfo = serv.parseXml(ins, "table", "local" + mPlatformID);
					ins.close();
				} catch (Exception e) {
					bUpdateState = false;
					Log.e("checkUpdate", "LoadRawLocalInfo Exception local" + mPlatformID);
					return NORMAL_UPDATE;
				}

				if (mLocalInfo != null && rawLocalInfo != null) {	
					int localver = Integer.valueOf(mLocalInfo.get("version"));
					int tempver = Integer.valueOf(rawLocalInfo.get("version"));
					// E.g. unpacked version 3 and bundled version 5 unpack again; equal or higher
					// local versions keep the unpacked data.
					if (tempver > localver) {	
						new unZipRaw().start();
						return UNZIPPING;	
					}					
				} else {
					// An unreadable unpacked file with a readable bundled one is unpacked again;
					// if both are null it only logs and falls to the stop below.
					if (mLocalInfo == null && rawLocalInfo != null) {
						needUnzip = true;
					} else {
						Log.e("checkUpdate", "rawLocalInfo is null!");
					}
				}			
			} else {
				Log.e("checkUpdate", "11111111111111111111111111111");
				needUnzip = true;
			}

			if (needUnzip) {
				Log.d("checkUpdate", "Data/localinfo.xml not exists");
				new unZipRaw().start();
				return UNZIPPING;
			}

			// Only reached when the unpacked version is current, so the mirrors are asked for
			// anything newer.
			if (mLocalInfo != null) {
				new downloadUpdateInfo().start();
			} else {
				Log.e("checkUpdate", "3333333333333333333333333333");
				bUpdateState = false;
			}
		} else {
			Log.e("checkUpdate", "2222222222222222222222222");
			bUpdateState = false;
		}
		return NORMAL_UPDATE;
	}

	/**
	 * Enqueues at most once per URL: the id is stored under the URL, and later calls return the
	 * stored id without a new request. With no DownloadManager, 0 is stored; the next call sees 0,
	 * drops the key and returns 0, and the call after that enqueues again. Exceptions are logged
	 * and the id so far is returned.
	 */
	public long DownloadFile(String strUrl, String strFileName, boolean bNotification) {
		Log.d("DownloadFile", strUrl + " to " + strFileName);
		long nID = 0;
		try {
			if (!prefs.contains(strUrl)) {
				if (downloadManager != null) {					
					Uri uri = Uri.parse(strUrl);
					DownloadManager.Request request = new DownloadManager.Request(uri);			
					Log.d("DownloadFile", "prepare request");
					request.setShowRunningNotification(bNotification);
					request.setVisibleInDownloadsUi(false);
					// Saves under the app's external files dir with the given name, which
					// downloadPatch and checkUpdate later read.
					request.setDestinationInExternalFilesDir(mContext, null, strFileName);
					Log.d("DownloadFile", "start request");
					nID = downloadManager.enqueue(request);
					Log.d("DownloadFile", "end request");
				} else {
					Log.e("DownloadFile", "downloadManager is null");
				}
				prefs.edit().putLong(strUrl, nID).commit();
			} else {
				nID = prefs.getLong(strUrl, 0);
				if (nID == 0) {
					prefs.edit().remove(strUrl).commit();
				}
			}
		} catch (Exception e) {
			Log.e("DownloadFile", e.getMessage());
		}
		return nID;
	}

	/**
	 * Drops every key, including PatchName and all stored download ids.
	 */
	public void ClearPrefs() {
		prefs.edit().clear().commit();
	}

	public void RemovePrefs(String strUrl) {
		prefs.edit().remove(strUrl).commit();
	}

	/**
	 * Does nothing unless a nonzero id is stored for the URL.
	 */
	public void DeleteDownloadFile(String strUrl) {
		long nID = prefs.getLong(strUrl, 0);
		if (nID != 0) {
			downloadManager.remove(nID);
			prefs.edit().remove(strUrl).commit();
		}
	}

	/**
	 * Leaves any preference entry as it is; downloadPatch uses this after a checksum mismatch,
	 * when QueryDownloadStatus has already dropped the URL key, so the retry enqueues anew.
	 */
	public void DeleteDownloadFile(long nID) {
		downloadManager.remove(nID);
	}

	/**
	 * Returns the DownloadManager status, or STATUS_FAILED when no id is stored, the row is gone
	 * or the query throws. It also refreshes the byte counters and percentage. Failed and
	 * successful results drop the URL key, so the next DownloadFile for that URL starts a new
	 * download.
	 */
	public long QueryDownloadStatus(String strUrl) {
		long result = DownloadManager.STATUS_FAILED;
		DownloadManager.Query query = new DownloadManager.Query();
		long nID = prefs.getLong(strUrl, 0);
		if (nID == 0) {
			mUpdateInfoProgress = 0;
		} else {
			try {
				query.setFilterById(nID);
				Cursor cursor = downloadManager.query(query);
				if (cursor.moveToFirst()) {
					int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
					m_lTotalSizeBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					m_lCurrentSizeBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					// E.g. 300 of 1200 bytes gives 25.
					mUpdateInfoProgress = (int) ((m_lCurrentSizeBytes / (float) m_lTotalSizeBytes) * 100);
					switch (status) {
					case DownloadManager.STATUS_FAILED:
						Log.d("QueryDownloadStatus", "STATUS_FAILED");
						downloadManager.remove(nID);
						prefs.edit().remove(strUrl).commit();
						break;
					case DownloadManager.STATUS_PAUSED:
						Log.d("QueryDownloadStatus", "STATUS_PAUSED");
						break;
					case DownloadManager.STATUS_PENDING:
						Log.d("QueryDownloadStatus", "STATUS_PENDING");
						break;
					case DownloadManager.STATUS_RUNNING:
						Log.d("QueryDownloadStatus", "STATUS_RUNNING " + m_lCurrentSizeBytes + "/" + m_lTotalSizeBytes);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						Log.d("QueryDownloadStatus", "STATUS_SUCCESSFUL");

						String strPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						// A finished row whose local URI equals the source URL is removed and
						// reported as failed.
						if (strUrl.equals(strPath)) {
							downloadManager.remove(nID);
							prefs.edit().remove(strUrl).commit();
							status = DownloadManager.STATUS_FAILED;
						} else {
							prefs.edit().remove(strUrl).commit();
						}
						break;
					default:
						Log.d("QueryDownloadStatus", "status" + status);
						break;
					}
					cursor.close();
					// Assigned after the switch so the override to STATUS_FAILED above is what the
					// caller sees.
					result = status;
				} else {
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("QueryDownloadStatus", e.getMessage());
			}
		}
		return result;
	}

	public void InstallApk(String strFile) {
		File apkfile = new File(strFile);
		if (apkfile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
	}

	/**
	 * Relaunches the app's launch activity with CLEAR_TOP.
	 */
	public void RestartApk(Activity ctx) {

		Intent i = ctx.getBaseContext().getPackageManager().getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	/**
	 * Shown after a DownloadManager patch failure; posted to the UI thread because dialogs are
	 * built there. Ignore skips to the server list, retry downloads the patch again over plain
	 * HTTP; if the dialog can't be built the sequence goes on to the server list.
	 */
	private void showDownloadAlert() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					new AlertDialog.Builder(mContext)
							.setMessage(mContext.getText(mContext.getResources().getIdentifier("text_download_alert", "string", mContext.getPackageName()))
									.toString())
							.setPositiveButton(mContext.getResources().getIdentifier("text_download_ignore", "string", mContext.getPackageName()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new downloadServerlist().start();
										}
									})
							.setNegativeButton(mContext.getResources().getIdentifier("text_download_retry", "string", mContext.getPackageName()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new downloadPatchByHttp().start();
										}
									}).create().show();
				} catch (Exception e) {
					Log.e("showDownloadAlert", e.getMessage());
					new downloadServerlist().start();
				}
			}
		});
	}

	/**
	 * Shown after the HTTP patch path fails; ignore goes on to the server list, quit kills the
	 * process.
	 */
	private void showDownloadHttpAlert() {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				try {
					new AlertDialog.Builder(mContext)
							.setMessage(mContext.getText(mContext.getResources().getIdentifier("text_download_failed", "string", mContext.getPackageName()))
									.toString())
							.setPositiveButton(mContext.getResources().getIdentifier("text_download_ignore", "string", mContext.getPackageName()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new downloadServerlist().start();
										}
									})
							.setNegativeButton(mContext.getResources().getIdentifier("text_download_quit", "string", mContext.getPackageName()),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											android.os.Process.killProcess(android.os.Process.myPid());
											System.exit(0);
										}
									}).create().show();
				} catch (Exception e) {
					Log.e("showDownloadAlert", e.getMessage());
					new downloadServerlist().start();
				}
			}
		});
	}

	/**
	 * Copies the bundled raw "data" resource to data.zip, extracts it into the save folder,
	 * deletes the zip and reruns checkUpdate. On failure the zip is kept and bUpdateState is
	 * cleared. Each thread tells the Unity "Main Camera" object which step began, e.g.
	 * "unZipRawRun".
	 */
	private class unZipRaw extends Thread {
		public void run() {
			Log.d("unZipRaw", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipRawRun");
			InputStream ins = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("data", "raw", mContext.getPackageName()));
			String filepath = mSavePath + "/data.zip";
			File file = new File(filepath);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream os = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int bytesRead;
				// Stops at end of stream, when read returns -1.
				while ((bytesRead = ins.read(buffer)) > 0) {
					os.write(buffer, 0, bytesRead);
				}
				os.close();
				ins.close();
				ZipUtils.unZipFile(file, mSavePath + "/");
			} catch (ZipException e) {
				bUpdateState = false;
				Log.e("unZipRaw", "ZipException");
				return;
			} catch (IOException e) {
				bUpdateState = false;
				Log.e("unZipRaw", "IOException");
				return;
			}
			file.delete(); // delete data.zip
			Log.d("unZipPatch", "UNZIP_FINISH");
			mCurrentState = UNZIP_FINISH;
			// The next pass sees the freshly unpacked localinfo.xml and goes on to the version
			// checks.
			checkUpdate();
		}
	}

	/**
	 * Unpacks a DownloadManager patch from the external files dir. PatchName is saved before
	 * extraction and removed after success or failure, so only a process killed mid-unpack leaves
	 * it behind for checkUpdate to resume.
	 */
	private class unZipPatch extends Thread {
		public void run() {
			Log.d("unZipPatch", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipPatchRun");
			String strPatchName = prefs.getString("PatchName", "");
			if (strPatchName.isEmpty()) {
				// On the resume path the saved name is used, so mUpdateInfo is only read on a
				// fresh run.
				strPatchName = mUpdateInfo.get("PatchName");
			}
			String filepath = mContext.getExternalFilesDir(null).getPath() + "/" + strPatchName;
			File file = new File(filepath);
			if (file.exists()) {
				try {
					prefs.edit().putString("PatchName", strPatchName).commit();
					ZipUtils.unZipFile(file, mSavePath + "/");
				} catch (ZipException e) {
					bUpdateState = false;
					Log.e("unZipPatch", "ZipException");
					prefs.edit().remove("PatchName").commit();
					return;
				} catch (IOException e) {
					bUpdateState = false;
					Log.e("unZipPatch", "IOException");
					prefs.edit().remove("PatchName").commit();
					return;
				}
				Log.d("unZipPatch", "UNZIP_FINISH");
				mCurrentState = UNZIP_FINISH;
				prefs.edit().remove("PatchName").commit();
				checkUpdate();
			} else {
				// With no patch file there is nothing to unpack, so the sequence moves to the
				// server list.
				new downloadServerlist().start();
			}
		}
	}

	/**
	 * Same as unZipPatch, but reads the patch from the save folder, where downloadPatchByHttp
	 * writes it.
	 */
	private class unZipPatchHttp extends Thread {
		public void run() {
			Log.d("unZipPatch", "run...");
			mCurrentState = UNZIPPING;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "unZipPatchRun");
			String strPatchName = mUpdateInfo.get("PatchName");
			String filepath = mSavePath + "/" + strPatchName;
			File file = new File(filepath);
			if (file.exists()) {
				try {
					prefs.edit().putString("PatchName", strPatchName).commit();
					ZipUtils.unZipFile(file, mSavePath + "/");
				} catch (ZipException e) {
					bUpdateState = false;
					Log.e("unZipPatch", "ZipException");
					prefs.edit().remove("PatchName").commit();
					return;
				} catch (IOException e) {
					bUpdateState = false;
					Log.e("unZipPatch", "IOException");
					prefs.edit().remove("PatchName").commit();
					return;
				}
				Log.d("unZipPatch", "UNZIP_FINISH");
				mCurrentState = UNZIP_FINISH;
				prefs.edit().remove("PatchName").commit();
				checkUpdate();
			} else {
				new downloadServerlist().start();
			}
		}
	}

	/**
	 * Tries the mirrors in order with URL base/version/updateinfo.xml, e.g. version 7 gives
	 * base/7/updateinfo.xml. The first mirror that answers is saved to the save folder, parsed and
	 * compared; a newer remote version starts downloadPatch, otherwise the server list step. An
	 * exception moves on to the next mirror, and a missing mirror key ends the search.
	 */
	private class downloadUpdateInfo extends Thread {
		public void run() {
			Log.d("downloadUpdateInfo", "run...");
			mCurrentState = DOWNLOAD_UPDATE;
			mUpdateInfoProgress = 0;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadUpdateInfoRun");
			for (int i = 1; i < MAX_UPDATEINFO_URL; ++i) {
				String strName = "UpdateInfoURL" + i;
				if (!mLocalInfo.containsKey(strName)) {
					Log.e("downloadUpdateInfo", "DOWNLOAD_UPDATE_FAILED");
					mCurrentState = DOWNLOAD_UPDATE_FAILED;
					new downloadServerlist().start();
					return;
				}
				try {
					URL url = new URL(mLocalInfo.get(strName) + "/" + mLocalInfo.get("version") + "/updateinfo.xml");
					Log.d("downloadUpdateInfo", mLocalInfo.get(strName) + "/" + mLocalInfo.get("version") + "/updateinfo.xml");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					HttpURLConnection.setFollowRedirects(true);
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10000);
					conn.connect();
					int length = conn.getContentLength();
					// No content type is treated as no answer from this mirror.
					if (conn.getContentType() == null) {
						conn.disconnect();
						continue;
					}
					int count = 0;
					byte[] buf = new byte[1024];
					File updateFile = new File(mSavePath, "updateinfo.xml");
					FileOutputStream fos = new FileOutputStream(updateFile);
					InputStream is = conn.getInputStream();
					int numread = 0;
					while ((numread = is.read(buf)) > 0) {
						count += numread;
						mUpdateInfoProgress = (int) ((count / (float) length) * 100);
						Log.d("downloadUpdateInfo", "DOWNLOAD_UPDATE" + mUpdateInfoProgress);
						fos.write(buf, 0, numread);
					}

					conn.disconnect();
					fos.close();
					is.close();
					Log.d("downloadUpdateInfo", "DOWNLOAD_UPDATE_FINISH");
					mCurrentState = DOWNLOAD_UPDATE_FINISH;
					mUpdateInfoProgress = 100;

					String filepath = mSavePath + "/updateinfo.xml";
					File file = new File(filepath);
					if (file.exists()) {
						try {
							InputStream inStream = new BufferedInputStream(new FileInputStream(file));
							ParseXmlService service = new ParseXmlService();
							mUpdateInfo = service.parseXml(inStream, "", "");
							inStream.close();
						} catch (Exception e) {
							Log.d("downloadUpdateInfo", "Exception");
							mCurrentState = DOWNLOAD_UPDATE_FAILED;
							new downloadServerlist().start();
							return;
						}
					}

					if (mUpdateInfo != null) {
						// Both versions are compared as integers, e.g. local 7 and remote 8 start
						// the patch download.
						int localver = Integer.valueOf(mLocalInfo.get("version"));
						int updatever = Integer.valueOf(mUpdateInfo.get("version"));

						if (updatever > localver) {
							new downloadPatch().start();
						} else {
							new downloadServerlist().start();
						}
					}
					// Returns after the first mirror that delivered a file.
					return;

				} catch (MalformedURLException e) {
					Log.e("downloadUpdateInfo", "MalformedURLException");
					continue;
				} catch (FileNotFoundException e) {
					Log.e("downloadUpdateInfo", "FileNotFoundException");
					continue;
				} catch (IOException e) {
					Log.e("downloadUpdateInfo", "IOException");
					continue;
				} catch (Exception e) {
					Log.e("downloadUpdateInfo", e.getMessage());
					continue;
				}
			}

			// Skipped when a mirror had already reached DOWNLOAD_UPDATE_FINISH before an exception
			// sent the loop on.
			if (mCurrentState != DOWNLOAD_UPDATE_FINISH) {
				new downloadServerlist().start();
			}
		}
	}

	/**
	 * Enqueues the patch and polls QueryDownloadStatus until it reports failed or successful; each
	 * poll also refreshes the progress fields. A failure shows the retry dialog. On success the
	 * file's MD5 is compared case-insensitively with updateinfo; a mismatch deletes the download
	 * and starts a new downloadPatch thread. A matching file is installed if it is an apk,
	 * otherwise unpacked.
	 */
	private class downloadPatch extends Thread {
		public void run() {
			Log.d("downloadPatch", "run...");
			mCurrentState = DOWNLOAD_PATCH;
			mUpdateInfoProgress = 0;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadPatchRun");
			String strPatchName = mUpdateInfo.get("PatchName");
			String strUrl = mUpdateInfo.get("PatchURL");
			try {
				Log.d("downloadPatch", "start DownloadFile");
				long nID = DownloadFile(strUrl, strPatchName, false);
				long status;
				Log.d("downloadPatch", "start QueryDownloadStatus...");
				do {
					// A URL stored with id 0, as DownloadFile does without a DownloadManager,
					// reports STATUS_FAILED on the first poll.
					status = QueryDownloadStatus(strUrl);
				} while (status != DownloadManager.STATUS_FAILED && status != DownloadManager.STATUS_SUCCESSFUL);
				Log.d("downloadPatch", "end QueryDownloadStatus...");
				if (status == DownloadManager.STATUS_FAILED) {
					Log.d("downloadPatch", "DOWNLOAD_PATCH_FAILED");
					mCurrentState = DOWNLOAD_PATCH_FAILED;
					showDownloadAlert();
					return;
				} else if (status == DownloadManager.STATUS_SUCCESSFUL) {
					Log.d("downloadPatch", "DOWNLOAD_PATCH_FINISH");
					mCurrentState = DOWNLOAD_PATCH_FINISH;
					String destpath = mContext.getExternalFilesDir(null).getPath() + "/" + strPatchName;
					Log.d("downloadPatch", destpath);

					Log.d("downloadPatch", "CHECK_MD5");
					String srcmd5 = mUpdateInfo.get("MD5");
					String dstmd5 = MD5.md5sum(destpath);
					if (srcmd5.compareToIgnoreCase(dstmd5) != 0) {
						Log.e("downloadPatch", "MD5 NOT EQUAL!");
						DeleteDownloadFile(nID);
						Log.d("downloadPatch", "restart downloadPatch");
						new downloadPatch().start();
						return;
					}

					File file = new File(destpath);
					if (file.exists()) {
						// The name is lowercased first, so "Patch.APK" also goes to the installer.
						if (strPatchName.toLowerCase().endsWith("apk")) {
							InstallApk(destpath);
						} else {
							new unZipPatch().start();
						}
					} else {
						new downloadServerlist().start();
					}

				}
			} catch (Exception e) {
				Log.e("downloadPatch", e.getMessage());
				mCurrentState = DOWNLOAD_PATCH_FAILED;
				showDownloadAlert();
			}
		}
	}

	/**
	 * Fallback chosen from the retry button: streams PatchURL into the save folder, checks the MD5
	 * and installs or unpacks like downloadPatch. A mismatch or exception shows the ignore-or-quit
	 * dialog instead of retrying. With no content type the thread ends without starting another
	 * step.
	 */
	private class downloadPatchByHttp extends Thread {
		public void run() {
			Log.d("downloadPatchByHttp", "run...");
			mCurrentState = DOWNLOAD_PATCH;
			mUpdateInfoProgress = 0;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadPatchRun");
			String strPatchName = mUpdateInfo.get("PatchName");
			String strUrl = mUpdateInfo.get("PatchURL");

			try {
				Log.d("downloadPatchByHttp", "start DownloadFile");
				URL url = new URL(strUrl);
				Log.d("downloadPatchByHttp", url.toString());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				HttpURLConnection.setFollowRedirects(true);
				conn.setInstanceFollowRedirects(true);
				conn.setConnectTimeout(10000);
				Log.d("downloadPatchByHttp", "openConnection");
				conn.connect();
				Log.d("downloadPatchByHttp", "connect");
				int length = conn.getContentLength();
				Log.d("downloadPatchByHttp", "length: " + length);
				if (conn.getContentType() != null) {
					int count = 0;
					byte[] buf = new byte[8192];
					File patchFile = new File(mSavePath, strPatchName);
					patchFile.createNewFile();
					Log.d("downloadPatchByHttp", "new file");
					FileOutputStream fos = null;
					InputStream is = conn.getInputStream();
					Log.d("downloadPatchByHttp", "getInputStream");
					int numread = 0;
					while ((numread = is.read(buf)) > 0) {
						if (fos == null) {
							// Opened on the first chunk, so an empty body leaves only the empty
							// file created above.
							fos = new FileOutputStream(patchFile);
						}
						count += numread;
						mUpdateInfoProgress = (int) ((count / (float) length) * 100);
						Log.d("downloadPatchByHttp", "DOWNLOAD_PATCH" + mUpdateInfoProgress);
						fos.write(buf, 0, numread);
					}

					conn.disconnect();
					if (fos != null) {
						fos.close();
					}
					is.close();
					Log.d("downloadPatchByHttp", "DOWNLOAD_PATCH_FINISH");

					mCurrentState = DOWNLOAD_PATCH_FINISH;
					String destpath = mSavePath + "/" + strPatchName;
					Log.d("downloadPatchByHttp", destpath);

					Log.d("downloadPatchByHttp", "CHECK_MD5");
					String srcmd5 = mUpdateInfo.get("MD5");
					String dstmd5 = MD5.md5sum(destpath);
					if (srcmd5.compareToIgnoreCase(dstmd5) != 0) {
						Log.e("downloadPatchByHttp", "MD5 NOT EQUAL!");
						Log.d("downloadPatchByHttp", "show alert dialog");
						showDownloadHttpAlert();
						return;
					}

					File file = new File(destpath);
					if (file.exists()) {
						if (strPatchName.toLowerCase().endsWith("apk")) {
							InstallApk(destpath);
						} else {
							new unZipPatchHttp().start();
						}
					} else {
						new downloadServerlist().start();
					}
				}
			} catch (Exception e) {
				Log.e("downloadPatchByHttp", e.getMessage());
				mCurrentState = DOWNLOAD_PATCH_FAILED;
				showDownloadHttpAlert();
			}
		}
	}

	/**
	 * Fetches ServerlistURL/serverlist.xml into Data/config. It clears bUpdateState after success,
	 * a caught failure or a missing URL key.
	 */
	private class downloadServerlist extends Thread {
		public void run() {
			Log.d("downloadServerlist", "run...");
			mCurrentState = DOWNLOAD_SERVERLIST;
			mUpdateInfoProgress = 0;
			UnityPlayer.UnitySendMessage("Main Camera", "OnMessage", "downloadServerlistRun");

			String strName = "ServerlistURL";
			if (!mLocalInfo.containsKey(strName)) {
				Log.e("downloadServerlist", strName);
			} else {
				try {
					URL url = new URL(mLocalInfo.get(strName) + "/serverlist.xml");
					Log.d("downloadServerlist", url.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					HttpURLConnection.setFollowRedirects(true);
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(10000);
					Log.d("downloadServerlist", "openConnection");
					conn.connect();
					Log.d("downloadServerlist", "connect");
					int length = conn.getContentLength();
					Log.d("downloadServerlist", "length: " + length);
					String type = conn.getContentType();
					if (type != null) {
						int count = 0;
						byte[] buf = new byte[1024];
						File updateFile = new File(mSavePath + "/Data/config", "serverlist.xml");
						// Needs Data/config to exist; otherwise the IOException path marks the
						// step failed.
						if (!updateFile.exists()) {
							updateFile.createNewFile();
						}
						Log.d("downloadServerlist", "new file");
						FileOutputStream fos = null;
						InputStream is = conn.getInputStream();
						Log.d("downloadServerlist", "getInputStream");
						int numread = 0;
						while ((numread = is.read(buf)) > 0) {
							if (fos == null) {
								// Opened only when data arrives, so an empty body keeps the
								// previous server list rather than truncating it.
								fos = new FileOutputStream(updateFile);
							}
							count += numread;
							mUpdateInfoProgress = (int) ((count / (float) length) * 100);
							Log.d("downloadServerlist", "DOWNLOAD_SERVERLIST" + mUpdateInfoProgress);
							fos.write(buf, 0, numread);
						}

						conn.disconnect();
						if (fos != null) {
							fos.close();
						}

						is.close();
						Log.d("downloadServerlist", "DOWNLOAD_SERVERLIST_FINISH");
						mCurrentState = DOWNLOAD_SERVERLIST_FINISH;
						mUpdateInfoProgress = 100;
					}

				} catch (MalformedURLException e) {
					Log.d("downloadServerlist", "MalformedURLException");
					mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
				} catch (FileNotFoundException e) {
					Log.d("downloadServerlist", "FileNotFoundException");
					mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
				} catch (IOException e) {
					Log.d("downloadServerlist", "IOException");
					mCurrentState = DOWNLOAD_SERVERLIST_FAILED;
				}
			}
			bUpdateState = false;
		}
	}
}
