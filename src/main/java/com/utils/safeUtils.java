package com.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks of the environment the app runs in.
 */
public class safeUtils
{
	/**
	 * CRC of classes.dex in the app's package, -1 if it can't be read.
	 */
	public static long getCRC(Context oContext)
	{
		try
		{
			ZipFile oZip = new ZipFile(oContext.getPackageCodePath());
			// getEntry gives null when the package has no classes.dex; getCrc then throws and -1
			// is returned. getCrc itself also returns -1 when the CRC is unknown, so -1 has two
			// causes.
			long lCrc = oZip.getEntry("classes.dex").getCrc();
			oZip.close();
			return lCrc;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * The native libraries mapped into this process.
	 */
	public static Object getLoadLibrarys()
	{
		Vector<String> vLibrarys = new Vector<String>();
		try
		{
			BufferedReader oReader = new BufferedReader(new FileReader("/proc/self/maps"));
			String sLine;
			while ((sLine = oReader.readLine()) != null)
			{
				// Each path starts at the first '/'. Anonymous mappings have none and are skipped.
				// Only lines ending in .so count, and each path is added once.
				int iIndex = sLine.indexOf('/');
				if (iIndex >= 0 && sLine.endsWith(".so") && !vLibrarys.contains(sLine.substring(iIndex)))
					vLibrarys.add(sLine.substring(iIndex));
			}
			oReader.close();
		}
		catch (Exception e)
		{
		}
		// Always a Vector<String>, empty when the maps file can't be read, since every error is
		// swallowed.
		return vLibrarys;
	}

	public static boolean isRoot()
	{
		// Only these two su paths are checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * Number of dex files in the app's package, -1 if it can't be read.
	 */
	public static int getDexCount(Context oContext)
	{
		try
		{
			ZipFile oZip = new ZipFile(oContext.getPackageCodePath());
			int iCount = 0;
			for (Enumeration<? extends ZipEntry> e = oZip.entries(); e.hasMoreElements();)
			{
				// Counts .dex entries at any depth in the package, not only the top-level classes
				// files.
				if (e.nextElement().getName().endsWith(".dex"))
					iCount++;
			}
			oZip.close();
			return iCount;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * 1 on an emulator, else 0.
	 */
	public static int isEmulator(Context oContext)
	{
		// The conditional binds last, so any one of the three tests gives 1.
		return Build.FINGERPRINT.startsWith("generic") || "goldfish".equals(Build.HARDWARE)
			|| "ranchu".equals(Build.HARDWARE) ? 1 : 0;
	}

	public static boolean isDebug()
	{
		return Debug.isDebuggerConnected();
	}

	/**
	 * 1 if the app is built debuggable, else 0.
	 */
	public static int getDebugState(Context oContext)
	{
		// This is the manifest's build flag; isDebug instead checks for a debugger attached right
		// now.
		return (oContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
	}
}
