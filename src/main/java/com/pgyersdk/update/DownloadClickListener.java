package com.pgyersdk.update;

import android.content.DialogInterface;

class DownloadClickListener
  implements DialogInterface.OnClickListener
{
  final UpdatePrompt prompt;
  
  DownloadClickListener(UpdatePrompt paramPrompt)
  {
    this.prompt = paramPrompt;
  }
  
  /**
   * The URL is read from UpdateInfo at click time, not at construction.
   */
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    PgyUpdateManager.downLoadApk(UpdateInfo.downloadUrl);
  }
}
