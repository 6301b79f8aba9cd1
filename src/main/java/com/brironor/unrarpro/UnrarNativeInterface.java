/*
 * Bridges Java to the native unrar-jni library, which is loaded when the class is initialized. The
 * native methods extract an archive and set its password. The static callback methods log their
 * text and record state in static fields shared by all instances: errorflag holds the last error
 * kind, and mHandler receives password requests.
 */
package com.brironor.unrarpro;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UnrarNativeInterface {
    private static Handler mHandler = null;
    private static String errorflag = "";

    public native void extractArchive(String inputPath, boolean verbose, String outputPath);
    public native void setPassword(String password);

    static {
      System.loadLibrary("unrar-jni");
    }

    public UnrarNativeInterface(Handler handler){
      mHandler = handler;
     }

    public static void createFileCallBack(String string) {
      Log.d("d","createFileCallBack" + string);
    }

    public static void errorCallBack(String string) {
      errorflag = "ERROR";
      // A message containing "password" marks the error as "P"; any other message marks it
      // "ERROR".
      if(string.indexOf("password") >= 0){
        errorflag = "P";
      }
      Log.d("d","errorCallBack" + string);
    }

    public static void getPasswordCallBack(String string) {
      Message m=new Message();
      // mHandler is set only by the constructor, so an instance must exist before this is called.
      m.setTarget(mHandler);
      m.what=8 ;
      Log.d("d","getPasswordCallBack" + string);
      mHandler.sendMessage(m);
    }

    public static void messageCallBack(String string) {
      Log.d("d","messageCallBack" + string);
    }

    public void setError(String er) {
      errorflag = er;
    }
    public String getError(){
      return errorflag;
    }
  }
