/*
 * Creates the app's storage folders and provides static file helpers: folder and file creation,
 * byte copying, and an authenticated HTTP GET whose response is parsed into Xml. create stores the
 * context and builds the folder tree: two folders under PathManager.SDCARD_URL through
 * initFolderToSDCard, then six subfolders under PathManager.ROOT_MZA_PATH. Each newly made folder
 * has its mode set by a chmod 777 shell command. Failures are caught and turned into a null result
 * or an early end rather than thrown.
 */
package com.braverex.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.braverex.manager.PathManager;
import com.braverex.mzaremote.main.InitActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Quan ly File
 * 
 * 
 */
public class FileManager {
	/**
	 * Set by create; no method here reads it.
	 */
	private static Context context;

	public static void create(Context context) {
		FileManager.context = context;
        createAllDirMZA();
	}

    public static void createAllDirMZA() {
        ArrayList<String> listNameFolder = new ArrayList<String>();
        listNameFolder.add("Songs");
        listNameFolder.add("SystemSound");
        listNameFolder.add("SystemPlaylist");
        listNameFolder.add("UserPlaylist");
        listNameFolder.add("Records");
        listNameFolder.add("Downloading");
        try {
            initFolderToSDCard("MZAStore");
            initFolderToSDCard("MZAVersion");
            // mkdir makes only the last path level, so each subfolder is made only if
            // ROOT_MZA_PATH already exists; a failed mkdir is skipped without a log.
            for (int i = 0; i < listNameFolder.size(); i++) {
                File folder = new File(PathManager.ROOT_MZA_PATH, listNameFolder.get(i));
                if (!folder.exists()) {
                    boolean success = folder.mkdir();
                    if (success) {
                        String command = "chmod 777 " + folder.getPath();
                        // exec starts the process without waiting for it, so the mode change may
                        // complete after this method returns.
                        Runtime.getRuntime().exec(command);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from any exec ends the loop, so the remaining folders in the list are
            // not created.
            Log.e("IOException", "createAllDirMZA");
        }
    }

	/**
	 * Load Xml From Url
	 * 
	 * @param urlString
	 *            : link
	 * @return the parsed xml, or null if it could not be loaded or is invalid
	 */
	public static Xml loadXmlFromUrl(String urlString) {

		Xml doc;
		HttpURLConnection urlConnection = null;
		try {
			// Only spaces are escaped: "a b.xml" becomes "a%20b.xml", and other characters reach
			// URL unchanged.
			URL url = new URL(urlString.replace(" ", "%20"));

			urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			// No request body, so the request stays a GET.
			urlConnection.setDoOutput(false);

			String credentials = InitActivity.CLIENT_SETTING.getServerUserName()
					+ ":" + InitActivity.CLIENT_SETTING.getServerPassword();
			// Builds a Basic auth header from "user:password". NO_WRAP keeps line breaks out of
			// the header value.
			String base64EncodedCredentials = "Basic "
					+ (Base64.encodeToString(credentials.getBytes(),
							Base64.NO_WRAP));

			urlConnection.setRequestProperty("Authorization",
					base64EncodedCredentials);
			urlConnection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream(), Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line terminators, so the XML lines are joined without newlines before
			// parsing.
			while (null != (line = reader.readLine())) {
				builder.append(line);
			}
			reader.close();
			doc = new Xml(builder.toString());
			// A body that fails isValid is reported the same way as a network error, as null.
			if (!doc.isValid()) {
				doc = null;
			}
		} catch (Exception e) {
			doc = null;
			Log.e("loi xml", e.toString());
		} finally {
			// Releases the connection on success and on error.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
        
        return doc;

	}

	/**
	 * Create a file in a folder
	 * 
	 * @param nameFolder
	 * @param nameFile
	 * @return
	 */
	public static File createFileInFolder(String nameFolder, String nameFile) {
		File file = null;
		try {
			File folder = new File(PathManager.ROOT_MZA_PATH, nameFolder);
			if (!folder.exists()) {
				boolean success = folder.mkdir();
				if (success) {
					Log.e("createFile", "OK");
				}
			}
			// Runs on every call, including when the folder already existed.
			String command = "chmod 777 " + folder.getPath();
			Runtime.getRuntime().exec(command);
			// Only the File object is built; the file itself is not created on disk here.
			file = new File(folder, nameFile);
			command = "chmod 777 " + file.getPath();
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			file = null;
		} catch (NullPointerException e) {
			Log.e("error", "name is null");
			file = null;
		}
		return file;
	}

	/**
	 * Copy a file
	 * 
	 * @param src
	 * @param dst
	 */
	public static void copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			// If either stream failed to open, nothing is copied, and whichever stream did open is
			// closed in finally.
			if (in != null && out != null) {
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create folder in SDcard
	 * 
	 * @param folderName
	 */
	public static void initFolderToSDCard(String folderName) {
		// mkdirs also creates missing parent folders, unlike the mkdir calls in createAllDirMZA;
		// chmod is applied only to the last folder.
		File dir = new File(PathManager.SDCARD_URL + "/" + folderName);
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (result) {
				try {
					String command = "chmod 777 " + dir.getPath();
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
