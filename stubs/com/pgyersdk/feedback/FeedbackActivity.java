// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback;

import android.app.Activity;

/** The SDK's full-screen feedback page; SubmitFeedbackTask closes it once a submission ends. */
public class FeedbackActivity extends Activity {
}
