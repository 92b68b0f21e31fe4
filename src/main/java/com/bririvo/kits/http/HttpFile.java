/*
 * Holds an upload's file name and bytes. When a body is requested, it writes the bytes to the
 * app's private files directory and wraps that file for a multipart request. Each factory method
 * gives the file a random name with an extension matching its kind and sets the Context that the
 * write needs.
 */
package com.bririvo.kits.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.entity.mime.content.FileBody;

public class HttpFile {
	private String fileName;
	private byte[] fileContent;
	private Context context;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
	public static HttpFile getInstance(byte[] data, Context context) {
		HttpFile ht = new HttpFile();
		ht.setContent(context);
		// %f on a value in [0,1) gives names such as 0.482913.jpeg; a repeated name overwrites the
		// earlier file.
		ht.setFileName(String.format("%f.jpeg", Math.random()));
		ht.setFileContent(data);
		return ht;
	}
	
	public static HttpFile createFile(String filePath, Context context) {
		HttpFile httpFile = new HttpFile();
		httpFile.setContent(context);
		httpFile.setFileName(String.format("%f." + getFileType(filePath),
				Math.random()));
		return httpFile;
	}

	/**
	 * Takes the text after the last dot and lower-cases it, so "a/photo.JPG" gives "jpg". Null, or
	 * a name with no dot, gives "", which leaves a file name ending in a dot.
	 */
	private static String getFileType(String fileName) {
		if (fileName != null) {
			int typeIndex = fileName.lastIndexOf(".");
			if (typeIndex != -1) {
				return fileName.substring(typeIndex + 1).toLowerCase();
			}
		}
		return "";
	}

	public static HttpFile getInstanceForACC(byte[] data, Context context) {
		HttpFile ht = new HttpFile();
		ht.setContent(context);
		ht.setFileName(String.format("%f.aac", Math.random()));
		ht.setFileContent(data);
		return ht;
	}

	public static HttpFile getInstance(Bitmap bitmap, Context context) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap is encoded as PNG, so the quality value 100 does not change the size, and the
        // name gets a .png extension.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); 
		HttpFile httpfile = new HttpFile();
		httpfile.setContent(context);
		httpfile.setFileName(String.format("%f.png",Math.random()));
		httpfile.setFileContent(baos.toByteArray());
		return httpfile;
	}

	public FileBody getFileBody() throws IOException {
		// The private mode overwrites any file of the same name; a failed write (or no
		// content) throws, so no body for an empty or missing file is sent.
		FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			outStream.write(fileContent);
		} finally {
			outStream.close();
		}
		// Points at the same file that openFileOutput just wrote, since both resolve under
		// getFilesDir().
		File fileStore = new File(context.getFilesDir(), fileName);
		return new FileBody(fileStore);
	}

	public void setContent(Context context) {
		this.context = context;
	}
}
