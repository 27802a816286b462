// Stand-in for the Play in-app review library (com.google.android.play.core.review and .tasks).
// It contacts no store: every review request fails, so the settings screen takes its local rate fallback.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
