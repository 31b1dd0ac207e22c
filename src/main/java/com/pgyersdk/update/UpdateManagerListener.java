/*
 * Callbacks for the three outcomes of an update check: no update, an update described by an
 * AppBean, or a failure.
 */
package com.pgyersdk.update;

import com.pgyersdk.update.javabean.AppBean;

public abstract interface UpdateManagerListener
{
  public abstract void onNoUpdateAvailable();
  
  public abstract void onUpdateAvailable(AppBean appBean);
  
  public abstract void checkUpdateFailed(Exception exception);
}
