package com.pgyersdk.update;

import android.content.DialogInterface;

/**
 * Dialog button handler that cancels the prompt, ignoring the button index.
 */
class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final UpdatePrompt prompt;
  
  CancelClickListener(UpdatePrompt paramPrompt)
  {
    this.prompt = paramPrompt;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.prompt.cancel();
  }
}
