/*
 * Owns the server XML polling thread and the upload thread, starts and stops them together, and
 * passes upload paths to the upload thread.
 */
package com.braverex.asynctask;

import android.util.Log;

public class ThreadManager {
	private ParserXmlServerThread xmlThread = new ParserXmlServerThread();
	private UploadFileThread uploadFileThread = new UploadFileThread();

	public ThreadManager() {

	}

	/**
	 * start thread
	 */
	public void startThread() {
		Log.e("start thread", "start thread");
		// A Thread object can be started only once, so startThread may be called at most once per
		// ThreadManager.
		xmlThread.start();
		uploadFileThread.start();
	}

	public void cancelThread() {
		xmlThread.interrupt();
		uploadFileThread.interrupt();
		// Once these fields are nulled, startThread and addPathUpload would throw
		// NullPointerException, so cancelThread must be the last call.
		xmlThread = null;
		uploadFileThread = null;
	}

	public void addPathUpload(final String path) {
		// Null paths are dropped here rather than offered to the upload thread.
		if (path != null) {
			uploadFileThread.offerNewPath(path);
		}
	}
}
