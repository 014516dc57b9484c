package com.lenovo.legc.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * The file helpers the log and crash writers use, handed on to Apache Commons IO's FileUtils
 * (commons-io), which does this work: append a text, write lines, compare modification times.
 * Texts are written as UTF-8.
 */
public class FileUtils {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private FileUtils() {
	}

	/** Writes the text to the file (making its folders), appended when append is true. */
	public static void writeStringToFile(File file, String data, boolean append) throws IOException {
		org.apache.commons.io.FileUtils.writeStringToFile(file, data, UTF8, append);
	}

	/** Writes each item's toString() on its own line, replacing the file. */
	public static void writeLines(File file, Collection<?> lines) throws IOException {
		org.apache.commons.io.FileUtils.writeLines(file, UTF8.name(), lines);
	}

	/** True when file was modified after reference. */
	public static boolean isFileNewer(File file, File reference) {
		return org.apache.commons.io.FileUtils.isFileNewer(file, reference);
	}
}
