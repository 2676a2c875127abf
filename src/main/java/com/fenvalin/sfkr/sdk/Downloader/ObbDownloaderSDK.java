/*
 * Connects the Android expansion-file downloader library to a Unity scene object. It checks
 * whether the main expansion file for the app's version code is present at the expected size. If
 * it is not, it starts the download service and passes the service's state and progress to Unity
 * as UnitySendMessage calls. checkXAPKZipFiles creates the client stub, onStart and onStop connect
 * and disconnect it, and onServiceConnected sets mRemoteService. The pause, resume and cellular
 * export methods use mRemoteService, so they must only be called after the service has connected.
 */
package com.fenvalin.sfkr.sdk.Downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.fenvalin.sfkr.R;
import com.fenvalin.sfkr.sdk.SDKBase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbDownloaderSDK extends SDKBase implements IDownloaderClient
{
	/**
	 * Scene path of the Unity GameObject that receives every callback from this class; renaming
	 * that object in Unity means no message arrives.
	 */
	private final String UNITY_OBJ_NAME = "UI Root ObbUpdating_Korean/UpdatePanel/CloseTween/HintConfirm";
	
	/**
	 * Last text sent by SendMsgOnDownloadStateChangedTips; a new send happens only when the !=
	 * check against this field is true.
	 */
	private String mText;

	/**
	 * Last JSON state string sent by SendMsgOnDownloadStateChanged, checked the same way to skip
	 * repeated sends.
	 */
	private String mStateStr;

	private XAPKFile xAPKS;

	/**
	 * Stays null until checkXAPKZipFiles finds a download is needed, so onStart and onStop do
	 * nothing before that.
	 */
	private IStub mDownloaderClientStub;

	/**
	 * Set only in onServiceConnected; null until the download service has connected.
	 */
	private IDownloaderService mRemoteService;

	public ObbDownloaderSDK(Activity activity)
	{
		super(activity);
		Log.d("Unity", "ObbDownloaderSDK Init");

		// The file counts as delivered only if its version equals the app's versionCode (0 when
		// the lookup fails) and its size is exactly 631108953 bytes.
		xAPKS = new XAPKFile(true, // true: main file; false: patch file
				getVersionCode(), // version number of xAPK file
				631108953L // file size, in bytes
		);

	}

	private boolean expansionFilesDelivered()
	{
		String main = Helpers.getExpansionAPKFileName(_activity, xAPKS.mIsMain, xAPKS.mFileVersion);
		if (Helpers.doesFileExist(_activity, main, xAPKS.mFileSize, false))
		{
			return true;
		}
		return false;
	}

	private void checkXAPKZipFiles()
	{
		// Already delivered: Unity gets OnCheckXAPKZipFilesCallback at once and no service is
		// started.
		if (!expansionFilesDelivered())
		{
			try
			{
				Intent launchIntent = _activity.getIntent();
				// Rebuilds an intent for this same activity, copying the launch action and
				// categories, so the download notification can bring the activity back; CLEAR_TOP
				// reuses an existing instance.
				Intent intentToLaunchThisActivityFromNotification = new Intent(_activity, _activity.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				if (launchIntent.getCategories() != null)
				{
					for (String category : launchIntent.getCategories())
					{
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}

				PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
				// Returns NO_DOWNLOAD_REQUIRED when nothing needs fetching; any other result means
				// the download service was started.
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_activity, pendingIntent, SampleDownloaderService.class);

				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
				{
					// The stub routes service callbacks to this object. The method returns without
					// a check callback, so Unity learns of progress only through the state and
					// progress messages.
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
					if (mDownloaderClientStub != null)
					{
						mDownloaderClientStub.connect(_activity);
					}
					return;
				}
				// The service reports nothing to download, so Unity is told to continue, just as
				// in the delivered case.
				SendMessageToUntiy("OnCheckXAPKZipFilesCallback");
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// Thrown when the app cannot look up its own package; Unity gets no callback in
				// this path.
				Log.e(DownloadsDB.LOG_TAG, "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		}else
		{
			SendMessageToUntiy("OnCheckXAPKZipFilesCallback");
		}
	}

	/**
	 * Must be forwarded from the activity's own onStart and onStop so that the stub's binding
	 * follows the activity's visibility.
	 */
	public void onStart()
	{
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.connect(_activity);
		}
	}

	public void onStop()
	{
		if (null != mDownloaderClientStub)
		{
			mDownloaderClientStub.disconnect(_activity);
		}
	}

	@Override
	public void onServiceConnected(Messenger messenger)
	{
		Log.d(DownloadsDB.LOG_TAG, "onServiceConnected");
		// Wraps the service messenger in a proxy and hands it the stub's messenger, so the service
		// sends state and progress updates to this client.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(messenger);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		Log.d(DownloadsDB.LOG_TAG, "onServiceConnected "+newState);
		// The raw state integer is sent as a decimal string, for example "4", and the Unity side
		// interprets it.
		SendMessageToUntiy("OnDownloadStateChangedCallback", newState+""); 
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		Log.d(DownloadsDB.LOG_TAG, "onDownloadProgress");
		JSONObject callbackStr = new JSONObject();
		try 
		{
	        callbackStr.put("speedStr", _activity.getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.mCurrentSpeed)));
	        callbackStr.put("timeRemainingStr", _activity.getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.mTimeRemaining)));
	        // Integer percent: 50000000 of 631108953 bytes gives 5000000000 / 631108953 = 7, so
	        // "7%". A zero total would throw ArithmeticException here.
	        callbackStr.put("precentStr",Long.toString(progress.mOverallProgress * 100L / progress.mOverallTotal) + "%");
	        // Shifting right by 8 divides by 256 so byte counts fit in an int. For example,
	        // 631108953 >> 8 = 2465269, and Unity receives both totals in these 256-byte units.
	        callbackStr.put("overallTotal",(int) (progress.mOverallTotal >> 8));
	        callbackStr.put("overallProgress",(int) (progress.mOverallProgress >> 8));
	        callbackStr.put("fractionStr",Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));

			SendMessageToUntiy("OnDownloadProgressChangedCallback", callbackStr.toString());
		} catch (JSONException e) {
			Log.d(DownloadsDB.LOG_TAG, "onDownloadProgress error:"+e.getMessage());
		}
	}

	private void SendMsgOnDownloadStateChangedTips(int newState) 
	{
		// Maps the state to its localized string resource and sends the result through the String
		// overload.
		SendMsgOnDownloadStateChangedTips(_activity.getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
	}

	private void SendMsgOnDownloadStateChangedTips(String text) 
	{
		if(mText!=text)
		{	
			mText = text;
			SendMessageToUntiy("onDownloadStateChangedTips", text);
		}
	}

	private void SendMsgOnDownloadStateChanged(boolean showDashboard, boolean showCellMessage, boolean paused, boolean indeterminate)
	{
		JSONObject callbackStr = new JSONObject();
		try {
			callbackStr.put("showDashboard", showDashboard);
			callbackStr.put("showCellMessage", showCellMessage);
			callbackStr.put("paused", paused);
			callbackStr.put("indeterminate", "indeterminate");
			String curState = callbackStr.toString();
			if(mStateStr != curState)	
			{
				mStateStr = curState;
				SendMessageToUntiy("OnDownloadStateChanged", curState);
			}
		} catch (JSONException e) {
			Log.d(DownloadsDB.LOG_TAG, "SendMsgOnDownloadStateChanged error:"+e.getMessage());
		}
	}

	private void SendMessageToUntiy(String methodName)
	{
		// UnitySendMessage always takes a string argument, so calls without a parameter send an
		// empty one.
		SendMessageToUntiy(methodName, "");
	}
			
	private void SendMessageToUntiy(String methodName, String param) {
		UnityPlayer.UnitySendMessage(UNITY_OBJ_NAME, methodName, param);
	}
	
	/** 导出 */
	
	
	public void checkXAPKZipFiles_Export() 
	{
		// Unity's entry point for the check; the result arrives as OnCheckXAPKZipFilesCallback or
		// as later download callbacks.
		checkXAPKZipFiles();
	}
	
	public void setFlagsDownloadOverCellular_Export() 
	{
		// Allows downloading over the cellular network, then resumes. mRemoteService must already
		// be set by onServiceConnected, otherwise this throws NullPointerException.
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		mRemoteService.requestContinueDownload();
	}
	
	public void openWifiSetting_Export() 
	{
		// Opens the system Wi-Fi settings so the user can join a Wi-Fi network instead of using
		// cellular data.
		_activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
	
	public void setDownloadState_Export(boolean flags) 
	{
		// true resumes the download and false pauses it; like the method above, this needs a
		// connected service.
		if(flags)
		{
			mRemoteService.requestContinueDownload();
		}
		else
		{
			mRemoteService.requestPauseDownload();
		}
	}

	public String getObbFilePath_Export()
	{
		String main = Helpers.getExpansionAPKFileName(_activity, xAPKS.mIsMain, xAPKS.mFileVersion);
		// Uses the same file name as the delivery check and turns it into the full path where the
		// downloader saves the file.
		return Helpers.generateSaveFileName(_activity,main);
	}	
	
	/**
	 * Describes the expected expansion APK file.
	 */
	private class XAPKFile 
	{
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) 
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Reads this package's versionCode and returns 0 if the lookup fails; that value then becomes
	 * the expected file version.
	 */
	private int getVersionCode()
	{
		PackageManager pm = _activity.getPackageManager();
		PackageInfo info;
		int versionCode = 0;
		try
		{
			info = pm.getPackageInfo(_activity.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}
	
}
