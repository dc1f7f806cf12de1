/*
 * Declares a subclass of a_2 whose only member is a constructor that forwards ad request data to
 * the a_2 constructor.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

import ads.MediationListener;

@ParametersAreNonnullByDefault
public class e_2 extends a_2 {

  /**
   * Passes the first ten arguments to the a_2 constructor unchanged and in the same order.
   */
  public e_2(
          Context context,
          String adUnitId,
          Bundle serverParameters,
          Bundle networkExtras,
          boolean isTesting,
          Location location,
          int gender,
          int tagForChildDirectedTreatment,
          String maxAdContentRating,
          String biddingData,
          MediationListener mediationAdLoaderListener) {
    super(
        context,
        adUnitId,
        serverParameters,
        networkExtras,
        isTesting,
        location,
        gender,
        tagForChildDirectedTreatment,
        maxAdContentRating,
        biddingData);
  }
}
