package app.camera;

import com.selsalia.web.simpleintervalcamerafree.MainActivity;

import ads.RewardedAd;

/**
 * Reward listener of the rewarded ad launched from the main screen: refills the usage counters.
 */
public final class MainActivityHolder implements RewardedAd.RewardListener {
    /**
     * Shots and minutes one reward grants; the three counters are set to this same amount.
     */
    public static final int REWARD_AMOUNT = 1000;

    public final MainActivity activity;

    public MainActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The shown ad is used up, so launcher is dropped and the next one is requested; the ad button
     * comes back on when it loads.
     */
    @Override
    public final void onUserEarnedReward() {
        AdCounter.adTakeNumber = REWARD_AMOUNT;
        AdCounter.adTakeTime = REWARD_AMOUNT;
        AdCounter.adVideoTime = REWARD_AMOUNT;
        AdCounter.prefs.edit().putInt("KEY_AD_TAKE_NUMBER", AdCounter.adTakeNumber).putInt("KEY_AD_TAKE_TIME", AdCounter.adTakeTime)
                .putInt("KEY_AD_VIDEO_TIME", AdCounter.adVideoTime).apply();
        this.activity.launcher = null;
        RewardedAd.load(this.activity, this.activity);
    }
}
