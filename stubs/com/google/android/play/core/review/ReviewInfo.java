// Stand-in for Play Review's ReviewInfo: what a request gives for launching the review flow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
