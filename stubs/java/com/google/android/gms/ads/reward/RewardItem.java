// Stand-in for the mobile ads SDK's reward: never granted here, since no ad is ever shown.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
