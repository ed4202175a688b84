package com.utils;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

/**
 * A pool of key labels drawn in random order, each at most once, until the pool is cleaned.
 */
public class RandomValue
{
	private static Vector<String> g_vValues = null;
	private static final SecureRandom g_oRandom = new SecureRandom();

	public static void initValues(String[] values)
	{
		// The list is copied into a new Vector, so drawing labels never changes the caller's
		// array.
		g_vValues = new Vector<String>(Arrays.asList(values));
	}

	/**
	 * Returns null once the pool is empty.
	 */
	public static String getRandomValue()
	{
		if (g_vValues == null || g_vValues.isEmpty())
			return null;
		// The drawn label is removed, so it can't come up again; the index always falls within the
		// current size.
		return g_vValues.remove(g_oRandom.nextInt(g_vValues.size()));
	}

	public static void cleanMemory()
	{
		g_vValues = null;
	}
}
