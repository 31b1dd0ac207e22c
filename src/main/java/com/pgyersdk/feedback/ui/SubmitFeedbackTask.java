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
  
  /**
   * paramString1 is the mail, paramString2 the target URL, paramString3 the content.
   */
  public SubmitFeedbackTask(Context paramContext, String paramString1, String paramString2, String paramString3, List<String> paramList, File paramFile, Handler paramHandler, String paramString4)
  {
    this.context = paramContext;
    this.url = paramString2;
    this.content = paramString3;
    this.filePaths = paramList;
    this.attachment = paramFile;
    this.handler = paramHandler;
    this.showProgress = true;
    this.mail = paramString1;
    this.moreParams = paramString4;
    if (paramContext != null) {
      LocaleManager.init(paramContext);
    }
  }
  
  /**
   * Any failure, including a null filePaths, is caught and leaves the map without some or all
   * keys; onPostExecute then reports failure.
   */
  private HashMap<String, String> upload()
  {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      Map<String, String> localMap = CommonParams.build();
      localMap.put("content", this.content);
      localMap.put("mail", this.mail);
      localMap.put("moreParams", this.moreParams);
      ArrayList<Uri> localArrayList = new ArrayList<Uri>();
      for (String localPath : this.filePaths) {
        localArrayList.add(Uri.fromFile(new File(localPath)));
      }
      localHttpURLConnection = new HttpRequestBuilder(this.url).setMethod("POST").setMultipartBody(localMap, this.context, this.attachment, localArrayList).build();
      localHttpURLConnection.connect();
      // Only "response" is read later; "status" is recorded but does not decide the outcome.
      localHashMap.put("status", String.valueOf(localHttpURLConnection.getResponseCode()));
      localHashMap.put("response", HttpUtils.readResponse(localHttpURLConnection));
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    finally
    {
      if (localHttpURLConnection != null) {
        localHttpURLConnection.disconnect();
      }
    }
    return localHashMap;
  }
  
  protected HashMap<String, String> doInBackground(Void... paramVarArgs)
  {
    return upload();
  }
  
  protected void onPostExecute(HashMap<String, String> paramHashMap)
  {
    if (this.progressDialog != null) {
      try
      {
        // dismiss can throw once the dialog's window is gone, so it is guarded.
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
    // The feedback screen closes whether or not the submission succeeded.
    if ((this.context instanceof FeedbackActivity)) {
      ((Activity)this.context).finish();
    }
    try
    {
      String str = (String)paramHashMap.get("response");
      Message localMessage = new Message();
      // Whatever isEmpty does with null, a missing, non-JSON or code-less response ends in 20002;
      // only a JSON code of 0 gives 20001. The handler must not be null.
      if (!StringUtils.isEmpty(str)) {
        if (new JSONObject(str).getInt("code") == 0) {
          localMessage.what = 20001;
        } else {
          localMessage.what = 20002;
        }
      } else {
        localMessage.what = 20002;
      }
      this.handler.sendMessage(localMessage);
    }
    catch (Exception localException2)
    {
      Message localMessage = new Message();
      localMessage.what = 20002;
      this.handler.sendMessage(localMessage);
    }
  }
  
  protected void onPreExecute()
  {
    String str = StringResources.getString(1061);
    // The dialog cannot be cancelled and is shown only once; setShowProgress must run before
    // execute to matter.
    if (((this.progressDialog == null) || (!this.progressDialog.isShowing())) && (this.showProgress)) {
      this.progressDialog = ProgressDialog.show(this.context, "", str, true, false);
    }
  }
  
  public void setShowProgress(boolean paramBoolean)
  {
    this.showProgress = paramBoolean;
  }
}
