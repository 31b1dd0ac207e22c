// Stand-in for the Pgyer SDK (com.pgyersdk): not served by Maven Central, and the real one reports to the maker's servers.
package com.pgyersdk.feedback;

/** Holds the one feedback dialog that a shake opens. */
public class PgyerFeedbackManager {
    private static final PgyerFeedbackManager instance = new PgyerFeedbackManager();
    private final FeedbackDialog feedbackDialog = new FeedbackDialog();

    public static PgyerFeedbackManager getInstance() {
        return instance;
    }

    public FeedbackDialog getFeedbackDialog() {
        return feedbackDialog;
    }
}
