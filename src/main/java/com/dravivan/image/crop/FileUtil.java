package com.dravivan.image.crop;

import java.io.File;
import java.io.IOException;

/**
 * Files of the crop module, by full path.
 */
public class FileUtil {

	public static FileUtil newInstance() {
		return new FileUtil();
	}

	/**
	 * The file at path; with create a missing one is made, with its folders.
	 */
	public File getFile(String path, boolean create) {
		File file = new File(path);
		if (create && !file.exists()) {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
