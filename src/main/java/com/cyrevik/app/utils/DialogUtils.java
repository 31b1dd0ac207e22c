/*
 * Shows the app's standard dialogs on a given Activity. These are alerts that only dismiss
 * themselves, a login prompt that opens LoginActivity, an exit confirmation that finishes the
 * activity, and one shared loading dialog. The loading dialog lives in the static progressDialog
 * field, so showProgressDialog and hintProgressDialog act on the same instance for every caller
 * and are meant to be called in pairs.
 */
package com.cyrevik.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyrevik.app.ui.LoginActivity;
import com.cyrevik.app.view.LoadingDialog;

/**
 * 自定义工具类:显示对话框
 */
public class DialogUtils {
    /**
     * Kept between calls and tied to the activity it was created for; it is null after
     * hintProgressDialog.
     */
    public static LoadingDialog progressDialog;

    //网络异常提示dialog
    public static void showNewWorkDialog(final Activity activity){
        new AlertDialog.Builder(activity)
                .setTitle("网络状态")
                .setMessage("您的网络存在异常，请检查网络连接状态...")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    //错误提示dialog
    public static void showErrorDialog(final Activity activity,String errorInfo){
        new AlertDialog.Builder(activity)
                .setMessage(errorInfo)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    //显示进度条
    public static void showProgressDialog(Activity activity,String msg,boolean isCancel){
        // A new LoadingDialog is built when none exists or the stored one belongs to another
        // activity, so each activity shows a dialog it owns. Otherwise the existing one is reused
        // and only its message and its touch-outside cancel flag are updated.
        if(progressDialog==null || progressDialog.getOwnerActivity()!=activity){
            progressDialog =new LoadingDialog(activity);
            progressDialog.setOwnerActivity(activity);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(isCancel);
        progressDialog.show();
    }

    public static void hintProgressDialog(){
        if(progressDialog!=null){
            // Clearing the field after dismissing means the next showProgressDialog creates a
            // fresh dialog. Calling this when nothing is stored does nothing.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //统一登录dialog
    public static void showLoginDialog(final Activity activity){
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("请登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // LoginActivity is started before the dialog is dismissed, and the current
                        // activity is not finished, so it stays behind the login screen.
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    //统一取消dialog
    public static void showBackDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("是否退出此次编辑")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming finishes the whole activity rather than only dismissing the
                        // dialog.
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }
}
