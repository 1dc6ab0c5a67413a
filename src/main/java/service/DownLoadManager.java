/*
 * Downloads a file over HTTP under a fixed name on external storage, advancing the given progress
 * dialog as bytes arrive, and returns the written file. Any status other than 200 throws
 * IOException before the file is opened.
 */
package service;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到外部存储，同时更新进度条
 */
public class DownLoadManager {
	public static File getFileFromServer(String path, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + " " + path);
		}
		// The bar's maximum is the declared response length, so progress reaches it exactly when
		// the whole body has been read.
		pd.setMax(conn.getContentLength());
		// The name is fixed, so each download overwrites the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), "smartcontracts.apk");
		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		int total = 0;
		while ((len = is.read(buffer)) != -1) {
			fos.write(buffer, 0, len);
			total += len;
			pd.setProgress(total);
		}
		fos.close();
		is.close();
		return file;
	}
}
