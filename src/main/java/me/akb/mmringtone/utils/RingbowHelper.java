/*
 * Builds request URLs for a ringtone web service: image URLs, category and chart lists, searches
 * and lookups of a single item. Values from the user pass through encURLString, so they are UTF-8
 * percent-encoded, and most list and search URLs ask for ten results as JSON. getPage rewrites a
 * list URL for a given page. encAuthURLString appends the uid and a signature from HmacMd5.HMAC
 * that is keyed with SKEY.
 */
package me.akb.mmringtone.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RingbowHelper {

	public static final String SUID = "201";
	public static final String SKEY = "";

	public static final String getThumbnailURL(String imgPath) {
		return  (imgPath.startsWith("http://") ? imgPath :
				"http://s.ringtone-host.example/"+imgPath);
	}

	public static final String getLargeImageURL(String imgPath) {
		return (imgPath.startsWith("http://") ? imgPath :
				"http://s.ringtone-host.example/video/image/"+imgPath);
	}

	public static final String getCategoryListURL() {
		return  ("http://www.ringtone-host.example/ringtone/v/category/?json=1");
	}

	public static final String getCategoryURL(String cateName) {
		String request = "http://www.ringtone-host.example/ringtone/v/search/?category="+encURLString(cateName)+
				"&count=10&json=1";
		return request;
	}

	public static final String getHotMusicURL() {
		return  ("http://app.ringtone-host.example/ringtone/hot/bb100/?json=1");
	}

	public static final String getTopDownload() {
		return  ("http://www.ringtone-host.example/ringtone/v/hot/topdl/");
	}

	public static final String getNewest () {
		return "http://www.ringtone-host.example/ringtone/v/hot/newest/";
	}

	public static final String getTopRating () {
		return "http://www.ringtone-host.example/ringtone/v/hot/toprat/";
	}

	/**
	 * Removes any signature tail and then appends paging. For example, getTopDownload() with page
	 * 2 becomes .../hot/topdl/?count=10&start=20&json=1.
	 */
	public static final String getPage(String reqURL, int page) {
		// reqURL is either a bare request path or a full request
		// carrying a query that ends with an "&auth=" part
		int pos = reqURL.indexOf("&auth=");
		// Cutting at &auth= keeps the &uid= part that comes before it. A match at index 0 is
		// ignored because it would leave an empty base.
		String baseURL = (pos > 0) ? reqURL.substring(0, pos): reqURL; 
		// Adds ? when the base has no query yet and & otherwise. start is page*10, which matches
		// ten results per page.
		String retval = baseURL + (baseURL.indexOf('?') < 0 ? "?" : "&") + "count=10&start="+(page*10) + "&json=1";
		return retval;
	}

	public static final String getByArtistURL(String artist) {
		String request = "http://www.ringtone-host.example/ringtone/search/?q="+encURLString(artist)+
				"&count=10&json=1";
		return request;
	}

	public static final String getByArtistAndTitleURL(String artist, String title) {
		String request = "http://www.ringtone-host.example/ringtone/search/?artist="+encURLString(artist)+"&title="+encURLString(title)+
				"&count=10&json=1";
		return request;
	}

	public static final String getByAuthor(String author) {
		String request = "http://www.ringtone-host.example/ringtone/search/?author="+encURLString(author)+
				"&count=10&json=1";
		return request;
	}

	public static final String getSearchURL(String keyword) {
		String retval = "http://www.ringtone-host.example/ringtone/v/search/?q="+encURLString(keyword) +
				"&count=10&json=1";
		return retval;
	}

	public static final String getRingtoneURL(String id) {
		String retval = "http://www.ringtone-host.example/ringtone/v/show/" +id + "?json=1";
		return retval;
	}

	/**
	 * If encoding throws, the raw value is returned unchanged. UTF-8 is always supported on the
	 * Java platform, so that path does not run in practice.
	 */
	private static final String encURLString(String param) {
		String retval = param;
		try {
			retval =URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
		}
		return retval;
	}

	/**
	 * If HMAC throws, request stays empty and is still logged and returned.
	 */
	private static final String encAuthURLString(String reqPath) {

		String request = "";
		try 
		{

			String auth = HmacMd5.HMAC(reqPath
					+"&uid="+SUID, SKEY);
			request = reqPath+"&uid="+SUID+"&auth="+auth;
		} catch (Exception ex) 
		{
		}
		Log.e("Ringtones ", "request "+request);

		return request;
	}

}
