/*
 * Small helpers that create, read, write and truncate text files, used by FileCacheMan for its
 * cache. Errors are printed and turned into false or null instead of being thrown.
 */
package me.akb.mmringtone.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TextFileUtils {
	
	/**
	 * Also returns true when the file already exists. It returns false only if creation throws,
	 * for example when the parent directory is missing.
	 */
	public static boolean createText(String textfile)
	{
		boolean succ = true;
		try {
			File file = new File(textfile);
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			succ = false;
		}
		return succ;
	}
		
	/**
	 * Empties the file in place by setting its length to zero. Opening in rw mode creates the file
	 * if it is absent.
	 */
	public static void deleteText(String textfile)
	{
		try {
		      RandomAccessFile raf = new RandomAccessFile(textfile, "rw");
		      raf.setLength(0); 
		      raf.close();
		} catch (IOException e) {
		     e.printStackTrace();
		}
	}
	
	/**
	 * Returns only the first line, without its line terminator. It returns null when the file is
	 * missing or empty, or when reading fails.
	 */
	public static String readText(String textfile)
	{
		String retval = null;
		try {
			File file = new File(textfile);
			FileReader fr = new FileReader(file);
			BufferedReader reader = new BufferedReader(fr);
			try {
				retval = reader.readLine();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {	}
		return retval;
	}
	
	public static boolean writeText(String content, String textfile)
	{
			boolean succ = true;
			RandomAccessFile raf = null;
			try {
				File file = new File(textfile);
			    raf = new RandomAccessFile(file, "rw");
			    // writeBytes writes the low eight bits of each char, starting at offset zero of
			    // the file.
			    raf.writeBytes(content);         
			} catch (IOException e) {
				succ = false;
			    e.printStackTrace();
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return succ;
	}
}
