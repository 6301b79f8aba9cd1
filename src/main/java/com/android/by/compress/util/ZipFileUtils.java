/*
 * Extracts ZIP archives to disk in three ways and lists an archive's entries. zipFile and UnZipC
 * read through the Apache Ant ZipFile, while UnZipI streams through java.util.zip.ZipInputStream.
 * Each extractor first resolves each entry's target path and checks it with isWithin against a
 * base directory, skipping entries that land outside it. The shared bufSize sets every copy
 * buffer.
 */
package com.android.by.compress.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipFileUtils {

	/**
	 * Length in bytes of each copy buffer, and of zipFile's BufferedOutputStream.
	 */
	private static int bufSize = 8096;

	/**
	 * Extracts every entry of the archive at zipFileName into savePath. Entry names are joined to
	 * savePath by plain concatenation, so "out/" with entry "a/b.txt" gives "out/a/b.txt", while
	 * "out" gives "outa/b.txt". Failures are printed and swallowed, so the caller gets no signal.
	 */
	public static void zipFile(String zipFileName, String savePath,
			String password) {
		try {
			ZipFile zipFile = new ZipFile(zipFileName);
			// Base for the containment check; prefixDir maps a path without a trailing separator
			// to its parent.
			File saveDir = prefixDir(savePath);
			Enumeration<ZipEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (!isWithin(saveDir, new File(savePath + entry.getName()))) {
					continue;
				}
				if (entry.isDirectory()) {
					new File(savePath + entry.getName()).mkdirs();
					continue;
				}
				BufferedInputStream bis = new BufferedInputStream(
						zipFile.getInputStream(entry));
				File file = new File(savePath + entry.getName());
				File parent = file.getParentFile();
				// Creating parents here covers archives that list a file before, or without, its
				// directory entry.
				if (parent != null && (!parent.exists())) {
					parent.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos, bufSize);

				int count;
				byte data[] = new byte[bufSize];

				try {
					while ((count = bis.read(data, 0, bufSize)) != -1) {
						bos.write(data, 0, count);
					}
					bos.flush();
				} finally {
					bos.close();
					bis.close();
				}
			}
			zipFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the ZIP file astrZipFile entry by entry and writes each under astrZipPath, again
	 * joined by plain concatenation. ZipInputStream built this way decodes entry names as UTF-8.
	 */
	public static void UnZipI(String astrZipPath, String astrZipFile) {

		InputStream inputStream = null;
		ZipInputStream zipStream = null;
		java.util.zip.ZipEntry zEntry = null;

		try {
			inputStream = new FileInputStream(astrZipFile);
			zipStream = new ZipInputStream(inputStream);
			File zipDir = prefixDir(astrZipPath);
			while ((zEntry = zipStream.getNextEntry()) != null) {
				if (!isWithin(zipDir, new File(astrZipPath + zEntry.getName()))) {
					continue;
				}
				if (zEntry.isDirectory()) {
					File dir = new File(astrZipPath + zEntry.getName());
					// mkdir creates only the last level; a missing intermediate directory is
					// created later by the parent check for files.
					if (!dir.exists())
						dir.mkdir();
				} else {
					System.out.println("Extracting...   " + zEntry);
					File parent = new File(astrZipPath + zEntry.getName()).getParentFile();
					if (parent != null && (!parent.exists())) {
						parent.mkdirs();
					}
					DataOutputStream output = new DataOutputStream(
							new BufferedOutputStream(
									new FileOutputStream(
											astrZipPath + zEntry.getName())));
					// The size is -1 when the entry keeps it after its data.
					byte[] buffer = new byte[bufSize];
					int count;
					try {
						while ((count = zipStream.read(buffer, 0, buffer.length)) != -1) {
							output.write(buffer, 0, count);
						}
						// Ends the current entry before the loop asks for the next one.
						zipStream.closeEntry();
					} finally {
						output.close();
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing zipStream also closes the underlying FileInputStream.
			try {
				if (zipStream != null) {
					zipStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Lists each entry as a map with keys filename, filesize and filedate, where the size and date
	 * strings start with ':'. The size comes from BYUtils.FormetFileSize and the date from the
	 * entry time in the default locale. Any failure returns null instead of a partial list.
	 */
	public static ArrayList<HashMap<String, Object>> getZipNames(
			String unZipFileName) {

		File unzipFile = new File(unZipFileName);
		ZipFile zipFile = null;
		ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();

		try {
			zipFile = new ZipFile(unzipFile, BYUtils.ENCODEING);

			for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("filename", entry.getName());
				item.put("filesize", ":" + BYUtils.FormetFileSize(entry.getSize()));
				Date date = new Date(entry.getTime());
				item.put("filedate",
						":" + date.toLocaleString());
				itemList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			itemList = null;
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return itemList;
	}

	/**
	 * Extracts unZipFileName into destFileName, defaulting to the archive's own directory when
	 * destFileName is null or blank. Unlike the other extractors, it rethrows failures after
	 * printing them.
	 */
	public static void UnZipC(String unZipFileName, String destFileName)
			throws Exception {
		File unzipFile = new File(unZipFileName);
		if (destFileName == null || destFileName.trim().length() == 0) {
			destFileName = unzipFile.getParent();
		}

		ZipFile zipFile = null;

		try {
			try {
				zipFile = new ZipFile(unzipFile, BYUtils.ENCODEING);
			} catch (Exception e1) {
				e1.printStackTrace();
				throw e1;
			}
			try {
				// getParent() is null for a bare name such as "a.zip"; then destFile is the entry
				// name alone, relative to the working directory, so the check base is "." to
				// match.
				File destDir = new File(destFileName == null ? "." : destFileName);
				for (Enumeration<ZipEntry> entries = zipFile.getEntries(); entries
						.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					File destFile = new File(destFileName, entry.getName());
					if (!isWithin(destDir, destFile)) {
						continue;
					}
					unZipFile(destFile, zipFile, entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			try {
				if (zipFile != null)
					zipFile.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Returns the directory that prefix names: the prefix itself if it is empty or ends in a
	 * separator, otherwise its parent. For example, "out/" and "out/x" both give "out", while "x"
	 * has no parent and falls back to ".".
	 */
	private static File prefixDir(String prefix) {
		File dir = (prefix.length() == 0 || prefix.endsWith("/") || prefix
				.endsWith(File.separator)) ? new File(prefix) : new File(prefix)
				.getParentFile();
		return dir == null || dir.getPath().length() == 0 ? new File(".") : dir;
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first. The separator is appended so
	 * that base /data/out accepts /data/out/a but rejects /data/outer/a, which shares the text
	 * prefix.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String baseWithSep = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(baseWithSep);
	}

	/**
	 * Writes one entry to destFile after creating its parent directories, or creates destFile as a
	 * directory for directory entries.
	 */
	private static void unZipFile(File destFile, ZipFile zipFile,
			ZipEntry entry) throws IOException {
		if (!entry.isDirectory()) {
			File parent = destFile.getParentFile();
			if (parent != null && (!parent.exists())) {
				parent.mkdirs();
			}
			InputStream inputStream = zipFile.getInputStream(entry);
			FileOutputStream fileOut = new FileOutputStream(destFile);
			byte[] buf = new byte[bufSize];
			int readedBytes;
			try {
				while ((readedBytes = inputStream.read(buf)) > 0) {
					fileOut.write(buf, 0, readedBytes);
				}
			} finally {
				fileOut.close();
				inputStream.close();
			}
		} else {
			destFile.mkdirs();
		}
	}
}
