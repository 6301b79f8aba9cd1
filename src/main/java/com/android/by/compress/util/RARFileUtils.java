/*
 * Reads RAR archives through the unrar Archive class. It either extracts every entry under a
 * target directory or returns a map of name, size and time for each entry. Both methods walk
 * headers with nextFileHeader until it returns null and decode each name from its raw bytes using
 * the BYUtils charset. Both close the archive in a finally block. Extraction rejects any entry
 * whose canonical path falls outside the target directory. Errors are printed and rethrown, so the
 * first failure stops the walk and leaves entries already written on disk.
 */
package com.android.by.compress.util;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.exception.RarException;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RARFileUtils
{
  public static void UnRAR(String unRarFileName, String destFileName)
    throws Exception
  {
    Archive arch = null;
    File file = new File(unRarFileName);
    try
    {
      arch = new Archive(file);
    } catch (RarException e) {
      e.printStackTrace();
      throw e;
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    try {
      for (FileHeader fileHead = arch.nextFileHeader(); fileHead != null; fileHead = arch.nextFileHeader())
        try {
          // The name array may carry trailing zero bytes, and only the bytes before the first zero
          // are decoded. For example, {'a','b',0,0} gives "ab".
          byte[] filebytes = fileHead.getFileNameByteArray();
          int fileBytesIndex = 0;
          for (int i = 0; (i < filebytes.length) && (filebytes[i] != 0); i++) {
            fileBytesIndex++;
          }
          String fileNameString = new String(filebytes, 0, fileBytesIndex, BYUtils.ENCODEING);
          // Backslash separators in the stored name become slashes, so a\b.txt is written as
          // destFileName/a/b.txt.
          fileNameString = fileNameString.replaceAll("\\\\", "/");
          File destFile = new File(destFileName, fileNameString);
          // The check runs before any directory or file is created, so an entry such as ../x
          // throws an IOException and ends the extraction.
          if (!isInsideDirectory(new File(destFileName), destFile)) {
            throw new IOException("Entry is outside of the target directory: " + fileNameString);
          }
          // Entries flagged as directories, and names that already exist on disk as a directory,
          // are only created and never opened for writing.
          if (fileHead.isDirectory() || destFile.isDirectory())
          {
            destFile.mkdirs();
            continue;
          }
          File parent = destFile.getParentFile();
          if ((parent != null) && (!parent.exists())) {
            parent.mkdirs();
          }
          // If a file already exists at this path, it is overwritten.
          FileOutputStream stream = new FileOutputStream(destFile);
          try {
            arch.extractFile(fileHead, stream);
          } finally {
            stream.close();
          }
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          throw e;
        } catch (RarException e) {
          e.printStackTrace();
          throw e;
        } catch (IOException e) {
          e.printStackTrace();
          throw e; 
        }
    } finally {
      arch.close();
    }
  }

  /**
   * Canonical paths resolve .. segments and symlinks. The added separator keeps a target such as
   * /data/out2 from matching the base /data/out.
   */
  private static boolean isInsideDirectory(File base, File target) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  public static ArrayList<HashMap<String, Object>> getRARFileNames(String unRarFileName)
    throws Exception
  {
    Archive arch = null;
    File file = new File(unRarFileName);
    ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
    try {
      arch = new Archive(file);
    } catch (RarException e) {
      e.printStackTrace();
      throw e;
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    }
    try {
      // The library prints the main archive header before the listing begins.
      arch.getMainHeader().print();
      FileHeader fileHead = arch.nextFileHeader();
      while (fileHead != null) {
        try {
          byte[] filebytes = fileHead.getFileNameByteArray();
          int fileBytesIndex = 0;
          for (int i = 0; (i < filebytes.length) && (filebytes[i] != 0); i++) {
            fileBytesIndex++;
          }
          String fileNameString = new String(filebytes, 0, fileBytesIndex, BYUtils.ENCODEING);
          HashMap<String, Object> map = new HashMap<String, Object>();
          map.put("filename", fileNameString);
          // Values are stored with a leading colon, for example ":1.5 KB". The date is formatted
          // in the device locale.
          map.put("filesize", ":" + BYUtils.FormetFileSize(fileHead.getDataSize()));
          map.put("filedate", ":" + fileHead.getMTime().toLocaleString());
          result.add(map);
          fileHead = arch.nextFileHeader();
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
    } finally {
      arch.close();
    }
    return result;
  }
}
