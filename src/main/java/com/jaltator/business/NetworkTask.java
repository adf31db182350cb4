package com.jaltator.business;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.jaltator.IPTVApplication;

/**
 * Base of the fetch and request tasks. A subclass implements doNetworkAction(), which runs in the
 * background. Its result, its exception, or a missing network found before it runs, reaches the
 * matching listener on the main thread. An aborted task reports nothing.
 */
public abstract class NetworkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private OnCompleteListener<Result> onCompleteListener;
	private OnExceptionListener onExceptionListener;
	private OnExceptionListener onGenericExceptionListener;
	private OnNetworkUnavailableListener onNetworkUnavailableListener;

	private NetworkErrorException networkException;
	private Exception exception;
	private volatile boolean complete;

	protected abstract Result doNetworkAction() throws Exception;

	/**
	 * Checks for a connected network before the action runs. Tasks that work on data already
	 * loaded override this with an empty body.
	 */
	@Override
	protected void onPreExecute() {
		ConnectivityManager connectivityManager = (ConnectivityManager) IPTVApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			networkException = new NetworkErrorException("No network connection available");
		}
	}

	@Override
	protected Result doInBackground(Params... params) {
		if (networkException != null) return null;
		try {
			return doNetworkAction();
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	/**
	 * An exception goes to the listener set with setOnExceptionListener, or, when there is none, to
	 * the one set with setOnGenericExceptionListener.
	 */
	@Override
	protected void onPostExecute(Result result) {
		complete = true;
		if (networkException != null) {
			if (onNetworkUnavailableListener != null) onNetworkUnavailableListener.onNetworkException(networkException);
		} else if (exception != null) {
			OnExceptionListener listener = onExceptionListener != null ? onExceptionListener : onGenericExceptionListener;
			if (listener != null) listener.onException(exception);
		} else if (onCompleteListener != null) {
			onCompleteListener.onComplete(result);
		}
	}

	/**
	 * Cancels the task; none of its listeners is called afterwards.
	 */
	public void abort() {
		cancel(true);
	}

	public boolean isComplete() {
		return complete;
	}

	public void setOnCompleteListener(OnCompleteListener<Result> onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public void setOnExceptionListener(OnExceptionListener onExceptionListener) {
		this.onExceptionListener = onExceptionListener;
	}

	public void setOnGenericExceptionListener(OnExceptionListener onGenericExceptionListener) {
		this.onGenericExceptionListener = onGenericExceptionListener;
	}

	public void setOnNetworkUnavailableListener(OnNetworkUnavailableListener onNetworkUnavailableListener) {
		this.onNetworkUnavailableListener = onNetworkUnavailableListener;
	}

	public interface OnCompleteListener<T> {
		void onComplete(T result);
	}

	public interface OnExceptionListener {
		void onException(Exception exception);
	}

	public interface OnNetworkUnavailableListener {
		void onNetworkException(NetworkErrorException exception);
	}
}
