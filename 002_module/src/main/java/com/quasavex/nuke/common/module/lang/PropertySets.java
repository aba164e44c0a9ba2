/*
 * Reads a properties-format source and returns only its key names as a set of strings, discarding
 * every value. The file-name variant opens a stream, decodes it as ISO-8859-1 and closes it
 * itself. The stream variant wraps the caller's stream in a reader of the given charset and leaves
 * closing to the caller. All paths end in the Reader variant, which parses with
 * java.util.Properties and turns checked I/O or charset failures into RuntimeException.
 */
package com.quasavex.nuke.common.module.lang;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class PropertySets
{
	public static Set<String> read(String propetrySetFileName)
	{
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(propetrySetFileName);
			return PropertySets.read(inputStream, "ISO-8859-1");
		}
		catch (FileNotFoundException e)
		{
			throw new RuntimeException("property set file not found " + propetrySetFileName, e);
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
		}
	}

	public static Set<String> read(Reader reader)
	{
		Set<String> set = new HashSet<String>();
		Properties properties = null;
		try
		{
			properties = new Properties();
			properties.load(reader);
		}
		catch (IOException e)
		{
			throw new RuntimeException("load property set failed", e);
		}
		// A key repeated in the source appears once, because Properties keeps one entry per key.
		Set<Object> keys = properties.keySet();
		Iterator<Object> iterator = keys.iterator();
		while(iterator.hasNext())
		{
			Object key = iterator.next();
			set.add(key.toString());
		}
		return set;
	}

	public static Set<String> read(InputStream inputStream, String encoding)
	{
		try
		{
			return PropertySets.read(new InputStreamReader(inputStream, encoding));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Illegal charset " + encoding, e);
		}
	}
}
