/*
 * Provides an AsyncTask base that shows a modal progress dialog in onPreExecute and cancels it in
 * onPostExecute. It can skip the run with a toast when Utils.checkNetwork reports no network.
 * Subclasses that override onPostExecute must call super for the dialog to close.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.lormebex.sdk.utils.ResUtil;
import com.lormebex.sdk.utils.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class ProgressAsyncTask<Result> extends AsyncTask<Void, Void, Result> {
	/**
	 * One ten-thread pool shared by every task started through executeIfNetOk, so up to ten such
	 * tasks run at once.
	 */
	public static ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
	Context context;
	ProgressDialog dialog = null;
	private boolean showProgress = true;

	public ProgressAsyncTask(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	public ProgressAsyncTask(Context context) {
		this(context, true);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		super.onPostExecute(result);
	}
	
	@Override
	protected void onPreExecute() {
		if (showProgress) {
			// context is used to show a dialog, so callers pass an Activity, as GumpSDK does.
			dialog = ProgressDialog.show(context, "", ResUtil.getString(context, "loading"));
		}
		super.onPreExecute();
	}

	private boolean checkNet() {
		boolean netState = Utils.checkNetwork(context);
		if (!netState) {
			Toast.makeText(context, ResUtil.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
		}
		return netState;
	}

	@SuppressWarnings("unchecked")
	public void executeIfNetOk() {
		// With no network only the toast appears; the task never runs, so neither onPreExecute nor
		// onPostExecute is called.
		if (checkNet()) {
			executeOnExecutor(threadPool);
		}
	}

	/**
	 * Below API 11, exec is ignored and the plain execute path is used.
	 */
	public void executeOnExecutor(Executor exec) {
		// executeOnExecutor is only available from API 11
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			super.executeOnExecutor(exec, new Void[0]);
		}else{
			this.execute(new Void[0]);
		}
	}

}
