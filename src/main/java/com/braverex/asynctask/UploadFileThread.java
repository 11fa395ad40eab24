package com.braverex.asynctask;

import android.util.Log;

import com.braverex.manager.DataManager;
import com.braverex.manager.PathManager;
import com.braverex.manager.SystemService;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.syncdata.FolderMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Daemon uploader: takes local record and user-playlist files from a queue, one at a time, and
 * sends each to the upload port the same way UploadAsyncTask sends a song: a header line
 * "<Folder>/<file name>\n" followed by the raw bytes, then the socket is closed.
 */
public class UploadFileThread extends Thread {
	/**
	 * A failed upload is queued again after this delay, at most MAX_RETRY times per path.
	 */
	private static final int RETRY_DELAY = 5000;
	private static final int MAX_RETRY = 3;

	private final LinkedBlockingQueue<String> pathQueue = new LinkedBlockingQueue<String>();
	private final HashMap<String, Integer> retryCounts = new HashMap<String, Integer>();

	public UploadFileThread() {
		this.setDaemon(true);
	}

	/**
	 * Safe to call from any thread. A path that is still waiting in the queue is not added twice,
	 * since the file is read only when its turn comes.
	 */
	public void offerNewPath(String absolutePath) {
		if (!pathQueue.contains(absolutePath)) {
			pathQueue.offer(absolutePath);
		}
	}

	@Override
	public void run() {
		super.run();
		Log.e("start upload thread", "start upload thread");
		try {
			// An interrupt while waiting for a path or during the retry delay throws and ends the
			// loop; an interrupt during an upload is seen by the loop test on the next pass.
			while (!Thread.interrupted()) {
				String path = pathQueue.take();
				if (uploadFile(path)) {
					retryCounts.remove(path);
				} else {
					Integer count = retryCounts.get(path);
					count = (count == null) ? 1 : count + 1;
					if (count <= MAX_RETRY) {
						retryCounts.put(path, count);
						Thread.sleep(RETRY_DELAY);
						offerNewPath(path);
					} else {
						Log.e("upload failed", path);
						retryCounts.remove(path);
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("InterruptedException", "upload file thread");
		}
	}

	/**
	 * The server folder comes from the local folder: records go to "Records", user playlists to
	 * "UserPlaylist". A path in any other folder, or a missing file, is dropped and counts as done.
	 */
	private boolean uploadFile(String path) {
		File sendingFile = new File(path);
		String folder = getServerFolder(path);
		if (folder == null || !sendingFile.isFile()) {
			Log.e("upload skipped", path);
			return true;
		}
		Socket socketUpload = null;
		FileInputStream fis = null;
		try {
			socketUpload = new Socket(InitActivity.CLIENT_SETTING.getIpServer(),
					SystemService.PORT_UPLOAD_FILE);
			OutputStream outputStream = socketUpload.getOutputStream();
			outputStream.write((folder + "/" + sendingFile.getName() + '\n').getBytes("UTF-8"));
			fis = new FileInputStream(sendingFile);
			byte[] buffer = new byte[DataManager.BUFFER_SIZE];
			int read;
			while ((read = fis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
			Log.e("uploaded", folder + "/" + sendingFile.getName());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closing the socket marks the end of the file for the server.
			try {
				if (fis != null)
					fis.close();
				if (socketUpload != null)
					socketUpload.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private String getServerFolder(String path) {
		if (path.startsWith(PathManager.RECORD_FILE_PATH + "/")) {
			return FolderMessage.MEG_RECORDS;
		} else if (path.startsWith(PathManager.PLAYLIST_USER_PATH + "/")) {
			return FolderMessage.MEG_USER_PLAYLIST;
		}
		return null;
	}
}
