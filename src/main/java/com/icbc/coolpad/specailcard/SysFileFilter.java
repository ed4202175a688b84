/*
 * Accepts files whose trimmed, lower-cased name ends in ".sys", used when scanning mount points
 * for the card directory.
 */
package com.icbc.coolpad.specailcard;

import java.io.File;
import java.io.FileFilter;

class SysFileFilter implements FileFilter {
	final ICBCSpecailCardService service;
	SysFileFilter(ICBCSpecailCardService service) {
		this.service =service;
	}
	
	@Override
	public boolean accept(File file) {
		return file.getName().toLowerCase().trim().endsWith(".sys");
	}
}
