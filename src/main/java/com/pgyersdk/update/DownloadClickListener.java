/*
 * Dialog click listener that, on any click, asks PgyUpdateManager to download the APK at the
 * static UpdateInfo.downloadUrl.
 */
package com.pgyersdk.update;

import android.content.DialogInterface;

class DownloadClickListener
  implements DialogInterface.OnClickListener
{
  final UpdatePrompt prompt;
  
  DownloadClickListener(UpdatePrompt prompt)
  {
    this.prompt = prompt;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    PgyUpdateManager.downLoadApk(UpdateInfo.downloadUrl);
  }
}
