/*
 * Sends feedback content, a mail value, extra parameters, an attachment and files from a list of
 * paths as a multipart POST on a background thread, then reports the result through a Handler.
 * onPreExecute may show a progress dialog that cannot be cancelled. doInBackground runs upload,
 * which collects the status code and body into a map. onPostExecute dismisses the dialog and
 * finishes the context if it is a FeedbackActivity. It then sends message 20001 when the response
 * JSON has code 0, and 20002 in every other case.
 */
package com.pgyersdk.feedback.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pgyersdk.api.CommonParams;
import com.pgyersdk.feedback.FeedbackActivity;
import com.pgyersdk.resource.LocaleManager;
import com.pgyersdk.resource.StringResources;
import com.pgyersdk.util.HttpRequestBuilder;
import com.pgyersdk.util.HttpUtils;
import com.pgyersdk.util.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubmitFeedbackTask
  extends AsyncTask<Void, Void, HashMap<String, String>>
{
  private boolean showProgress;
  private Context context;
  private Handler handler;
  private File attachment;
  private String moreParams;
  private String mail;
  private ProgressDialog progressDialog;
  private List<String> filePaths;
  private String url;
  private String content;
  
  public SubmitFeedbackTask(Context context, String mail, String url, String content, List<String> filePaths, File attachment, Handler handler, String moreParams)
  {
    this.context = context;
    this.url = url;
    this.content = content;
    this.filePaths = filePaths;
    this.attachment = attachment;
    this.handler = handler;
    // onPreExecute reads this flag, so setShowProgress must be called before execute to have any
    // effect.
    this.showProgress = true;
    this.mail = mail;
    this.moreParams = moreParams;
    if (context != null) {
      LocaleManager.init(context);
    }
  }
  
  /**
   * If any step throws, the map stays empty. onPostExecute then finds no response and sends 20002,
   * whether the empty value is caught by the isEmpty check or by the JSON parse failing.
   */
  private HashMap<String, String> upload()
  {
    HashMap<String, String> result = new HashMap<String, String>();
    HttpURLConnection connection = null;
    try
    {
      Map<String, String> params = CommonParams.build();
      params.put("content", this.content);
      params.put("mail", this.mail);
      params.put("moreParams", this.moreParams);
      ArrayList<Uri> fileUris = new ArrayList<Uri>();
      // A null filePaths throws here; the catch below handles it, so nothing is sent and the
      // result map stays empty.
      for (String path : this.filePaths) {
        fileUris.add(Uri.fromFile(new File(path)));
      }
      connection = new HttpRequestBuilder(this.url).setMethod("POST").setMultipartBody(params, this.context, this.attachment, fileUris).build();
      connection.connect();
      // Only the response entry is read later; the status is stored but not used to decide
      // success.
      result.put("status", String.valueOf(connection.getResponseCode()));
      result.put("response", HttpUtils.readResponse(connection));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // The finally block releases the connection on both the normal path and the exception path.
      if (connection != null) {
        connection.disconnect();
      }
    }
    return result;
  }
  
  protected HashMap<String, String> doInBackground(Void... params)
  {
    return upload();
  }
  
  protected void onPostExecute(HashMap<String, String> result)
  {
    if (this.progressDialog != null) {
      // The guard keeps a failed dismiss from stopping the finish and the handler message below.
      try
      {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // The activity is finished before the handler message is sent.
    if ((this.context instanceof FeedbackActivity)) {
      ((Activity)this.context).finish();
    }
    try
    {
      String response = result.get("response");
      Message message = new Message();
      if (!StringUtils.isEmpty(response)) {
        // A response without an integer code field makes getInt throw, and the catch below turns
        // that into 20002.
        if (new JSONObject(response).getInt("code") == 0) {
          message.what = 20001;
        } else {
          message.what = 20002;
        }
      } else {
        message.what = 20002;
      }
      this.handler.sendMessage(message);
    }
    catch (Exception e)
    {
      Message message = new Message();
      message.what = 20002;
      this.handler.sendMessage(message);
    }
  }
  
  protected void onPreExecute()
  {
    String message = StringResources.getString(1061);
    // A new dialog opens only if none is already showing and progress is enabled. The arguments
    // make it indeterminate and not cancelable.
    if (((this.progressDialog == null) || (!this.progressDialog.isShowing())) && (this.showProgress)) {
      this.progressDialog = ProgressDialog.show(this.context, "", message, true, false);
    }
  }
  
  public void setShowProgress(boolean showProgress)
  {
    this.showProgress = showProgress;
  }
}
