// Stand-in for Play Review's ReviewInfo: leave to show the review dialog once.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}
