package resources;

import android.content.Context;

public final class FontScaleUtils {

  /**
   * True from a font scale of 1.3 on, e.g. the system's largest text size.
   */
  public static boolean isLargeFontScale(Context context) {
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }
}
