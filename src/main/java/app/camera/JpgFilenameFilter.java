/*
 * Accepts only names ending in lowercase ".jpg", so ".JPG" is rejected. A shared static instance
 * is provided.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

public final class JpgFilenameFilter implements FilenameFilter
{
   public static final JpgFilenameFilter instance = new JpgFilenameFilter();

   @Override
   public final boolean accept(File dir, String filename)
   {
      return filename.endsWith(".jpg");
   }
}
