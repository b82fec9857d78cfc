/*
 * Keeps a file cache of downloaded text and images, named by a hash of the URL, in two cache
 * directories from Constants. Reads go through isExpired, which deletes a file that is too old, so
 * the caller gets null and fetches again. Writes replace what is stored, and text reads return
 * only the first line of the file.
 */
package me.akb.mmringtone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import me.akb.mmringtone.data.Constants;

public class FileCacheMan {
	
	private final static String TEXT_CACHE_EXT = "";
	private final static String IMAGE_CACHE_EXT = "";

	public static final long ONE_SECOND = 1000L;
	/**
	 * 24*60*60 gives 86,400 as an int, and multiplying it by the long ONE_SECOND gives 86,400,000
	 * ms.
	 */
	public static final long ONE_DAY = 24*60*60*ONE_SECOND;
	public static final long ONE_WEEK = 7*ONE_DAY;
	public static final long ONE_MONTH = 30*ONE_DAY;

	/**
	 * Returns null when the file is missing or at least expire ms old. For example, with ONE_DAY,
	 * a file written 25 hours ago is deleted and null is returned.
	 */
	public static String getStringCache(String urlstr, long expire)
	{
		String name = Constants.get_CacheDir()+Constants.calcHash(urlstr)+TEXT_CACHE_EXT;
		if (isExpired(name, expire))
			return null;
		else
			return TextFileUtils.readText(name);
	}

	/**
	 * The write is skipped only if creating the file throws.
	 */
	public static void putStringCache(String urlstr, String content)
	{
		String name = Constants.get_CacheDir()+Constants.calcHash(urlstr)+TEXT_CACHE_EXT;
		if (TextFileUtils.createText(name))
			TextFileUtils.writeText(content, name);
	}
	
	public static Bitmap getImageCache(String urlstr)
	{
		String name = Constants.get_ImageCacheDir() + Constants.calcHash(urlstr) + IMAGE_CACHE_EXT;
		// Images always have a fixed lifetime of one month.
		if (isExpired(name, ONE_MONTH))
			return null;
		else
	        return BitmapFactory.decodeFile(name);
	}

	public static void putImageCache(String urlstr, Bitmap bmp)
	{
		String name = Constants.get_ImageCacheDir() + Constants.calcHash(urlstr) + IMAGE_CACHE_EXT;
		FileCacheMan.saveImage(name, bmp);
	}
	

	/**
	 * A file counts as expired when it is missing or its age is greater than or equal to expire.
	 * An expired file is deleted as a side effect of the check.
	 */
	private static boolean isExpired(String pathStr, long expire)
	{
		boolean retval = true;

		File f = new File(pathStr);
		if (!f.exists())
			retval = true;
		else
		{
			long lastModified = f.lastModified();

			retval = !(System.currentTimeMillis() - lastModified < expire); 
			if (retval)
				f.delete();
		}
		return retval;
	}

	private static void saveImage(String filename, Bitmap image) {
		if (image == null)
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The image is encoded as PNG into memory before any file is opened, so a failed encode
		// never touches the old file.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos); 
       	OutputStream outStream = null;
       	try {
       		File file = new File(filename);
			// Any existing file is removed before the stream opens. Errors are swallowed, which
			// leaves no cached image behind.
			if (file.exists() && file.isFile())
				file.delete();
			outStream = new FileOutputStream(filename);
			baos.writeTo(outStream);
		} catch (Exception ex) {
			// do nothing
		} finally {
			if (outStream != null)
				try { 
					outStream.close();
				} catch (Exception ex) {} 
		}
	}
}
