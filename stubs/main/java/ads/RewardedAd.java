// Stand-in for the rewarded-ad service (a loaded rewarded ad that the start screen shows on the ad
// button). It never fills by itself: only a test's own fill() call hands an ad to the waiting
// callback, and launching it grants the reward at once.
package ads;

import android.app.Activity;
import android.content.Context;

public final class RewardedAd {
    public interface LoadCallback {
        void onAdLoaded(RewardedAd ad);
    }

    public interface RewardListener {
        void onUserEarnedReward();
    }

    static LoadCallback waiting;

    /**
     * Remembers the callback; a later fill() answers it once.
     */
    public static void load(Context context, LoadCallback callback) {
        waiting = callback;
    }

    public static void fill() {
        LoadCallback callback = waiting;
        waiting = null;
        if (callback != null) {
            callback.onAdLoaded(new RewardedAd());
        }
    }

    public void launch(Activity host, RewardListener listener) {
        listener.onUserEarnedReward();
    }
}
