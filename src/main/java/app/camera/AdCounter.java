/*
 * Keeps three static usage counters that are saved in SharedPreferences. Each consume call lowers
 * a counter, clamps it at zero, saves it and reports whether it has run out. prefs must be
 * assigned before either method runs.
 */
package app.camera;

import android.content.SharedPreferences;

public class AdCounter
{

   public static SharedPreferences prefs;
   public static int adTakeNumber;
   public static int adTakeTime;
   public static int adVideoTime;

   /**
    * Returns true once either counter hits zero. Example: with adTakeTime 5 and value 7, the time
    * becomes -2, is clamped to 0, is saved, and the method returns true.
    */
   public static boolean consumeAdTake(int value, int toBeDecreased)
   {
      adTakeTime -= value;
      adTakeNumber -= toBeDecreased;
      if (adTakeTime < 0)
      {
         adTakeTime = 0;
      }
      if (adTakeNumber < 0)
      {
         adTakeNumber = 0;
      }
      prefs.edit().putInt("KEY_AD_TAKE_TIME", adTakeTime).putInt("KEY_AD_TAKE_NUMBER", adTakeNumber).apply();
      if (adTakeTime <= 0 || adTakeNumber <= 0)
      {
         return true;
      }
      return false;
   }

   /**
    * Lowers adVideoTime by one and clamps it at zero. Returns true when the counter has reached
    * zero.
    */
   public static boolean consumeAdVideoTime()
   {
      adVideoTime--;
      if (adVideoTime < 0)
      {
         adVideoTime = 0;
      }
      prefs.edit().putInt("KEY_AD_VIDEO_TIME", adVideoTime).apply();
      if (adVideoTime <= 0)
      {
         return true;
      }
      return false;
   }
}
