// Stand-in for the Play in-app review library (com.google.android.play.core.review and .tasks).
// It contacts no store: every review request fails, so the settings screen takes its local rate fallback.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
