/*
 * Lists and extracts plain tar and gzip-compressed tar archives using the Ant tar stream classes.
 * The two listers return one map per entry holding filename, size and modification time, with the
 * same keys and colon prefix as the RAR lister. The two extractors write each entry under an
 * output directory after checkEntryPath confirms that its canonical path stays inside. They create
 * parent folders through createDirectory. IOExceptions raised while opening, reading, writing or
 * closing are replaced by new IOExceptions with fixed messages, so callers do not receive the
 * original cause.
 */
package com.android.by.compress.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class TarFileUtils
{
  public static ArrayList<HashMap<String, Object>> getTarFileNames(String unTarFileName)
    throws IOException
  {
    TarInputStream tarFile = null;
    File file = new File(unTarFileName);
    ArrayList<HashMap<String, Object>> reArray = new ArrayList<HashMap<String, Object>>();
    try {
      // 2048 is the block size passed to TarInputStream. If the file cannot be opened, the error
      // is reported with a fixed message.
      tarFile = new TarInputStream(new FileInputStream(file), 2048);
    } catch (IOException e) {
      throw new IOException("解压归档文件出现异常");
    }
    try {
      TarEntry entry;
      while ((entry = tarFile.getNextEntry()) != null)
      {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Names are taken straight from the tar header, with no charset step as in the RAR lister.
        map.put("filename", entry.getName());
        map.put("filesize", ":" + BYUtils.FormetFileSize(entry.getSize()));
        map.put("filedate", ":" + entry.getModTime().toLocaleString());
        reArray.add(map);
      }
    } catch (IOException e) {
      throw new IOException("解压归档文件出现异常");
    }
    finally {
      // If closing fails here, the exception thrown from finally replaces any exception already
      // raised in the try block.
      if (tarFile != null) {
        try {
          tarFile.close();
        } catch (IOException e) {
          throw new IOException("关闭tarFile出现异常");
        }
      }
    }
    return reArray;
  }

  public static void unTar(String unTarFileName, String outputDir) throws IOException
  {
    TarInputStream tarFile = null;
    File file = new File(unTarFileName);
    try {
      tarFile = new TarInputStream(new FileInputStream(file), 2048);
    } catch (IOException e) {
      throw new IOException("解压归档文件出现异常");
    }

    try
    {
      // The output directory is created first, so it exists even when the archive is empty.
      createDirectory(outputDir, null);
      TarEntry entry;
      while ((entry = tarFile.getNextEntry()) != null) {
        // The check runs before anything is written for this entry. An escaping name such as ../x
        // aborts the whole extraction with the fixed message.
        checkEntryPath(outputDir, entry.getName());
        if (entry.isDirectory())
          createDirectory(outputDir, entry.getName());
        else {
          // Entry names use / as the separator, so joining with "/" yields nested paths, and
          // createDirectory then makes the parent chain.
          File tmpFile = new File(outputDir + "/" + entry.getName());
          createDirectory(tmpFile.getParent() + "/", null);
          FileOutputStream fos = null;
          try {
            fos = new FileOutputStream(tmpFile);
            int count;
            byte[] b = new byte[2048];
            // TarInputStream.read returns -1 at the end of the current entry, not the end of the
            // archive, so this loop copies only this entry's bytes.
            while ((count = tarFile.read(b)) != -1)
              fos.write(b, 0, count);
          } catch (IOException e) {
            throw e;
          } finally {
            if (fos != null)
              fos.close();
          }
        }
      }
    } catch (IOException e) {
      // This wrapper also covers write failures and path rejections, so every error in the loop
      // surfaces with the same message.
      throw new IOException("解压归档文件出现异常");
    }
    finally {
      if (tarFile != null)
        try {
          tarFile.close();
        } catch (IOException e) {
          throw new IOException("关闭tarFile出现异常");
        }
    }
  }

  public static void unTarGz(String unTarFileName, String outputDir) throws IOException
  {
    TarInputStream tarFile = null;
    File file = new File(unTarFileName);
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      // The GZIPInputStream constructor reads the gzip header, so a file that is not gzip fails
      // here. fis is closed in that case because tarFile does not exist yet.
      tarFile = new TarInputStream(new GZIPInputStream(new BufferedInputStream(fis)), 2048);
    } catch (IOException e) {
      if (fis != null)
        fis.close();
      throw new IOException("解压归档文件出现异常");
    }

    try
    {
      // The steps match unTar, except that the tar parser reads bytes that have already been
      // decompressed.
      createDirectory(outputDir, null);
      TarEntry entry;
      while ((entry = tarFile.getNextEntry()) != null) {
        checkEntryPath(outputDir, entry.getName());
        if (entry.isDirectory())
          createDirectory(outputDir, entry.getName());
        else {
          File tmpFile = new File(outputDir + "/" + entry.getName());
          createDirectory(tmpFile.getParent() + "/", null);
          FileOutputStream fos = null;
          try {
            fos = new FileOutputStream(tmpFile);
            int count;
            byte[] b = new byte[2048];
            while ((count = tarFile.read(b)) != -1)
              fos.write(b, 0, count);

          } catch (IOException e) {
            throw e;
          }
          finally {
            if (fos != null)
              fos.close(); 
          }
        }
      }
    } catch (IOException e) {
      throw new IOException("解压归档文件出现异常");
    }
    finally {
      if (tarFile != null)
        try {
          tarFile.close();
        } catch (IOException e) {
          throw new IOException("关闭tarFile出现异常");
        }
    }
  }

  /**
   * The listing matches getTarFileNames but reads a gzip-decompressed stream. getSize reports the
   * uncompressed entry size from the tar header.
   */
  public static ArrayList<HashMap<String, Object>> getGzFileNames(String unTarFileName)
    throws IOException
  {
    TarInputStream tarFile = null;
    File file = new File(unTarFileName);
    ArrayList<HashMap<String, Object>> reArray = new ArrayList<HashMap<String, Object>>();
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(file);
      tarFile = new TarInputStream(new GZIPInputStream(new BufferedInputStream(fis)), 2048);
    }
    catch (IOException e) {
      if (fis != null)
        fis.close();
      throw new IOException("解压归档文件出现异常");
    }
    try {
      TarEntry entry;
      while ((entry = tarFile.getNextEntry()) != null)
      {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("filename", entry.getName());
        map.put("filesize", ":" + BYUtils.FormetFileSize(entry.getSize()));
        map.put("filedate", ":" + entry.getModTime().toLocaleString());
        reArray.add(map);
      }
    } catch (IOException e) {
      throw new IOException("解压归档文件出现异常");
    }
    finally {
      if (tarFile != null) {
        try {
          tarFile.close();
        } catch (IOException e) {
          throw new IOException("关闭tarFile出现异常");
        }
      }
    }
    return reArray;
  }

  /**
   * Works like RARFileUtils.isInsideDirectory but throws instead of returning false. The base
   * itself counts as inside, so an entry named "." passes.
   */
  private static void checkEntryPath(String outputDir, String entryName) throws IOException
  {
    String basePath = new File(outputDir).getCanonicalPath();
    String targetPath = new File(outputDir + "/" + entryName).getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
      throw new IOException("Entry is outside of the target directory: " + entryName);
    }
  }

  /**
   * A null, empty or blank subDir means outputDir itself. mkdirs creates every missing parent, and
   * nothing is done when the path already exists.
   */
  public static void createDirectory(String outputDir, String subDir)
  {
    File file = new File(outputDir);
    if ((subDir != null) && (!subDir.trim().equals(""))) {
      file = new File(outputDir + "/" + subDir);
    }
    if (!file.exists())
      file.mkdirs();
  }
}
