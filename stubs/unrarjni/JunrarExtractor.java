/*
 * Stand-in for the work of the native library unrar-jni, which cannot be had here: unrar-jni.c
 * beside this file hands UnrarNativeInterface's native calls on to this class. It extracts with
 * junrar and talks back through UnrarNativeInterface's static callbacks.
 */
package unrarjni;

import com.brironor.unrarpro.UnrarNativeInterface;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class JunrarExtractor {
	private static final Object lock = new Object();
	/** The password that the user gave for the running extraction; null while none is known. */
	private static String password;

	private JunrarExtractor() {
	}

	/** Extracts every entry of inputPath into outputPath; a failure ends it through errorCallBack. */
	public static void extractArchive(String inputPath, boolean verbose, String outputPath) {
		synchronized (lock) {
			password = null;
		}
		try (Archive archive = new Archive(new File(inputPath))) {
			for (FileHeader header : archive) {
				String name = header.getFileName().replace('\\', '/');
				File file = new File(outputPath, name);
				if (header.isDirectory()) {
					file.mkdirs();
					continue;
				}
				if (header.isEncrypted() && archive.getPassword() == null) {
					String given = askPassword(name);
					if (given.isEmpty()) {
						UnrarNativeInterface.errorCallBack("No password given for " + name);
						return;
					}
					archive.setPassword(given);
				}
				if (verbose) {
					UnrarNativeInterface.messageCallBack("Extracting " + name);
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					archive.extractFile(header, out);
				} catch (Exception e) {
					file.delete();
					if (header.isEncrypted()) {
						UnrarNativeInterface.errorCallBack("Wrong password for " + name);
						return;
					}
					throw e;
				}
				UnrarNativeInterface.createFileCallBack(file.getPath());
			}
		} catch (Exception e) {
			UnrarNativeInterface.errorCallBack(String.valueOf(e));
		}
	}

	/** Asks the app for the password and waits until setPassword brings it. */
	private static String askPassword(String name) throws InterruptedException {
		UnrarNativeInterface.getPasswordCallBack(name);
		synchronized (lock) {
			while (password == null) {
				lock.wait();
			}
			return password;
		}
	}

	public static void setPassword(String given) {
		synchronized (lock) {
			password = given;
			lock.notifyAll();
		}
	}
}
