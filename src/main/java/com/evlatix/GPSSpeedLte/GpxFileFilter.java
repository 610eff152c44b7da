/*
 * File filter that accepts only entries whose name ends in .gpx in any letter case, so directories
 * pass only if so named.
 */
package com.evlatix.GPSSpeedLte;

import java.io.File;
import java.io.FileFilter;

final class GpxFileFilter implements FileFilter 
{
   private TrackFileLoader fileLoader;
   
   GpxFileFilter (TrackFileLoader loader) 
   {
      fileLoader = loader;
   }
   
   public final boolean accept (File file) 
   {
      String name = file.getName().toLowerCase();
      return name.endsWith(".gpx");  
   }
}
