/*
 * Runs HTTP requests off the main thread through one shared instance, fetching each request's body
 * as a string, byte array or bitmap and handing the filled request back to its listener on the UI
 * thread. Single requests run independently, while a batch runs one request at a time: each
 * completion removes the head of the list and starts the next. Requests whose task could not be
 * started wait in a queue, and later completions restart them one at a time. Failed requests can
 * raise one shared error dialog, whose retry button re-runs as a batch every failure gathered
 * while it was open. Static helpers build each connection, add device and cookie headers for
 * matching hosts, and read the body only on HTTP 200.
 */
package com.solrotix.network;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.solrotix.data.EspnDataModule;
import com.solrotix.utilities.EspnUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EspnNetworkManager {

	private static final String TAG = "NetworkManager";

	private final static int HTTP_STATUS_OK = 200;

	/**
	 * Tasks started and not yet finished. Each task removes itself in onPostExecute, and
	 * cancelPendingRequests cancels and clears the rest.
	 */
	private final ArrayList<AsyncTask<EspnNetRequest, Object, EspnNetRequest>> mRunningTasks = new ArrayList<AsyncTask<EspnNetRequest, Object, EspnNetRequest>>();

	/**
	 * Created on the first getInstance call, with no locking.
	 */
	private static EspnNetworkManager sInstance;

	/**
	 * Requests whose task threw while being started. A later completion restarts them from the
	 * head.
	 */
	private final ArrayList<EspnNetRequest> mQueuedRequests = new ArrayList<EspnNetRequest>();

	/**
	 * Holds the running batch's list by reference, not a copy, so clearing it also empties the
	 * list the batch is walking.
	 */
	private ArrayList<EspnNetRequest> mPendingRequests = new ArrayList<EspnNetRequest>();

	/**
	 * Points to the error dialog on screen so that a second failure adds to it instead of opening
	 * another dialog. Both buttons set it back to null.
	 */
	private SoftReference<Dialog> mErrorDialogRef;

	/**
	 * Failures gathered while the error dialog is up. Retry re-runs them and Okay drops them.
	 */
	private ArrayList<EspnNetRequest> mErroredRequests = new ArrayList<EspnNetRequest>();
	
	/**
	 * Passed to every fetch. When true, each connection's request headers are logged.
	 */
	private boolean mDebug = false;

	public static EspnNetworkManager getInstance() {

		if (null == sInstance) {

			sInstance = new EspnNetworkManager();

		}
		return sInstance;
	}

	private EspnNetworkManager() {

		// do not instantiate
	}

	/**
	 * Cancels with interruption allowed. The list is then cleared by hand because AsyncTask calls
	 * onCancelled instead of onPostExecute for a cancelled task, so such a task never removes
	 * itself. Queued requests are left in place.
	 */
	public void cancelPendingRequests() {

		synchronized (mPendingRequests) {

			mPendingRequests.clear();

		}

		synchronized (mRunningTasks) {

			for (final AsyncTask<EspnNetRequest, Object, EspnNetRequest> task : mRunningTasks) {

				if (null != task) {

					if (!task.isCancelled()) {

						task.cancel(true);

					}

				}

			}

			mRunningTasks.clear();

		}

	}

	/**
	 * Plain GET shortcuts with no extra headers and debug off. Each returns null when the status
	 * is not 200.
	 */
	public static byte[] getBytesFromUrl(final Context context, final String url) throws Exception {

		return EspnNetworkManager.getBytesFromUrl(context, url, null, "GET", false);

	}

	/**
	 * Also returns null when the body cannot be decoded as an image or decoding runs out of
	 * memory.
	 */
	public static Bitmap getBitmapFromUrl(final Context context, final String url) throws Exception {

		return EspnNetworkManager.getBitmapFromUrl(context, url, null, "GET", false);

	}

	public static String getStringFromUrl(final Context context, final String url) throws Exception {

		return EspnNetworkManager.getStringFromUrl(context, url, null, "GET", false);

	}

	/**
	 * Removing the request from the queue first stops a queued request, restarted from
	 * onPostExecute, from being started again by the next drain.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void makeRequest(final Context context, final EspnNetRequest request) {

		if (mQueuedRequests.contains(request)) {
			mQueuedRequests.remove(request);
		}

		final AsyncTask<EspnNetRequest, Object, EspnNetRequest> task = new AsyncTask<EspnNetRequest, Object, EspnNetRequest>() {

			@Override
			protected EspnNetRequest doInBackground(final EspnNetRequest... params) {

				// Skips all network work when cancellation came before the task began.
				if (isCancelled()) {

					return null;

				}

				try {

					// Nothing is fetched when the listener is null or the type matches none of the
					// three, yet mSuccess is still set to true.
					if (params[0].mType == EspnNetRequest.JSON && params[0].mListener != null) {

						params[0].mResponse = EspnNetworkManager.getStringFromUrl(context, params[0].mUrl,params[0].mHeaders, params[0].mHttpRequestType, mDebug);

					} else if (params[0].mType == EspnNetRequest.BYTE && params[0].mListener != null) {

						params[0].mByteResponse = EspnNetworkManager.getBytesFromUrl(context, params[0].mUrl,params[0].mHeaders,params[0].mHttpRequestType, mDebug);

					} else if (params[0].mType == EspnNetRequest.BITMAP && params[0].mListener != null) {

						params[0].mBitmapResponse = EspnNetworkManager.getBitmapFromUrl(context, params[0].mUrl,params[0].mHeaders,params[0].mHttpRequestType, mDebug);

					}

					// Success means only that nothing threw. The helpers return null rather than
					// throw on a non-200 status, so a 404 still arrives here with a null response.
					params[0].mSuccess = true;

				} catch (Exception e) {

					// Any exception lands here, such as a timeout after 15 s of connecting or 10 s
					// of reading. The request is still returned so its listener hears of the
					// failure.
					params[0].mSuccess = false;

				}

				return params[0];

			}

			@Override
			protected void onPostExecute(final EspnNetRequest result) {

				synchronized (mRunningTasks) {

					mRunningTasks.remove(this);

				}

				if (!isCancelled()) {

					if (null != result && null != result.mListener) {

						// The listener runs before the dialog is shown, so it sees mSuccess false
						// first.
						result.mListener.onNetworkResponse(result);
						
						if(result.mSuccess == false) {
							showNetworkError(context, result);
						}

					}
					
					// Starts only the queue's head. That request's own completion then starts the
					// next one.
					synchronized(mQueuedRequests) {
						
						if(mQueuedRequests.size() > 0) {
							
							final EspnNetRequest queuedRequest = mQueuedRequests.get(0);
							
							if(queuedRequest != null) {
							
								makeRequest(context, queuedRequest); 
								
							}
							
						}
						
						
					}
					
				}

			}

		};

		try {

			// Run on the thread pool where available so requests are not serialized
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
			} else {
				task.execute(request);
			}

			// Recorded only after execute returned without throwing, so a task that failed to
			// start is never tracked.
			synchronized (mRunningTasks) {

				mRunningTasks.add(task);

			}

		} catch (Exception e) {

			// Starting can throw, for example RejectedExecutionException when the pool's work
			// queue is full. The request then waits for a later completion.
			synchronized (mQueuedRequests) {

				mQueuedRequests.add(request);

			}

		}
	}

	/**
	 * Example: with [A, B, C], A runs; when it finishes the list becomes [B, C] and this method
	 * runs again, starting B before A's listener is called. After C finishes the list is empty and
	 * nothing more starts.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void makeBatchRequest(final Context context, final ArrayList<EspnNetRequest> requests) {

		mPendingRequests = requests;

		final AsyncTask<EspnNetRequest, Object, EspnNetRequest> task = new AsyncTask<EspnNetRequest, Object, EspnNetRequest>() {

			// Per-task flag written in doInBackground and read in onPostExecute, which AsyncTask
			// runs after the background step ends.
			boolean error;

			@Override
			protected EspnNetRequest doInBackground(final EspnNetRequest... params) {

				if (isCancelled()) {

					return null;

				}

				try {

					if (params[0].mType == EspnNetRequest.JSON && params[0].mListener != null) {

						params[0].mResponse = EspnNetworkManager.getStringFromUrl(context, params[0].mUrl,params[0].mHeaders, params[0].mHttpRequestType, mDebug);

					} else if (params[0].mType == EspnNetRequest.BYTE && params[0].mListener != null) {

						params[0].mByteResponse = EspnNetworkManager.getBytesFromUrl(context, params[0].mUrl,params[0].mHeaders,params[0].mHttpRequestType, mDebug);

					} else if (params[0].mType == EspnNetRequest.BITMAP && params[0].mListener != null) {

						params[0].mBitmapResponse = EspnNetworkManager.getBitmapFromUrl(context, params[0].mUrl,params[0].mHeaders,params[0].mHttpRequestType, mDebug);

					}

					error = false;

				} catch (Exception e) {

					error = true;

				}

				return params[0];

			}

			@Override
			protected void onPostExecute(final EspnNetRequest result) {

				synchronized (mRunningTasks) {

					mRunningTasks.remove(this);

				}

				if (isCancelled()) {

					// Drops the head of a cancelled batch without starting the next request.
					synchronized (requests) {

						requests.remove(0);

					}

				} else {

					// The next request starts before this result is reported, so the batch keeps
					// moving even if the listener throws.
					if (requests.size() > 0) {

						synchronized (requests) {

							requests.remove(0);

						}

						makeBatchRequest(context, requests);

					}

					if (null != result) {

						// The else branch covers both an error and a null listener, so a
						// listener-less request also goes to the error dialog.
						if (null != result.mListener && !error) {

							result.mListener.onNetworkResponse(result);

						} else {
							
							showNetworkError(context, result);

						}

					}
						
					synchronized(mQueuedRequests) {
						
						if(mQueuedRequests.size() > 0) {
							
							final EspnNetRequest queuedRequest = mQueuedRequests.get(0);
							
							if(queuedRequest != null) {
							
								makeRequest(context, queuedRequest); 
								
							}
							
						}
						
						
					}

				}

			}

		};

		// An empty list ends the batch here with no task started.
		if (null != mPendingRequests && mPendingRequests.size() > 0) {

			try {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPendingRequests.get(0));
				} else {
					task.execute(mPendingRequests.get(0));
				}

				synchronized (mRunningTasks) {

					mRunningTasks.add(task);

				}

			} catch (Exception e) {

				synchronized (mQueuedRequests) {

					// If the task fails to start, the whole remaining list is queued, and each
					// item is later run as a single request, not as a batch.
					mQueuedRequests.addAll(requests);

				}

			}

		}
	}

	/**
	 * Affects only fetches started after the call.
	 */
	public void setDebug(final boolean debug) {

		mDebug = debug;

	}

	/**
	 * With close true, the dialog shows the fatal text and its button ends the process with
	 * System.exit(0). Otherwise the button just dismisses it. Being non-cancelable, the dialog can
	 * only be closed through its button.
	 */
	public static void showNetworkError(final Context context, final boolean close) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setMessage(context.getString(close ? R.string.fatal_error : R.string.error));
		builder.setNeutralButton(close ? R.string.dialog_exit : android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {

				if (close) {
					System.exit(0);
				} else {

					dialog.dismiss();

				}

			}
		});
		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Same non-cancelable dialog, but with a message resource and click handler supplied by the
	 * caller.
	 */
	public static void showNetworkError(final Context context, final int message, final DialogInterface.OnClickListener clicker) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.error);
		builder.setMessage(message);
		builder.setNeutralButton(android.R.string.ok, clicker);
		builder.setCancelable(false);
		builder.show();

	}

	protected void executeErroredRequests(final Context context) {

		// The batch runs a copy, so the requests that fail again collect in the emptied list.
		final ArrayList<EspnNetRequest> requests = new ArrayList<EspnNetRequest>(mErroredRequests);
		mErroredRequests.clear();
		// Running them as a batch makes them go one after another, in the order they failed.
		makeBatchRequest(context, requests);

	}

	/**
	 * Builds the connection without connecting. The headers set here are sent when the caller
	 * first asks for the response code. Any request type outside the seven listed keeps
	 * HttpURLConnection's default of GET.
	 */
	private static HttpURLConnection generateConnectionToUrl(final Context context, final URL url, final Map<String,String> headers, final String requestType, final boolean debug) throws IOException {

		HttpURLConnection conn = null;

		try {

			conn = (HttpURLConnection) url.openConnection();
			
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			
			if(requestType.equalsIgnoreCase("GET")) { 
				
				conn.setRequestMethod("GET");
				// GET enables input and POST enables output. The other methods only set the verb.
				conn.setDoInput(true);
				
			} else if (requestType.equalsIgnoreCase("POST")) { 
				
				conn.setRequestMethod("POST");
				conn.setDoOutput(true); 
				
			} else if (requestType.equalsIgnoreCase("DELETE")) { 
				
				conn.setRequestMethod("DELETE");
				
			} else if (requestType.equalsIgnoreCase("HEAD")) {
				
				conn.setRequestMethod("HEAD");
				
			} else if (requestType.equalsIgnoreCase("OPTIONS")) { 
				
				conn.setRequestMethod("OPTIONS");
				
			} else if (requestType.equalsIgnoreCase("PUT")) { 
				
				conn.setRequestMethod("PUT");
				
			} else if (requestType.equalsIgnoreCase("TRACE")) { 
				
				conn.setRequestMethod("TRACE");
				
			}
			
			// Device, app and cookie headers go only to hosts accepted by isEspnUrl, and only when
			// a context is available.
			if(context != null && isEspnUrl(url)) {
				
				conn.setRequestProperty("Device-Language", Locale.getDefault().getLanguage());
				conn.setRequestProperty("Device-Locale", Locale.getDefault().toString());
				conn.setRequestProperty("Device-Secondsfromgmt", EspnUtils.getCurrentGMTOffsetInSeconds());
				conn.setRequestProperty("Device-Timezone", Time.getCurrentTimezone());
				conn.setRequestProperty("swid",  EspnDataModule.getInstance().getSwid(context.getApplicationContext()));
				conn.setRequestProperty("platform", "android");
				conn.setRequestProperty("SDK-INT", ""+Build.VERSION.SDK_INT);
				// If the app label has no resource id, getString throws NotFoundException. It is
				// caught below, so the version and cookie headers after this line are then never
				// set.
				conn.setRequestProperty("Application-Display-Name", context.getApplicationContext().getResources().getString(context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).applicationInfo.labelRes));  
				conn.setRequestProperty("Appbundle-Version", ""+context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode); 
				conn.setRequestProperty("Application-Version", context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName);

				// The cookie carries both stored cookies plus the swid when both cookies exist,
				// otherwise the swid alone.
				if(EspnDataModule.getInstance().getBlueCookie(context.getApplicationContext()) != null && EspnDataModule.getInstance().getRedCookie(context.getApplicationContext()) != null) {
					
					conn.setRequestProperty("Cookie", "BLUE=" + EspnDataModule.getInstance().getBlueCookie(context.getApplicationContext()) + "; RED=" +  EspnDataModule.getInstance().getRedCookie(context.getApplicationContext()) + "; SWID=" + EspnDataModule.getInstance().getSwid(context.getApplicationContext()));
					
				} else {
					
					conn.setRequestProperty("Cookie", "SWID=" + EspnDataModule.getInstance().getSwid(context.getApplicationContext()) );
					
				} 
				
			}
			
			// Caller headers are applied last, and setRequestProperty replaces earlier values, so
			// a caller can override any default header of the same name.
			if(headers != null) {
				
				for(String s : headers.keySet()) {
					conn.setRequestProperty(s, headers.get(s));
				}
				
			}
			
			if(debug == true) {

				final Map<String,List<String>> headerFields = conn.getRequestProperties();
				final Object[] headerNames = headerFields.keySet().toArray();
				
				for(final Object headerName : headerNames) {
					Log.d("HEADERS", headerName + " - " + headerFields.get(headerName));
				}
				
			}

		} catch (IOException e) {

			// Rethrown so the caller's catch marks the request as failed.
			throw e;

		} catch (Resources.NotFoundException e) {
			
			// Lookup failures are only logged. The connection is returned with whatever headers
			// were set before the throw.
			e.printStackTrace(); 
			
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			
		}

		return conn;

	}

	/**
	 * A null url returns null without connecting. An out-of-memory error while decoding is
	 * absorbed and yields null after a gc request. Other exceptions are rethrown, with the finally
	 * block closing the stream and disconnecting either way.
	 */
	private static Bitmap getBitmapFromUrl(final Context context, final String url, final Map<String,String> headers, final String requestType, final boolean debug) throws Exception {

		Bitmap response = null;
		InputStream input = null;
		HttpURLConnection conn = null;
		boolean hadResponse = false;

		if (null != url) {

			try {

				final URL urlInstance = new URL(url);

				conn = generateConnectionToUrl(context, urlInstance, headers, requestType, debug);

				if (HTTP_STATUS_OK == conn.getResponseCode()) {

					input = conn.getInputStream();

					response = BitmapFactory.decodeStream(input);

				}

			} catch (OutOfMemoryError e) {

				if (hadResponse) {
					response.recycle();
				}

				response = null;

				System.gc();

			} catch (Exception e) {

				throw e;

			} finally {

				if (null != input) {

					input.close();

				}

				if (null != conn) {

					conn.disconnect();

				}

			}

		}

		return response;
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. For example, a 2500-byte body takes reads of
	 * 1024, 1024 and 452. The stream is not closed here; the caller's finally closes it.
	 */
	private static byte[] getByteArrayFromStream(final Context context, final InputStream is) throws IOException{

		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final byte[] buf = new byte[1024];
		int len = 0;

		while ((len = is.read(buf, 0, buf.length)) != -1) {

			bos.write(buf, 0, len);

		}

		return bos.toByteArray();

	}

	/**
	 * Same pattern as the bitmap fetch: null for a null url, a non-200 status or an out-of-memory
	 * error, and a rethrow for anything else.
	 */
	private static byte[] getBytesFromUrl(final Context context, final String url, final Map<String,String> headers, final String requestType, final boolean debug) throws Exception {

		byte[] response = null;
		InputStream input = null;
		HttpURLConnection conn = null;

		if (null != url) {

			try {

				final URL urlInstance = new URL(url);

				conn = generateConnectionToUrl(context, urlInstance, headers, requestType, debug);

				if (HTTP_STATUS_OK == conn.getResponseCode()) {

					input = conn.getInputStream();

					response = getByteArrayFromStream(context, input);

				}

			} catch (OutOfMemoryError e) {

				response = null;

				System.gc();

			} catch (Exception e) {

				throw e;

			} finally {

				if (null != input) {

					input.close();

				}

				if (null != conn) {

					conn.disconnect();

				}

			}

		}

		return response;

	}

	private static String getStringFromUrl(final Context context, final String url, final Map<String,String> headers, final String requestType, final boolean debug) throws Exception {

		String response = null;
		InputStream input = null;
		HttpURLConnection conn = null;

		if (null != url) {

			try {

				final URL urlInstance = new URL(url);

				conn = generateConnectionToUrl(context, urlInstance, headers, requestType, debug);

				if (HTTP_STATUS_OK == conn.getResponseCode()) {

					input = conn.getInputStream();

					// Always decoded as UTF-8, whatever charset the server declares.
					response = new String(getByteArrayFromStream(context, input), "UTF-8");

				}

			} catch (OutOfMemoryError e) {

				response = null;

				System.gc();

			} catch (Exception e) {

				throw e;

			} finally {

				if (null != input) {

					input.close();

				}

				if (null != conn) {

					conn.disconnect();

				}

			}
			
		}

		return response;

	}

	private static boolean isEspnUrl(final URL url) {
		
		// Lowercasing makes the match case-insensitive. Because it matches substrings, any host
		// containing either text qualifies, including any subdomain.
		final String hostName = url.getHost().toLowerCase();
		
		return (hostName.contains("espn") || hostName.contains("es.pn"));
		
	}
	
	/**
	 * Has three cases. With dialogs allowed and none showing, it opens the dialog and records the
	 * request. With dialogs allowed and one already showing, it only records the request. With
	 * dialogs not allowed, it clears every gathered failure, including earlier ones.
	 */
	private void showNetworkError(final Context context, final EspnNetRequest request) {

		if (request.mAllowDialogs && (null == mErrorDialogRef || null == mErrorDialogRef.get() || !mErrorDialogRef.get().isShowing())) {

			try {
				
				// The dialog is built on the request's own context rather than on the context
				// passed in.
				final Resources res = request.getContext().getResources(); 
				
				final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(request.getContext()).setTitle(res.getString(R.string.no_internet_connection));

				if (request.mAllowDialogRetry) {

					dialogBuilder.setPositiveButton(res.getString(R.string.retry), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {

							dialog.dismiss();
							mErrorDialogRef = null;
							// Retry re-runs every failure gathered while this dialog was open.
							getInstance().executeErroredRequests(context);

						}
					});

				}

				if (request.mAllowDialogOkay) {

					dialogBuilder.setNegativeButton(res.getString(R.string.okay), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {

							dialog.dismiss();
							mErrorDialogRef = null;
							mErroredRequests.clear();
						}

					});

				}

				// The request is recorded only after show succeeds. If showing throws, for example
				// because the window is gone, the catch below just logs and the request is not
				// kept for retry.
				mErrorDialogRef = new SoftReference<Dialog>(dialogBuilder.show());

				// ADD to errored list
				synchronized (mErroredRequests) {

					mErroredRequests.add(request);

				}

			} catch (Exception e) {

				Log.d("EspnNetworkManager", "Unable to show error dialog");

			}

		} else if (request.mAllowDialogs && (null != mErrorDialogRef && null != mErrorDialogRef.get())) {

			// ADD to errored list
			synchronized (mErroredRequests) {

				mErroredRequests.add(request);

			}

		} else {

			mErroredRequests.clear();

		}

	}

}
