/*
 * Provides one fixed version object, created once from the string 9.0.
 */
package com.torrazo.imodule;

import com.torrazo.librarianinterfaces.IVersion;
import com.torrazo.sopcmodel.util.Version;

public class VersionInfo {

	private static final IVersion version = Version.create("9.0");

	public static IVersion getVersion() {
		return version;
	}
}
