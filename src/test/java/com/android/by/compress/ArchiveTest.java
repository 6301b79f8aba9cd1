/*
 * Drives MainActivity's list and extract buttons against zip, tar, gzipped tar and rar files, and
 * checks the rows and toasts that come back. Zip and tar files are built on the fly, and rar files
 * are copied from test resources. Each test starts from a cleared process and an activation paid
 * with 40 points, so the buttons do their work instead of reopening the activation dialog. The zip
 * and tar builders and assertExtracted are package-visible because UtilsTest reuses them to check
 * its own extraction calls.
 */
package com.android.by.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "display" and "extract" on MainActivity for zip, tar, tar.gz and rar listing (jobs 4 and 5). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
	/**
	 * TemporaryFolder gives each test its own directory and deletes it afterwards, so archives and
	 * targets from one test never meet another's.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private MainActivity main;

	@Before
	public void activate() {
		TestSupport.freshProcess();
		// 40 is the activation price: MainActivityTest refuses 39 and turns 45 into 5. This
		// activation therefore succeeds and leaves the total at 0.
		main = TestSupport.launchAndActivate(40).get();
	}

	/** Entries in this order: "top.txt", "dir/", "dir/inner.txt", then the extra names. */
	static File zip(File f, String... extra) throws IOException {
		// Closing the stream writes the zip's central directory; without the try-with-resources
		// close the file would not open as a zip.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String name : entries(extra)) {
				out.putNextEntry(new ZipEntry(name));
				// A directory entry such as "dir/" gets zero bytes from content.
				out.write(content(name));
				out.closeEntry();
			}
		}
		return f;
	}

	static File tar(File f, boolean gzip, String... extra) throws IOException {
		OutputStream file = new FileOutputStream(f);
		// With gzip the file stream is wrapped so the same entries make a .tar.gz; closing the
		// TarOutputStream closes the whole chain, which finishes the gzip data.
		try (TarOutputStream out = new TarOutputStream(gzip ? new GZIPOutputStream(file) : file)) {
			for (String name : entries(extra)) {
				TarEntry entry = new TarEntry(name);
				// The tar header records the size, so it must be set before putNextEntry and match
				// the bytes written: "top.txt" gets "content of top.txt", 18 bytes, and "dir/"
				// gets 0.
				entry.setSize(content(name).length);
				out.putNextEntry(entry);
				out.write(content(name));
				out.closeEntry();
			}
		}
		return f;
	}

	private static String[] entries(String... extra) {
		// The three fixed names come first and the extras after them: entries("../evil.txt") gives
		// top.txt, dir/, dir/inner.txt, ../evil.txt.
		String[] names = new String[3 + extra.length];
		names[0] = "top.txt";
		names[1] = "dir/";
		names[2] = "dir/inner.txt";
		System.arraycopy(extra, 0, names, 3, extra.length);
		return names;
	}

	private static byte[] content(String name) {
		// assertExtracted later compares against exactly these bytes, so the text here and there
		// must stay in step.
		return name.endsWith("/") ? new byte[0] : ("content of " + name).getBytes(StandardCharsets.UTF_8);
	}

	/** Checks the files of an archive made by zip or tar under target. */
	static void assertExtracted(File target) throws IOException {
		// Only the two fixed files are compared; extra entries passed to zip or tar are not
		// checked here.
		assertEquals("content of dir/inner.txt", TestSupport.read(new File(target, "dir/inner.txt")));
		assertEquals("content of top.txt", TestSupport.read(new File(target, "top.txt")));
	}

	private String display(File archive) throws InterruptedException {
		// Listing needs only the source, so the target field is left empty.
		TestSupport.fill(main, archive.getPath(), "");
		ListView list = (ListView) main.findViewById(R.id.ListView01);
		// Clearing the adapter first makes a non-null adapter proof that this click's listing
		// arrived, not an earlier one.
		list.setAdapter(null);
		TestSupport.clickAndIdleUntil(main.findViewById(R.id.btn_call), () -> list.getAdapter() != null);
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> row : TestSupport.rows(list)) {
			// Each row's size text must start with ':' and its date text must be longer than one
			// character; only the names are collected.
			assertTrue(String.valueOf(row.get("filesize")).startsWith(":"));
			assertTrue(String.valueOf(row.get("filedate")).length() > 1);
			names.append(row.get("filename")).append(' ');
		}
		// trim drops the trailing space, giving for example "dir/ dir/inner.txt top.txt".
		return names.toString().trim();
	}

	private String extract(File archive, File target) throws InterruptedException {
		TestSupport.fill(main, archive.getPath(), target.getPath());
		return TestSupport.clickForToast(main.findViewById(R.id.btn_search));
	}

	@Test
	public void displayListsEachFormatSortedByName() throws Exception {
		// The entries were written as top.txt, dir/, dir/inner.txt, but they are listed by name,
		// so both dir rows come before top.txt.
		assertEquals("dir/ dir/inner.txt top.txt", display(zip(tmp.newFile("a.zip"))));
		assertEquals("dir/ dir/inner.txt top.txt", display(tar(tmp.newFile("a.tar"), false)));
		assertEquals("dir/ dir/inner.txt top.txt", display(tar(tmp.newFile("a.tar.gz"), true)));
		File rar = TestSupport.copyResource("rar/plain.rar", new File(tmp.getRoot(), "p.rar"));
		// For rar the listing keeps backslash separators and shows the folder without a trailing
		// slash.
		assertEquals("folder folder\\inner.txt top.txt", display(rar));
	}

	@Test
	public void extractUnpacksZipTarAndTarGzIntoTarget() throws Exception {
		File[] archives = { zip(tmp.newFile("a.zip")), tar(tmp.newFile("a.tar"), false), tar(tmp.newFile("a.tar.gz"), true) };
		for (File archive : archives) {
			// Each archive gets its own target named after it, such as out-a.tar.gz, so files left
			// by one extraction cannot satisfy the next one's checks.
			File target = new File(tmp.getRoot(), "out-" + archive.getName());
			assertEquals("解压成功", extract(archive, target));
			assertExtracted(target);
		}
	}

	/**
	 * The inputs follow the order of the checks: blank source, missing file, unknown type, gzip
	 * that is not a tar, damaged data, then blank target.
	 */
	@Test
	public void wrongInputSaysWhy() throws Exception {
		File missing = new File(tmp.getRoot(), "missing.zip");
		File damagedGz = tmp.newFile("damaged.tar.gz");
		File damagedZip = tmp.newFile("damaged.zip");
		for (File f : new File[] { damagedGz, damagedZip }) {
			Files.write(f.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
		}
		File unknown = tmp.newFile("notes.txt");
		File plainGz = tmp.newFile("notes.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(plainGz))) {
			out.write("just text".getBytes(StandardCharsets.UTF_8));
		}
		File target = new File(tmp.getRoot(), "out");

		// A single space counts as no file chosen, for the list button and the extract button
		// alike.
		TestSupport.fill(main, " ", target.getPath());
		assertEquals("请先选择文件", TestSupport.clickForToast(main.findViewById(R.id.btn_call)));
		assertEquals("请先选择文件", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
		TestSupport.fill(main, missing.getPath(), target.getPath());
		assertEquals("文件不存在", TestSupport.clickForToast(main.findViewById(R.id.btn_call)));
		assertEquals("文件不存在", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
		TestSupport.fill(main, unknown.getPath(), target.getPath());
		assertEquals("不支持的文件类型", TestSupport.clickForToast(main.findViewById(R.id.btn_call)));
		assertEquals("不支持的文件类型", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
		// notes.gz holds real gzip data, but because it is not a .tar.gz it gets the same
		// unsupported-type toast as notes.txt.
		assertEquals("不支持的文件类型", extract(plainGz, target));
		// Text bytes under a .tar.gz or .zip name pass the type check and then fail as damaged;
		// the damaged zip is tried with both list and extract.
		TestSupport.fill(main, damagedGz.getPath(), target.getPath());
		assertEquals("文件已损坏", TestSupport.clickForToast(main.findViewById(R.id.btn_call)));
		TestSupport.fill(main, damagedZip.getPath(), target.getPath());
		assertEquals("文件已损坏", TestSupport.clickForToast(main.findViewById(R.id.btn_call)));
		assertEquals("文件已损坏", extract(damagedZip, target));
		// Only the extract button needs a target, so a valid zip with a blank target is tried on
		// that button alone.
		TestSupport.fill(main, zip(tmp.newFile("a.zip")).getPath(), " ");
		assertEquals("请输入解压路径", TestSupport.clickForToast(main.findViewById(R.id.btn_search)));
	}

	@Test
	public void entryLeavingTheTargetIsNotWritten() throws Exception {
		// The target sits one level below z, so "../evil.txt" resolved against it would land at
		// z/evil.txt, the very file checked below.
		File zipTarget = new File(tmp.getRoot(), "z/out");
		// Zip extraction still reports success and writes the other entries; only the entry that
		// climbs out of the target is skipped.
		assertEquals("解压成功", extract(zip(tmp.newFile("slip.zip"), "../evil.txt"), zipTarget));
		assertTrue(new File(zipTarget, "top.txt").exists());
		assertFalse(new File(zipTarget.getParentFile(), "evil.txt").exists());

		File tarTarget = new File(tmp.getRoot(), "t/out");
		// The same entry makes tar extraction report a damaged archive, so only the absence of the
		// escaped file is checked, not the other entries.
		assertEquals("文件已损坏", extract(tar(tmp.newFile("slip.tar"), false, "../evil.txt"), tarTarget));
		assertFalse(new File(tarTarget.getParentFile(), "evil.txt").exists());
	}
}
