// Stand-in for Google Mobile Ads' RewardItem: the reward of a test ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
