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
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Daemon uploader: takes local record and user-playlist files from a queue, one at a time, and
 * sends each to the upload port the same way UploadAsyncTask sends a song: a header line
 * "<Folder>/<file name>\n" followed by the raw bytes, then the socket is closed.
 */
public class UploadFileThread extends Thread {

	/**
	 * The queue is unbounded, so offer never blocks or fails. Paths are sent one at a time in
	 * arrival order, and a path offered twice is sent twice.
	 */
	private final LinkedBlockingQueue<String> pathQueue = new LinkedBlockingQueue<String>();

	public UploadFileThread() {
		// A daemon thread blocked in take() does not keep the process from exiting.
		this.setDaemon(true);
	}

	/**
	 * Safe to call from any thread.
	 */
	public void offerNewPath(String absolutePath) {
		pathQueue.offer(absolutePath);
	}

	@Override
	public void run() {
		super.run();
		Log.e("start upload thread", "start upload thread");
		try {
			// An interrupt while waiting for a path throws and ends the loop; an interrupt during
			// an upload is seen by the loop test on the next pass.
			while (!Thread.interrupted()) {
				uploadFile(pathQueue.take());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.e("InterruptedException", "upload file thread");
		}
	}

	/**
	 * The server folder comes from the local folder: records go to "Records", user playlists to
	 * "UserPlaylist". A path in any other folder, a missing file or a failed upload is dropped.
	 */
	private void uploadFile(String path) {
		File sendingFile = new File(path);
		String folder = getServerFolder(path);
		if (folder == null || !sendingFile.isFile()) {
			Log.e("upload skipped", path);
			return;
		}
		Socket socketUpload = null;
		FileInputStream fis = null;
		try {
			socketUpload = new Socket(InitActivity.CLIENT_SETTING.getIpServer(),
					SystemService.PORT_UPLOAD_FILE);
			OutputStream outputStream = socketUpload.getOutputStream();
			// The header ends at the first '\n'. Everything written after it is the file's bytes,
			// unchanged.
			outputStream.write((folder + "/" + sendingFile.getName() + '\n').getBytes("UTF-8"));
			fis = new FileInputStream(sendingFile);
			byte[] buffer = new byte[DataManager.BUFFER_SIZE];
			int read;
			// read returns -1 only at end of file, so an empty file sends just the header.
			while ((read = fis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			outputStream.flush();
			Log.e("uploaded", folder + "/" + sendingFile.getName());
		} catch (IOException e) {
			// A failed upload is only logged. The path is not queued again.
			e.printStackTrace();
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
		// The "/" suffix stops a sibling folder whose name merely starts with the same text from
		// matching. Files in subfolders still match.
		if (path.startsWith(PathManager.RECORD_FILE_PATH + "/")) {
			return FolderMessage.MEG_RECORDS;
		} else if (path.startsWith(PathManager.PLAYLIST_USER_PATH + "/")) {
			return FolderMessage.MEG_USER_PLAYLIST;
		}
		return null;
	}
}
