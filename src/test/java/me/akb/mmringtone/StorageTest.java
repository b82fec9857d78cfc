package me.akb.mmringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.File;

import me.akb.mmringtone.data.Constants;
import me.akb.mmringtone.data.Downloaded;
import me.akb.mmringtone.utils.FileCacheMan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StorageTest extends AppTestBase {
	@Test
	public void cachedStringAndImageComeBackUntilTheyExpire() {
		String url = "http://www.ringtone-host.example/ringtone/v/category/?json=1";
		FileCacheMan.putStringCache(url, "[{\"name\":\"Pop\"}]");
		assertEquals("[{\"name\":\"Pop\"}]", FileCacheMan.getStringCache(url, FileCacheMan.ONE_DAY));
		File text = new File(Constants.get_CacheDir() + Constants.calcHash(url));
		text.setLastModified(System.currentTimeMillis() - 2 * FileCacheMan.ONE_DAY);
		assertNull(FileCacheMan.getStringCache(url, FileCacheMan.ONE_DAY));
		assertFalse(text.exists());

		FileCacheMan.putImageCache(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		assertNotNull(FileCacheMan.getImageCache(url));
		File image = new File(Constants.get_ImageCacheDir() + Constants.calcHash(url));
		image.setLastModified(System.currentTimeMillis() - FileCacheMan.ONE_MONTH - FileCacheMan.ONE_DAY);
		assertNull(FileCacheMan.getImageCache(url));
		assertFalse(image.exists());
	}

	@Test
	public void downloadedRowIsFoundByItsKey() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("title", "Blue Room");
		values.put("key", "c03d9a5e");
		values.put("cdate", 1L);
		assertNotNull(resolver.insert(Downloaded.CONTENT_URI, values));
		Cursor c = resolver.query(Downloaded.CONTENT_URI, new String[] { "title" }, "key = ?",
				new String[] { "c03d9a5e" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("Blue Room", c.getString(0));
	}
}
