/*
 * Builds two-button confirm dialogs from one shared layout, with or without a title line, and
 * attaches caller-supplied click listeners to the buttons. Each factory calls show() before
 * setContentView and findViewById. That order makes the lookups run against the custom layout, and
 * the returned dialog is already on screen.
 */
package com.android.by.compress.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.by.compress.R;

public class CustomAlertDialogUtils
{
  public static AlertDialog createAlertDialogWithoutTitle(Context context, String info, String btn1name, String btn2name, View.OnClickListener onLeftBtnClicked, View.OnClickListener onRightBtnClicked)
  {
    AlertDialog dlg = new AlertDialog.Builder(context).create();
    // Tapping outside the dialog dismisses it without calling either listener.
    dlg.setCanceledOnTouchOutside(true);
    dlg.show();
    dlg.setContentView(R.layout.layout_alertdialog);
    TextView alert = (TextView)dlg.findViewById(R.id.text);
    Button btnYes = (Button)dlg.findViewById(R.id.button_yes);
    Button btnCancel = (Button)dlg.findViewById(R.id.button_no);
    // The layout may hide these views by default.
    alert.setVisibility(View.VISIBLE);
    btnYes.setVisibility(View.VISIBLE);
    btnYes.setText(btn1name);
    btnCancel.setVisibility(View.VISIBLE);
    btnCancel.setText(btn2name);
    alert.setText(info);
    btnYes.setText(btn1name);
    btnCancel.setText(btn2name);
    // These are plain Buttons inside the custom content view, so a click does not dismiss the
    // dialog by itself; the listeners have to call dismiss.
    btnYes.setOnClickListener(onLeftBtnClicked);
    btnCancel.setOnClickListener(onRightBtnClicked);
    return dlg; }

  /**
   * Unlike the untitled variant, this one does not enable dismiss on outside touch.
   */
  public static AlertDialog createAlertDialogWithTitle(Context context, String title, String info, String btn1name, String btn2name, View.OnClickListener onLeftBtnClicked, View.OnClickListener onRightBtnClicked)
  {
    AlertDialog dlg = new AlertDialog.Builder(context).create();
    dlg.show();
    dlg.setContentView(R.layout.layout_alertdialog);
    // The title goes into the alertmeg view, which the untitled variant leaves untouched.
    TextView msgalert = (TextView)dlg.findViewById(R.id.alertmeg);
    TextView alert = (TextView)dlg.findViewById(R.id.text);
    Button btnYes = (Button)dlg.findViewById(R.id.button_yes);
    Button btnCancel = (Button)dlg.findViewById(R.id.button_no);
    msgalert.setVisibility(View.VISIBLE);
    alert.setVisibility(View.VISIBLE);
    btnYes.setVisibility(View.VISIBLE);
    btnCancel.setVisibility(View.VISIBLE);
    msgalert.setText(title);
    alert.setText(info);
    btnYes.setText(btn1name);
    btnCancel.setText(btn2name);
    // Only this variant left-aligns the body text; the untitled dialog keeps the gravity set by
    // the layout.
    alert.setGravity(Gravity.LEFT);
    btnYes.setOnClickListener(onLeftBtnClicked);
    btnCancel.setOnClickListener(onRightBtnClicked);
    return dlg;
  }
}
