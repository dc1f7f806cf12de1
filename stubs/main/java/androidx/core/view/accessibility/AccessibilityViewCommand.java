// Stand-in for AndroidX AccessibilityViewCommand (androidx.core, whose resources this build does
// not make): perform(View, CommandArguments) performs the command.
package androidx.core.view.accessibility;

import android.view.View;

public interface AccessibilityViewCommand {
  boolean perform(View view, CommandArguments arguments);

  class CommandArguments {
  }
}
