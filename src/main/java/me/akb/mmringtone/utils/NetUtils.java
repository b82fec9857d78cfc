/*
 * Holds static helpers for an Android ringtone app. It keeps per-contact and default ringtone
 * settings in SharedPreferences, stores ringer and volume preferences, copies files and makes
 * video thumbnails, and fetches images, cover art, audio and text over HTTP. Downloads are read
 * fully into memory through the three-argument copy. That copy reports percent progress to the one
 * listener set by initListener, using the static srcFileSize that each Asy method sets from the
 * Content-Length header just before copying. Cache files sit under SavedPath, named by the hex MD5
 * of the url: the Asy methods write them and the File methods read them back.
 */
package me.akb.mmringtone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;

public class NetUtils 
{
	/**
	 * Receives download progress as a whole percent from the three-argument copy, on whatever
	 * thread runs the download, once per buffer chunk.
	 */
	public interface Listener { 
		void DT_OnProgressUpdated(Integer progress);
	}
	
	private static final String TAG = "NetUtils";
	/**
	 * A 4 KiB size shared by both copy loops and every buffered stream in the class.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	/**
	 * Only one listener is held at a time; initListener replaces the previous one, and null turns
	 * progress reports off.
	 */
	private static NetUtils.Listener mListener = null;
	/**
	 * Shared by all downloads: loadBitmapAsy, loadCoverAsy and loadMp3Asy set it to the
	 * Content-Length value, or 0 when the header is missing. It starts null and is unboxed in
	 * copy's progress check, so it must be set before any publishing copy runs while a listener is
	 * present.
	 */
	private static Long srcFileSize;
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000, which fits in int arithmetic.
	 */
	public static final long OneDay = 24 * 60 * 60 * 1000;
	public static final long OneWeek = 7 * 24 * 60 * 60 * 1000;
	/**
	 * The 30L forces long arithmetic. In int, 30*86,400,000 = 2,592,000,000 would overflow past
	 * 2,147,483,647. OneWeek (604,800,000) still fits without the suffix.
	 */
	public static final long OneMonth = 30L * 24 * 60 * 60 * 1000;
	public static final long OneYear = 365L * 24*60*60 * 1000;
	public static final String expire = "expire";
	
	// StartUp setting
	public static final String MMRT_SETTING = "MRT_SETTING_INFOS";	
	/**
	 * The key names below are used in the default file MMRT_SETTING and also in each per-contact
	 * file named by a contact ID.
	 */
	public static final String MMRT_SETTING_KEY = "key";
	public static final String MMRT_SETTING_AUTOSTART = "autostart";
	public static final String MMRT_SETTING_STARTPAGE = "startup_page";
	public static final String MMRT_SETTING_MAXRING = "max_ring";
	public static final String MMRT_SETTING_STORAGE = "max_storage";
	public static final String MMRT_SETTING_UUID = "uuid";
	
	/**
	 * Together with the type and enable-id keys below, these form the five values written for each
	 * ringtone assignment and removed together when it is cleared.
	 */
	public static final String MMRT_SETTING_RINGTONEPATH = "ringmgtpath";
	public static final String MMRT_SETTING_RINGTONEKEY = "ringmgtkey";
	public static final String MMRT_SETTING_IMAGEPATH = "imagetpath";
	
	public static final String MMRT_SETTING_RINGTYPE = "ringtype";
	public static final String MMRT_SETTING_RINGENABLEID = "enableringid";
	/**
	 * Stored under MMRT_SETTING_RINGTYPE. The ring-type getters return 0 when no type was stored.
	 */
	public static final int MMRT_RINGTYPE_VIDEO = 1;
	public static final int MMRT_RINGTYPE_IMAGE = 2;
	
	public static final String MMRT_SETTING_VOLUME = "setting_volume";
	public static final String MMRT_SETTING_VOLUME_ENABLED = "volume_enabled";
	public static final String MMRT_SETTING_VOLUME_CURRENT = "volume_current";
	public static final int MMRT_SETTING_VOLUME_MAX = 10;
	
	/**
	 * Cache folder for downloaded files. ensureFileExists creates it on demand before the Asy
	 * methods write into it.
	 */
	public static final String SavedPath = "/sdcard/.MusicStar";
	public static int phoneProfileMode = 0;

	/**
	 * Copies until end of stream without progress reporting. Neither stream is closed here; the
	 * caller owns both.
	 */
	private static void copy(final InputStream is, final OutputStream os) throws IOException
	{
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = is.read(b)) != -1) 
		{
			os.write(b, 0, read);
		}
	}

	/**
	 * Sets the listener that the three-argument copy notifies whenever a download publishes
	 * progress.
	 */
	public static void initListener(NetUtils.Listener listener)
	{
		mListener = listener;
	}
	
	/**
	 * A null name returns false before it reaches the File constructor, which would throw on null.
	 */
	public final static boolean FileExists(String strFilename)
	{
		if(strFilename == null)
		{
			return false;
		}
		File file = new File(strFilename);
		
		return file.exists();
	}
	
	/**
	 * A missing file is a no-op, and the boolean from delete is ignored, so the caller cannot
	 * learn whether removal worked.
	 */
	public static void deleteFile(String strFileName)
	{
		File myFile=new File(strFileName);
		if (myFile.exists()) 
		{
		        myFile.delete();
		}
	}

	
	/**
	 * The destination is created first through ensureFileExists, including parent folders. The
	 * method returns false when that fails or when any read or write throws, and true only after
	 * every byte is copied and both streams are closed.
	 */
	public static boolean copy(String fileFrom, String fileTo) {  
	    try {  
	    	if(ensureFileExists(fileTo))
	    	{
	    		 FileInputStream in = new FileInputStream(fileFrom);
			     FileOutputStream out = new FileOutputStream(fileTo);
			     
			     byte[] bt = new byte[1024];
			        while (true) {
			        	int count = in.read(bt);
			        	if (count <= 0) {
			        		break;
			        	}
			        	out.write(bt, 0, count);
			        }
			        in.close();
			        out.close();
			        return true;
	    	}
	    } catch (IOException e) {}  
	    return false;  
	}  
	
	/**
	 * Returns true if the file exists or is newly created. The path's top-level folder must
	 * already exist. For "/sdcard/.MusicStar/ab" the second slash is at index 7, so "/sdcard" is
	 * checked. A path with no slash after its first character, like "/file", gives -1 and returns
	 * false.
	 */
	private static boolean ensureFileExists(String path) 
	{
		File file = new File(path);
		if (file.exists()) 
		{
			return true;
		}
		int firstSlash = path.indexOf('/', 1);
		if (firstSlash < 1) 
		{
			return false;
		}
		String directoryPath = path.substring(0, firstSlash);
		File directory = new File(directoryPath);
		if (!directory.exists()) 
		{
			return false;
		}
		
		// Creates the missing folders between the top-level folder and the file, for example
		// SavedPath itself, so createNewFile can succeed.
		file.getParentFile().mkdirs();
		try 
		{
			return file.createNewFile();
		} 
		catch (IOException ioe) 
		{
			Log.d("ensureFileExists", "File creation failed", ioe);
		}
		return false;
	}
	
	/**
	 * Returns one of AudioManager's RINGER_MODE constants for the current device state.
	 */
	public static int GetAudioManagerMode(Context context)
	{
		// Silent is returned when the service is missing or the call throws.
		int mode = AudioManager.RINGER_MODE_SILENT;
		try
		{
		    AudioManager audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		    if(audioMgr != null)
		    {
		    	mode = audioMgr.getRingerMode();    	   
		    }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	    return mode;
	}
	
	/**
	 * Expects an AudioManager RINGER_MODE constant. Any exception from the service is printed and
	 * dropped, so the caller is not told whether the mode changed.
	 */
	public static void setPhoneToMode(Context context,int mode)
    {
	   try
	   {
		  AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		  if(mAudioManager != null)
		  {
			  mAudioManager.setRingerMode(mode);
			  mAudioManager.getStreamVolume( AudioManager.STREAM_RING);
		  }
	   }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }
    }
	
	/**
	 * Volume settings live in their own preference file. Before any write, enabled reads as true
	 * and the level reads as 5.
	 */
	public static boolean getVolumeEnabled(Context context)
	{
		SharedPreferences sets = context.getSharedPreferences(MMRT_SETTING_VOLUME, Context.MODE_PRIVATE);
		return sets.getBoolean(MMRT_SETTING_VOLUME_ENABLED, true);
	}
	
	public static int getVolume(Context context)
	{
		SharedPreferences sets = context.getSharedPreferences(MMRT_SETTING_VOLUME, Context.MODE_PRIVATE);
		return sets.getInt(MMRT_SETTING_VOLUME_CURRENT, 5);
	}
	
	/**
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public static void setVolumeEnabled(final Context context, boolean flag)
	{
		SharedPreferences rings = context.getSharedPreferences(MMRT_SETTING_VOLUME, Context.MODE_PRIVATE);
		rings.edit().putBoolean(MMRT_SETTING_VOLUME_ENABLED, flag).commit();
	}
	
	public static void setVolume(final Context context, int volume)
	{
		SharedPreferences rings = context.getSharedPreferences(MMRT_SETTING_VOLUME, Context.MODE_PRIVATE);
		rings.edit().putInt(MMRT_SETTING_VOLUME_CURRENT, volume).commit();
	}
	
	/**
	*  clear Contact Ringtone
	*/
	public static void clearContactRingtone(Context context, String ContactID)
	{
		// A null ID is ignored. Each remove is committed on its own, so clearing takes five
		// separate writes to the contact's file.
		if(ContactID != null)
		{
			SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);	
			rings.edit().remove(MMRT_SETTING_RINGTONEKEY).commit();
			rings.edit().remove(MMRT_SETTING_RINGTONEPATH).commit();
			rings.edit().remove(MMRT_SETTING_IMAGEPATH).commit();
			rings.edit().remove(MMRT_SETTING_RINGTYPE).commit();
			rings.edit().remove(MMRT_SETTING_RINGENABLEID).commit();
		}
	}
	
	/**
	*  clear the ringtone of every contact assigned the given key
	*/
	public static void clearAssignedRingtone(Context context, Activity activity, String key)
	{
		// Visits every contact row and opens the preference file named by its ID. When that file's
		// stored key equals key, the same five values that clearContactRingtone removes are wiped.
		if(key != null)
		{
		    Uri CONTENT_URI;
		    // The SDK string is parsed as a number. Devices at ECLAIR or later use the
		    // ContactsContract contacts URI, and older ones use the legacy people URI.
		    if( Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
		    	CONTENT_URI = Uri.parse("content://com.android.contacts/contacts");
		    else
		    	CONTENT_URI = Uri.parse("content://contacts/people");
		    // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		    // Column 0 is the contact _ID, used as the preference file name. The sort order does
		    // not change the outcome, since every row is visited.
		    Cursor cursor = activity.managedQuery(CONTENT_URI, new String[] {android.provider.BaseColumns._ID,ContactsContract.Contacts.CUSTOM_RINGTONE,ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.Contacts.LAST_TIME_CONTACTED, ContactsContract.Contacts.STARRED, ContactsContract.Contacts.TIMES_CONTACTED}, null, null, "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC");
	    	if(cursor != null && cursor.getCount() > 0)
	    	{
	    		cursor.moveToFirst();
		    	while(cursor.isAfterLast() == false)
		    	{
		    		String ContactID = cursor.getString(0);
		    		
		    		SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);	
		    		String ringTone = rings.getString(MMRT_SETTING_RINGTONEKEY, "");
		    		
		    		if(ringTone.equals(key))
		    		{	
		    			rings.edit().remove(MMRT_SETTING_RINGTONEKEY).commit();
		    			rings.edit().remove(MMRT_SETTING_RINGTONEPATH).commit();
		    			rings.edit().remove(MMRT_SETTING_IMAGEPATH).commit();
		    			rings.edit().remove(MMRT_SETTING_RINGTYPE).commit();
		    			rings.edit().remove(MMRT_SETTING_RINGENABLEID).commit();
		    		}
		    		
			    	cursor.moveToNext();
		    	}
	    	}			
		}
	}
	
	
	/**
	 * Returns 0 for a null ID or when the contact has no stored type.
	 */
	public static int getContactRingType(Context context,String ContactID)
	{
		if(ContactID == null)
			return 0;

		SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);		
		int nType = rings.getInt(MMRT_SETTING_RINGTYPE, 0);		
		
		return nType;
	}
	
	/**
	 * Like the two getters after it, this reads one value from the contact's own preference file
	 * and returns null for a null ID or a missing value.
	 */
	public static String getAsContactRingtoneImagePath(Context context,String ContactID)
	{
		Log.e(TAG, "getAsContactRingtoneImagePath using ContactID {" + ContactID + "}");
		if(ContactID == null)
			return null;

		SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);		
		String ringPath = rings.getString(MMRT_SETTING_IMAGEPATH, null);		
		
		return ringPath;
	}
	
	public static String getAsContactRingtoneKey(Context context,String ContactID)
	{
		Log.e(TAG, "getAsContactRingtoneKey using ContactID {" + ContactID + "}");
		if(ContactID == null)
			return null;

		SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);		
		String ringPath = rings.getString(MMRT_SETTING_RINGTONEKEY, null);		
		
		return ringPath;
	}
	
	public static String getAsContactRingtonePath(Context context,String ContactID)
	{
		Log.e(TAG, "getAsContactRingtonePath using ContactID {" + ContactID + "}");
		if(ContactID == null)
			return null;

		SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);		
		String ringPath = rings.getString(MMRT_SETTING_RINGTONEPATH, null);		
		
		return ringPath;
	}
	
	/**
	 * Writes the five assignment values into the file named by ContactID, one commit per value. A
	 * null ID writes nothing. The parameter order is key, path, image here, but path, image, key
	 * in setAsRingtone.
	 */
	public static void assignAsContactRingtonePath(Context context, String ContactID, String key, String ringPath,String ringImagePath, int type, int enableResId)
	{
		Log.e(TAG, "assignAsContactRingtonePath using ContactID {" + ContactID + "}");
		if(ContactID != null)
		{
			SharedPreferences rings = context.getSharedPreferences(ContactID, Context.MODE_PRIVATE);
			rings.edit().putString(MMRT_SETTING_RINGTONEKEY, key).commit();		
			rings.edit().putString(MMRT_SETTING_RINGTONEPATH, ringPath).commit();
			rings.edit().putString(MMRT_SETTING_IMAGEPATH, ringImagePath).commit();		
			rings.edit().putInt(MMRT_SETTING_RINGTYPE, type).commit();
			rings.edit().putInt(MMRT_SETTING_RINGENABLEID, enableResId).commit();
		}
	}
	
	//for default ringtone
	public static boolean isDefaultRingTone(Context context,String key)
	{
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);		
		String ringTone = rings.getString(MMRT_SETTING_RINGTONEKEY, "");		
		boolean flag = key.equals(ringTone);
		return flag;
	}
	
	//for default ringtone
	public static int getRingType(Context context)
	{
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);		
		int nType = rings.getInt(MMRT_SETTING_RINGTYPE, 0);		
		
		return nType;
	}
	
	//for default ringtone
	public static void setRingType(Context context,int nType)
	{
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);		
		rings.edit().putInt(MMRT_SETTING_RINGTYPE, nType).commit();	
	}
			
	//for default ringtone
	public static void clearRingtone(Context context)
	{
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);
		
		rings.edit().remove(MMRT_SETTING_RINGTONEPATH).commit();
		rings.edit().remove(MMRT_SETTING_IMAGEPATH).commit();
		rings.edit().remove(MMRT_SETTING_RINGTONEKEY).commit();

		rings.edit().remove(MMRT_SETTING_RINGTYPE).commit();
		rings.edit().remove(MMRT_SETTING_RINGENABLEID).commit();
	}
	
	//for default ringtone
	public static String getAsRingtonePath(Context context)
	{
		// Returns null when no default path has been stored.
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);		
		String ringPath = rings.getString(MMRT_SETTING_RINGTONEPATH, null);		
		
		return ringPath;
	}
	
	//for default ringtone
	public static void setAsRingtone(Context context,String ringPath,String ringImagePath,String key,int type,int enableResId)
	{
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);
				
		rings.edit().putString(MMRT_SETTING_RINGTONEPATH, ringPath).commit();
		rings.edit().putString(MMRT_SETTING_IMAGEPATH, ringImagePath).commit();
		rings.edit().putString(MMRT_SETTING_RINGTONEKEY, key).commit();

		rings.edit().putInt(MMRT_SETTING_RINGTYPE, type).commit();
		rings.edit().putInt(MMRT_SETTING_RINGENABLEID, enableResId).commit();
	}
	
	//for default ImagePath
	public static String getRingImagePath(Context context)
	{		
		SharedPreferences rings = context.getSharedPreferences(NetUtils.MMRT_SETTING, Context.MODE_PRIVATE);		
		String ringPath = rings.getString(MMRT_SETTING_IMAGEPATH, null);		
		
		return ringPath;
	}
	/**
	 * makes a thumbnail bitmap for a given video.
	 */
	public static String makeBitmap(Context context,String videoFile) 
	{
		// Returns the path of the PNG thumbnail rather than the bitmap, and returns null only when
		// videoFile is null.
		if(videoFile == null)
			return null;
		
		Bitmap bm;
		
		// From FROYO on, ThumbnailUtils builds a MINI_KIND thumbnail. Older devices grab a frame
		// through MediaMetadataRetriever instead.
		if( Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) 
    	{
			bm = ThumbnailUtils.createVideoThumbnail(videoFile, MediaStore.Images.Thumbnails.MINI_KIND);
    	}
    	else
    	{
    		bm = getVideoFrame(videoFile);
    	}
		
		// Every ".mp4" in the path is dropped and ".png" added, e.g. "/x/clip.mp4" becomes
		// "/x/clip.png" and "/x/clip.3gp" becomes "/x/clip.3gp.png".
		String bitmap_path = videoFile.replace(".mp4", "") + ".png";
		// With no frame nothing is written, and the path names no file.
		if (bm == null)
			return bitmap_path;
		
		File file = new File(bitmap_path);
		try
		{
			OutputStream outstream = new FileOutputStream(file);
			// getConfig returns null for pixel formats with no public Config. Copying to RGB_565
			// gives compress a known format.
			if (bm.getConfig() == null) {
			    bm = bm.copy(Bitmap.Config.RGB_565, false);
			}
			
			// PNG is lossless, so the quality argument 0 has no effect. If writing fails, the path
			// is still returned but may name a missing or partial file.
			bm.compress(Bitmap.CompressFormat.PNG, 0, outstream);
			outstream.close();
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		return bitmap_path;
	}
	
	/**
	 * Returns a representative frame chosen by getFrameAtTime, or null when the source cannot be
	 * read. release runs in the finally block even after a successful return.
	 */
	private static Bitmap getVideoFrame(String uri) 
	{
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try 
	    {
	    	retriever.setDataSource(uri);
	        return retriever.getFrameAtTime();
	    } 
	    catch (IllegalArgumentException ex) 
	    {
	    	ex.printStackTrace();
	    } 
	    catch (RuntimeException ex)
	    {
	    	ex.printStackTrace();
	    }
	    finally 
	    {
	    	try 
	    	{
	    		retriever.release();
	        }
	    	catch (Exception ex) 
	        {
	            // Ignore failures while cleaning up.
	        }
	    }
	    return null;
	 }
	
	
	/**
	 * Loads Bitmap data from a given url
	 * @param url The url to load the data from
	 * @return The Bitmap object
	 */
	public static Bitmap loadBitmap(final String url)
	{
		// Reads the whole response into memory, then decodes it without progress reports. The
		// result is null on an IOException or OutOfMemoryError, or when decodeByteArray cannot
		// parse the bytes.
		InputStream in = null;
		BufferedOutputStream os = null;

		try 
		{
			Log.d(TAG, "load Bitmap" + " url: " + url);
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, os, false);
			os.flush();
			
			final byte[] data = dataStream.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} 
		catch (IOException e) 				 { Log.d(TAG, "Could not load Bitmap from: " + url); }
		catch (final java.lang.OutOfMemoryError e) { Log.d(TAG, "Out of memory error!"); }
		finally 
		{
			// Closing here covers both the success and failure paths. closeStream tolerates the
			// null streams left when opening failed.
			closeStream(in);
			closeStream(os);
		}

		return null;
	}
	
	/**
	 * Loads Bitmap data from a given url with File Cache
	 * @param url The url to load the data from
	 * @return The Bitmap object
	 */
	public static Bitmap loadBitmapAsy(final String url, boolean bSavefile)
	{
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream os = null;
		
		// The digest bytes become a 32-character lowercase hex name. Each byte is masked with 0xff
		// to make it unsigned, and one-digit results get a leading zero, so byte 0x0a becomes
		// "0a". If MD5 is unavailable, the name falls back to "0".
		StringBuffer hexString = new StringBuffer();
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());
			byte[] md5hash;

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
		}		

		try 
		{
			String cachefilename = SavedPath + "/" + hexString.toString();
			// don't use cache, get from network
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);
			
			// A second connection to the same url is opened only to read headers, so the resource
			// is requested twice: once for the body and once for the length.
			URLConnection urlc = new URL(url).openConnection();
			List<String> headers = urlc.getHeaderFields().get("content-length");
			if(headers != null && !headers.isEmpty() )
			{
				String sLength = headers.get(0);
				if(sLength != null)
				{
					// A non-numeric length throws NumberFormatException. The IOException handler
					// does not catch it, so it reaches the caller after the finally block closes
					// the streams.
					srcFileSize = Long.parseLong(sLength);
				}
				else
				{
					srcFileSize = 0L;
				}
			}
			else
			{
				srcFileSize = 0L;
			}
			
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			// Progress is published here. With a length of 20000, after 8192 bytes the listener
			// gets 100*8192/20000 = 40 through integer division.
			copy(in, os, true);
			os.flush();
			
			final byte[] data = dataStream.toByteArray();
			
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// The raw downloaded bytes are cached, even if decoding gave null. loadBitmapFile
			// later reads them under the same MD5 name. A failed write jumps to the catch, and the
			// already decoded bitmap is still returned.
			if(bSavefile && ensureFileExists(cachefilename))
			{
			  Log.d(TAG, "Save cache : " + cachefilename);
			  FileOutputStream fcontrol = new FileOutputStream(cachefilename);
			  fcontrol.write(data);
			  fcontrol.close();
			}
		} 
		catch (IOException e) 				 { Log.d(TAG, "Could not load Bitmap from: " + url); }
		finally 
		{
			closeStream(in);
			closeStream(os);
		}

		return bitmap;
	}
	
	/**
	 * Loads Bitmap data from a given url with File Cache
	 * @param url The url to load the data from
	 * @return The Bitmap object
	 */
	public static Bitmap loadBitmapFile(final String url)
	{
		// Reads only the cache and never touches the network. The name is built with the same MD5
		// hex scheme loadBitmapAsy uses, so the same url finds the file it saved.
		StringBuffer hexString = new StringBuffer();
		byte[] md5hash = null;
		
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
			md5hash = new byte[1];
		}
		
		try
		{		
			Log.d(TAG, "Get cache " + ",loadBitmap" + " md5hash : " + new String(md5hash) + " hexString: " + hexString);		 
			String cachefilename = SavedPath + "/" + hexString.toString();
			// Only the MEDIA_REMOVED state is excluded. Other unavailable states still try to
			// read, and a failure lands in the catch and returns null.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) == false)
			{	
				File cachefn = new File(cachefilename);  
				if(cachefn.exists())
				{
					//Get image from cache
					FileInputStream fcontrol = new FileInputStream(cachefilename);
					InputStream in = new BufferedInputStream(fcontrol, IO_BUFFER_SIZE);
		
					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					copy(in, os, false);
					os.flush();
					// Closing the buffered stream also closes the FileInputStream under it.
					in.close();
		
					final byte[] data = dataStream.toByteArray();
		
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
					return bitmap;
				}
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads Cover data from a given url with File Cache
	 * @param url The url to load the data from
	 * @return The Bitmap object
	 */
	public static Bitmap loadCoverAsy(final String url, boolean bSavefile)
	{
		// The url is fetched as text, and that text is used as the image's url. The cache name
		// comes from the outer url, so loadCoverFile must be called with that same outer url.
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream os = null;
		
		StringBuffer hexString = new StringBuffer();
		String cover_url = "";
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());
			byte[] md5hash;

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
		}		

		try 
		{
			String cachefilename = SavedPath + "/" + hexString.toString();
			// loadString returns "" on failure. new URL("") then throws MalformedURLException, an
			// IOException, so the method returns null.
			cover_url = NetUtils.loadString(url);
			
			// don't use cache, get from network
			in = new BufferedInputStream(new URL(cover_url).openStream(), IO_BUFFER_SIZE);
			// The cache key comes from the outer url, while this size header and the image bytes
			// come from cover_url, so the percent is of the image's length.
			URLConnection urlc = new URL(cover_url).openConnection();
			List<String> headers = urlc.getHeaderFields().get("content-length");
			if(headers != null && !headers.isEmpty() )
			{
				String sLength = headers.get(0);
				if(sLength != null)
				{
					srcFileSize = Long.parseLong(sLength);
				}
				else
				{
					srcFileSize = 0L;
				}
			}
			else
			{
				srcFileSize = 0L;
			}
			
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, os, true);
			os.flush();
			
			final byte[] data = dataStream.toByteArray();
			
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// No ensureFileExists call happens here, so SavedPath must already exist. Otherwise
			// the FileNotFoundException is caught, nothing is cached, and the decoded bitmap is
			// still returned.
			if(bSavefile)
			{
			  Log.d(TAG, "Save cache : " + cachefilename);
			  FileOutputStream fcontrol = new FileOutputStream(cachefilename);
			  fcontrol.write(data);
			  fcontrol.close();
			}
		} 
		catch (IOException e) 				 { e.printStackTrace(); Log.d(TAG, "Could not load Bitmap from: " + cover_url); }
		finally 
		{
			closeStream(in);
			closeStream(os);
		}

		return bitmap;
	}
	
	/**
	 * Loads Bitmap data from a given url with File Cache
	 * @param url The url to load the data from
	 * @return The Bitmap object
	 */
	public static Bitmap loadCoverFile(final String url)
	{
		// Cache-only counterpart of loadCoverAsy, keyed by the MD5 of the outer url rather than
		// the image url it points to.
		StringBuffer hexString = new StringBuffer();
		byte[] md5hash = null;
		
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
			md5hash = new byte[1];
		}
		
		try
		{		
			Log.d(TAG, "Get cache " + ",loadBitmap" + " md5hash : " + new String(md5hash) + " hexString: " + hexString);		 
			String cachefilename = SavedPath + "/" + hexString.toString();
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) == false)
			{	
				File cachefn = new File(cachefilename);  
				if(cachefn.exists())
				{
					//Get image from cache
					FileInputStream fcontrol = new FileInputStream(cachefilename);
					InputStream in = new BufferedInputStream(fcontrol, IO_BUFFER_SIZE);
		
					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					copy(in, os, false);
					os.flush();
					in.close();
		
					final byte[] data = dataStream.toByteArray();
		
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		
					return bitmap;
				}
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Loads Mp3 data from a given url using File Cache
	 * @param url The url to load the data from
	 * @return The mp3 file
	 */
	public static File loadMp3Asy(final String url, boolean bCachefile)
	{
		// The result is a File naming the cache path, not the data itself. It is null after an
		// IOException. With bCachefile false, or when the file cannot be created, nothing is
		// written, yet the returned File still names that path.
		File mp3 = null;
		InputStream in = null;
		BufferedOutputStream os = null;
		StringBuffer hexString = new StringBuffer();
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());
			byte[] md5hash;
	
			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
		}		

		try 
		{
			String cachefilename = SavedPath + "/" + hexString.toString();
			// Set before the download starts, so the catch block must reset it to null for
			// failures to show.
			mp3 = new File(cachefilename);
			// don't use cache, get from network
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			URLConnection urlc = new URL(url).openConnection();
			List<String> headers = urlc.getHeaderFields().get("content-length");
			if(headers != null && !headers.isEmpty() )
			{
				String sLength = headers.get(0);
				if(sLength != null)
				{
					srcFileSize = Long.parseLong(sLength);
				}
				else
				{
					srcFileSize = 0L;
				}
			}
			else
			{
				srcFileSize = 0L;
			}
			
			Log.d(TAG, "the target file size is: " + srcFileSize);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, os, true);
			os.flush();
			final byte[] data = dataStream.toByteArray();
			
			if(bCachefile && ensureFileExists(cachefilename)) 
			{
			  Log.d(TAG, "Save cache : " + cachefilename);
			  FileOutputStream fcontrol = new FileOutputStream(cachefilename);
			  fcontrol.write(data);
			  fcontrol.close();
			}
		} 
		catch (IOException e) 				 { Log.d(TAG, "Could not load mp3 from: " + url); mp3 = null;}
		finally 
		{
			closeStream(in);
			closeStream(os);
		}
		return mp3;
	}
	
	/**
	 * Loads Mp3 data for a given url from the File Cache
	 * @param url The url to load the data from
	 * @return The mp3 file
	 */
	public static File loadMp3File(final String url)
	{
		// Returns a File for the cached audio when it exists, or null otherwise. It uses the same
		// MD5 naming as loadMp3Asy.
		StringBuffer hexString = new StringBuffer();
		byte[] md5hash = null;
		
		try
		{		
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(url.getBytes());

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		}
		catch (Exception e) 
		{
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
			md5hash = new byte[1];
		}
		
		try
		{		
			Log.d(TAG, "Get cache " + ",loadMp3" + " md5hash : " + new String(md5hash) + " hexString: " + hexString);		 
			String cachefilename = SavedPath + "/" + hexString.toString();
			File mp3 = new File(cachefilename);
			
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) == false)
			{	
				File cachefn = new File(cachefilename);  
				if(cachefn.exists())
				{
					//Get mp3 from cache
					FileInputStream fcontrol = new FileInputStream(cachefilename);
					InputStream in = new BufferedInputStream(fcontrol, IO_BUFFER_SIZE);
		
					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					BufferedOutputStream os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
					// The whole file is read through copy and the bytes are then dropped. Only a
					// readable file is returned; a read error goes to the catch and yields null.
					copy(in, os, false);
					os.flush();
					in.close();
		
					return mp3;
				}
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads String data from a given url
	 * @param url The url to load the data from
	 * @return The String
	 */
	public static String loadString(final String url)
	{
		// The body is decoded with the platform default charset. On an IOException the result is
		// "", which callers cannot tell apart from an empty response.
		InputStream in = null;
		BufferedOutputStream os = null;

		try 
		{
			Log.d(TAG, "load String" + " url: " + url);
			in = new BufferedInputStream(new URL(url).openStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, os, false);
			os.flush();
			
			final byte[] data = dataStream.toByteArray();
			
			String retval = new String( data );
			return retval;
		} 
		catch (IOException e) 				 { e.printStackTrace(); Log.d(TAG, "Could not load String from: " + url); }
		finally 
		{
			closeStream(in);
			closeStream(os);
		}

		return "";
	}
	
	/**
	 * Sends a desktop browser User-Agent header with the request. Any exception, including a bad
	 * URL or an HTTP error status, is swallowed and returns "".
	 */
	public static String loadStringAsPC(String urlString)
	{
		String retval = "";
		InputStream in = null;
		BufferedOutputStream os = null;
		URL reqURL;
		try {
			reqURL = new URL(urlString);
			
			HttpURLConnection urlConn = (HttpURLConnection) reqURL.openConnection();
			urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
			urlConn.setDoInput(true);
			
			in = new BufferedInputStream(urlConn.getInputStream(), IO_BUFFER_SIZE);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			os = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, os, false);
			os.flush();
			
			final byte[] data = dataStream.toByteArray();
			
			retval = new String( data );
		}
		catch (Exception e)
		{
		}
		finally 
		{
			closeStream(in);
			closeStream(os);
		}

		return retval;
	}
	
	public static String loadFileAsString(String filePath) {
		// The buffer is sized from File.length(), which is 0 for a missing file. A missing file
		// returns null through the FileNotFoundException branch. Other read errors still build a
		// string from whatever the buffer holds.
		byte[] buffer = new byte[(int) new File(filePath).length()];
		String s = null;
		try {
			FileInputStream f = new FileInputStream(filePath);
			f.read(buffer);
			f.close();
		} catch (FileNotFoundException e) {
			return s;
		} catch (IOException e) {
			e.printStackTrace();
		}
		s = new String(buffer);
		return s;
		
	}
	
	/**
	 * Creates the target and its folders first, then returns compress's result. It returns false
	 * when the file cannot be made, when conversion fails, or on any exception.
	 */
	public static boolean saveBitmap2File(String filePath, Bitmap bm)
	{
		File outFile = new File(filePath);
		try
		{
			if (ensureFileExists(filePath)) 
			{
				OutputStream outstream = new FileOutputStream(outFile);
				if (bm.getConfig() == null) 
				{
				    bm = bm.copy(Bitmap.Config.RGB_565, false);
				    // copy returns null if the conversion fails. The open stream is closed before
				    // the early false return.
				    if (bm == null) 
				    {
				    	outstream.close();
				    	return false;
				    }    
				}
				
				boolean flag = bm.compress(Bitmap.CompressFormat.PNG, 0, outstream);
				outstream.close();
				return flag;
			}
		   
		}
		catch (Exception e) 
		{
			
		}
		return false;
	}
	
	/**
	 * Copies the bytes of mp3 into filePath after creating the target. Any failure, such as a
	 * missing source, leaves flag false.
	 */
	public static boolean saveMp32File(String filePath, File mp3)
	{
		File outFile = new File(filePath);
		boolean flag = false;
		if(ensureFileExists(filePath))
		{
			try
			{
				OutputStream outstream = new FileOutputStream(outFile);
				InputStream in = new FileInputStream(mp3);
				copy(in, outstream, false);
				in.close();
				outstream.close();
				flag = true;
			}
			catch (Exception e) 
			{

			}
		}
		return flag;
	}
	
	public static void saveString2File(String filePath, String content)
	{
		File outFile = new File(filePath);
		try
		{
			// Deleting first makes the write start from an empty file. The parent folder must
			// exist, or createNewFile throws and the exception is swallowed.
			if(outFile.exists()&&outFile.isFile())
			{
				outFile.delete();
			}

			outFile.createNewFile();
			// FileWriter encodes with the platform default charset.
			FileWriter out = new FileWriter(outFile);
			out.write(content);
			out.close();
		}
		catch (Exception e) 
		{
		}
	}

	/**
	 * Closes a given stream
	 * @param stream The stream to close
	 */
	private static void closeStream(final Closeable stream)
	{
		// A null stream is skipped, and close failures are only logged. This keeps the finally
		// blocks from throwing over a result that was already computed.
		if (stream != null) 
		{
			try 
			{
				stream.close();
			} 
			catch (final IOException e) 
			{
				Log.d(TAG, "Could not close stream", e);
			}
		}
	}
	
	/**
	 * Like the two-argument copy, but it counts bytes. When bPublish is true, a listener is set
	 * and the expected size is positive, it reports a percent after every chunk, so the same
	 * percent can repeat.
	 */
	private static void copy(final InputStream is, final OutputStream os, boolean bPublish) throws IOException
	{
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;

		long downloadedSize = 0;
		while ((read = is.read(b)) != -1) 
		{
			os.write(b, 0, read);
			downloadedSize += read;
			// The && order matters: srcFileSize is unboxed only when a listener exists and
			// bPublish is true. Multiplying by 100 before dividing keeps early chunks from
			// rounding to 0, and a body longer than the header value gives more than 100.
			if(mListener != null && bPublish && srcFileSize > 0)
				mListener.DT_OnProgressUpdated((int) (100 * downloadedSize / srcFileSize));
		}
	}
	
		
	private static String trimRegNo(String sReg)
	{
		// Uppercases, then keeps only ASCII letters and digits, so " ab-12 c" becomes "AB12C".
		String s = sReg.trim().toUpperCase();
		String retval = "";
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if( (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z'))
				retval += String.valueOf(c);
		}
		return retval;
	}
	
	public static String encURLString(String s)
	{
		String retval = s;
		try {
		    // Applies form encoding, so a space becomes "+" and "/" becomes "%2F". If the charset
		    // were unsupported, the input would be returned unchanged.
		    retval = URLEncoder.encode(s, "UTF-8");
		}
		catch(UnsupportedEncodingException uee) {
			
		}
		return retval;
	}
	
	/**
	 * Uses the same hex MD5 scheme as the cache methods, so SavedPath + "/" + generateMD5Key(url)
	 * names the file the Asy methods write for that url. It returns "0" if MD5 is unavailable.
	 */
	public static String generateMD5Key(String infoStr)
	{
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(infoStr.getBytes());
			byte[] md5hash;

			md5hash = md.digest();
			for (int i = 0; i < md5hash.length; i++) {
				String hex = Integer.toHexString(0xff & md5hash[i]);
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
		} catch (Exception e) {
			Log.d(TAG, "Could not md5hash ");
			hexString.append('0');
		}
		return hexString.toString();
	}
}
