/*
 * Creates directories and files under the external storage root. The constructor fixes that root
 * as a path ending in a slash, and each method appends a caller-supplied relative name to it.
 * writeSDFormInput creates the directory, then the file, then copies the input stream into it in
 * 1024-byte chunks and closes both streams.
 */
package com.brileno.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    Context ct = null;
	private String SDCARD;


	public String getSDCARD() {
	    return SDCARD;
	}

	public FileUtils(Context ct) {
	    this.ct = ct;
	    // The trailing slash lets callers pass names without a leading separator, so "a/b.txt"
	    // becomes the root, then "/", then "a/b.txt".
	    this.SDCARD = Environment.getExternalStorageDirectory() + "/";
	}


	/**
     * 在SD卡上创建文件
     */
	public File createSDFile(String filename){
		// createNewFile returns false without error when the file already exists, so an existing
		// file is returned as it is. An IOException is only printed, and the File object is still
		// returned.
		File file = new File(SDCARD + filename);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

		return file;
	}

    /**
     * 在SD卡上创建目录
     */
    public File createSDDir(String dirname){
        File file = new File(SDCARD + dirname);
        // mkdirs also creates missing parent directories. Its boolean result is ignored, so a
        // failure shows up only when a later write fails.
        file.mkdirs();

        return file;
    }

    /**
     * 判断文件是否存在
     */
    public boolean isFileExite(String filename){
        File file = new File(SDCARD + filename);

        return file.exists();

    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeSDFormInput(String path,String filename,InputStream input){
        File file = null;
        OutputStream os = null;
        try {
            createSDDir(path);
            // path and filename are joined with no separator, so path must end in one. For
            // example, "img/" plus "a.png" gives "img/a.png".
            file = createSDFile(path + filename);
            os = new FileOutputStream(file);
            int BUFFER_SIZE = 1024;
            byte[] buf = new byte[BUFFER_SIZE];
            int len = 0;
            while (true) {
                len = input.read(buf);
                if (len == -1) {
                    break;
                }
                // Only the len bytes actually read are written, because the last chunk is usually
                // shorter than the 1024-byte buffer.
                os.write(buf, 0, len);
            }
            System.out.println("\u0434\ufffd\ufffd\ufffd\ufffd\u013c\ufffd" + path +"/" + filename);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy returns null, so a partial or missing file isn't taken as written.
            file = null;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // The caller's input stream is closed here as well, so the caller must not use it
                // after this call.
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    public long getdate()
    {
    	//UNIX毫秒
    	return System.currentTimeMillis();
    	
    }
}
