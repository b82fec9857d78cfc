/*
 * Builds the app's folder paths under the external storage root, creating each folder on every
 * call, and derives per-key file paths from them.
 */
package me.akb.mmringtone.data;

import android.os.Environment;

import java.io.File;

import me.akb.mmringtone.utils.NetUtils;

/**
 * Where the app keeps its files on external storage. Each folder path ends in "/" and is made
 * when missing.
 */
public class Constants {
	public static final String CAMERA_IMAGE_BUCKET_NAME =
		Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

	private static String folder(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "mmringtone/" + name);
		// The mkdirs result is ignored: whether the folder already exists or cannot be made, the
		// path is returned.
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	public static String get_DataDir() {
		return folder("ringtones");
	}

	public static String get_ThumbnailDir() {
		return folder("thumbnails");
	}

	public static String get_CacheDir() {
		return folder("cache");
	}

	public static String get_ImageCacheDir() {
		return folder("imagecache");
	}

	public static String get_RingtonePath(String key) {
		// For key abc, the ringtone is mmringtone/ringtones/abc.mp4 and its thumbnail
		// mmringtone/thumbnails/abc.png, so one key ties the two files together.
		return get_DataDir() + key + ".mp4";
	}

	public static String get_ThumbnailPath(String key) {
		return get_ThumbnailDir() + key + ".png";
	}

	public static String calcHash(String s) {
		return NetUtils.generateMD5Key(s);
	}
}
