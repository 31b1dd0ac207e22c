/*
 * Dialog click listener that passes every click, whichever button was pressed, to cancel on the
 * UpdatePrompt it was given.
 */
package com.pgyersdk.update;

import android.content.DialogInterface;

class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final UpdatePrompt prompt;
  
  CancelClickListener(UpdatePrompt prompt)
  {
    this.prompt = prompt;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    this.prompt.cancel();
  }
}
