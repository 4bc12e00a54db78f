// Stand-in for Play Review's ReviewManager. Play decides whether the dialog shows, so
// launchReviewFlow only completes; here it logs that it was launched.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "review flow launched");
        return Tasks.forResult(null);
    }
}
