// Stand-in for the obfuscated Google Mobile Ads MediationAdConfiguration: the base of e_2, built
// from the ten ad request settings.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class a_2 {
  public a_2(Context context, String adUnitId, Bundle serverParameters, Bundle networkExtras,
      boolean isTesting, Location location, int gender, int tagForChildDirectedTreatment,
      String maxAdContentRating, String biddingData) {
  }
}
