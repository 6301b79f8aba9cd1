/*
 * Shared helpers for the archive utilities: the charset name used to decode RAR entry names and a
 * formatter that turns byte counts into text.
 */
package com.android.by.compress.util;

import java.text.DecimalFormat;

public class BYUtils
{
  public static String ENCODEING = "GBK";
  /**
   * Units step by 1024. For example, 1536 gives "1.5 KB" and 1048576 gives "1.00 MB".
   */
  public static String FormetFileSize(long fileS) { String fileSizeString = "";
    DecimalFormat df;
    if (fileS < 1024L) {
      df = new DecimalFormat("#");
      fileSizeString = df.format(fileS) + " B";
    } else if (fileS < 1048576L) {
      df = new DecimalFormat("#.0");
      fileSizeString = df.format(fileS / 1024.0D) + " KB";
    } else if (fileS < 1073741824L) {
      df = new DecimalFormat("#.00");
      fileSizeString = df.format(fileS / 1048576.0D) + " MB";
    } else {
      df = new DecimalFormat("#.00");
      fileSizeString = df.format(fileS / 1073741824.0D) + " GB";
    }
    return fileSizeString;
  }
}
