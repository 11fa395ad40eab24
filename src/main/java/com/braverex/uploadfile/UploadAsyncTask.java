/*
 * Uploads a list of local music files to the server on a background thread while a modal progress
 * dialog tracks the work. Each file goes over its own socket to the server's upload port: first a
 * header line naming the Songs folder and the file, then the file bytes in chunks. Progress is
 * counted in chunks across all files against a total computed up front by getSizeUploadFile.
 * publishProgress pushes each update to the dialog on the UI thread. Both the cancel button and a
 * finished run end in onPostExecute, which reports completion to the main handler only on success
 * while connected.
 */
package com.braverex.uploadfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.braverex.language.LanguageManager;
import com.braverex.manager.DataManager;
import com.braverex.manager.MessageManager;
import com.braverex.manager.SystemService;
import com.braverex.mzaremote.main.InitActivity;
import com.braverex.mzaremote.main.R;
import com.braverex.syncdata.FolderMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class UploadAsyncTask extends AsyncTask<Void, Long, Boolean> {
	private ProgressDialog progressDialog;

	/**
	 * Chunks written so far across all files; written on the background thread and read by
	 * onProgressUpdate.
	 */
	private int sentPacketCount;
	private int uploadFileIndex;
	/**
	 * Raised after a file finishes so that the next progress update refreshes the file counter
	 * text; it is lowered again there.
	 */
	private boolean updateFile;
	private LanguageManager languageManager;
	private Context context;

	private ArrayList<MusicItemUpload> musicItemUploads = new ArrayList<MusicItemUpload>();

	private static final String PHP_UPLOAD = InitActivity.PATH_MANAGER
			.getPhpRemoteUploadSongUrl();

	UploadAsyncTask(Context context,
			ArrayList<MusicItemUpload> musicItemUploads) {
		super();

		this.context = context;
		this.musicItemUploads = musicItemUploads;
		languageManager = InitActivity.SYSTEM_MANAGER.getLanguageManager();

		sentPacketCount = 0;
		uploadFileIndex = 0;
		updateFile = false;

		progressDialog = new ProgressDialog(context);
		// The maximum is the total packet count of all files, matching sentPacketCount rising
		// once per packet.
		progressDialog.setMax(getSizeUploadFile(musicItemUploads));
		progressDialog.setProgress(0);
		progressDialog.setMessage(languageManager.getValueKey(R.string.uploading)+" "+uploadFileIndex+"/"+musicItemUploads.size()+" File");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
				languageManager.getValueKey(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// doInBackground checks isCancelled only before starting each file.
						cancel(true);
					}
				});
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isSuccess = true;
		// A failed file neither stops the loop nor makes the result false; only cancellation does.
		for (int i = 0; i < musicItemUploads.size(); i++) {
			uploadFileIndex = i;
			if (isCancelled()) {
				isSuccess = false;
				break;
			} else {
				if (uploadItem(musicItemUploads.get(i).getMusicPath())) {
					publishProgress(123L);
					updateFile = true;
				}
			}
		}
		return isSuccess;
	}

	@SuppressWarnings("unused")
	@Override
	protected void onProgressUpdate(Long... params) {
		// While disconnected, the bar is not advanced and the message shows the disconnect text
		// instead.
		if (DataManager.isConnectToServer) {
			progressDialog.setProgress(sentPacketCount);
			if(updateFile){
				// uploadFileIndex is zero-based, hence the +1: after the first of three files
				// completes, the message reads 1/3.
				progressDialog.setMessage(languageManager.getValueKey(R.string.uploading)+" "+(uploadFileIndex+1)+"/"+musicItemUploads.size()+" File");
				updateFile = false;
			}
		} else {
			progressDialog.setMessage(languageManager
					.getValueKey(R.string.disconnect_server));
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			if (DataManager.isConnectToServer) {
				progressDialog.setProgress(getSizeUploadFile(musicItemUploads));
				progressDialog.setMessage(languageManager.getValueKey(R.string.upload_completed));
				progressDialog.getButton(ProgressDialog.BUTTON_NEUTRAL)
						.setText(
								languageManager.getValueKey(R.string.ok));
				// UPLOAD_MUSIC_COMPLETE is sent to the main handler only after a completed upload
				// while connected.
				InitActivity.DATA_MANAGER
						.sendMessageMainHandler(MessageManager.UPLOAD_MUSIC_COMPLETE);
			} else {
				progressDialog.setMessage(languageManager
						.getValueKey(R.string.disconnect_server));
			}
		} else {
			showToast("Upload cancel!");
		}
	}

	/**
	 * A cancelled task gets this call instead of onPostExecute; it shows the cancel message there.
	 */
	@Override
	protected void onCancelled(Boolean result) {
		onPostExecute(false);
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

	private boolean uploadItem(String pathFile) {
		Socket socketUpload = null;
		FileInputStream fis = null;
		BufferedReader br;
		OutputStream outputStream;
		File sendingFile;
		boolean isSuccess = true;
		sendingFile = new File(pathFile);
		try {
			socketUpload = new Socket(InitActivity.CLIENT_SETTING.getIpServer(),
					SystemService.PORT_UPLOAD_FILE);
			br = new BufferedReader(new InputStreamReader(
					socketUpload.getInputStream(), "UTF-8"));
			outputStream = socketUpload.getOutputStream();
			// The header is the folder name, a slash and the file name, ended by a newline and
			// encoded as UTF-8, for example Songs/track.mp3.
			outputStream.write((FolderMessage.MEG_MUSICS+"/" + sendingFile.getName() + '\n')
					.getBytes("UTF-8"));
			byte[] buffer = new byte[DataManager.BUFFER_SIZE];
			fis = new FileInputStream(sendingFile);
			// file is sent in packets of 512 KB
			int packetCount = (int) Math.ceil((sendingFile.length() / 512.0f) / 1024);
			int sz = (int) sendingFile.length();

			// For a 1,200,000-byte file, packetCount is ceil(1200000 / 512 / 1024) = ceil(2.29) =
			// 3, so three passes run. Each pass writes buffer.length bytes while sz exceeds it,
			// and otherwise only the bytes left in sz.
			for (int i = 0; i < packetCount; i++) {
				sentPacketCount++;
				int size = buffer.length;
				if (sz > size) {
					sz = sz - size;
				} else {
					size = sz;
				}
				byte[] tempBuffer = new byte[size];
				fis.read(tempBuffer, 0, size);
				outputStream.write(tempBuffer, 0, tempBuffer.length);
				publishProgress(123L);
			}
			br.close();
			outputStream.close();
			socketUpload.close();
		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			// Closes the file, and the socket with its streams, whether or not the upload failed.
			try {
				if (fis != null) {
					fis.close();
				}
				if (socketUpload != null) {
					socketUpload.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	/**
	 * Sums per-file chunk counts with the same formula uploadItem uses, so the dialog maximum
	 * matches sentPacketCount once every file is sent. A missing file has length zero and adds
	 * nothing.
	 */
	private int getSizeUploadFile(ArrayList<MusicItemUpload> musicItemUploads){
		int sz = 0;
		for (MusicItemUpload musicItemUpload : musicItemUploads) {
			File file = new File(musicItemUpload.getMusicPath());
			int packetCount = (int) Math.ceil((file.length() / 512.0f) / 1024);
			sz += packetCount;
		}
		return sz;
	}
}
