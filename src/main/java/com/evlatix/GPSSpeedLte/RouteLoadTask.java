/*
 * Loads a GPX track file on a background thread into a fresh Route and hands it to the map
 * activity. doInBackground runs the pull parser, publishing status strings that onProgressUpdate
 * writes into the activity's progress dialog. onPreExecute shows dialog 40; onPostExecute removes
 * it and displays the route, using whatever points were read without checking the result code. The
 * code is 0 on success and -2 on any exception or cancellation.
 */
package com.evlatix.GPSSpeedLte;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

final class RouteLoadTask extends AsyncTask
{
   /**
    * context supplies the date format, resources and selected index; activity receives the UI
    * callbacks, can be swapped by setActivity and is cleared once the task ends.
    */
   private MapTrackActivity context;
   private MapTrackActivity activity;
   private Route route;

   public RouteLoadTask(MapTrackActivity context, MapTrackActivity activity)
   {
       this.context = context;
       this.activity = activity;
       this.route = new Route();
       // The route keeps the activity's selected index as it is when the task is built.
       route.selectedIndex = context.selectedIndex;
   }   
   
   /**
    * Redirects the UI callbacks to another activity instance while the task runs; context stays as
    * it was.
    */
   public final void setActivity(MapTrackActivity activity)
   {
       this.activity = activity;
   }
   
   private Integer parseRoute(String... path) {
      XmlPullParserFactory factory;
      BufferedInputStream input = null;
      final String ns =null;
      String tagName;
      int eventType;
      // Index of the last stored trkpt, so -1 until the first one is read.
      int pointer = -1;
          
      try {
         // The date comes from the file's last-modified time; a file that cannot be opened then
         // makes the next line throw, giving -2.
         route.date = context.dateFormat.format(
        		 new File(path[0]).lastModified());
         input = new BufferedInputStream(new FileInputStream(new File(path[0])), 10*1024);
         if (path[0] == null) return -1;
         factory = XmlPullParserFactory.newInstance();
         XmlPullParser parser = factory.newPullParser();
          
         // A null encoding lets the parser detect it from the input.
         parser.setInput(input, null);
         this.publishProgress(new String[] {context.getResources().getString(R.string.parsing_xml)});

         tagName = ""; //$NON-NLS-1$
         eventType = parser.getEventType();
         
         // The loop also stops as soon as the task is cancelled.
         while (!this.isCancelled() && eventType != XmlPullParser.END_DOCUMENT)
         {
        	 switch(eventType) {
        	 case XmlPullParser.START_TAG:
        		 tagName =parser.getName();
        	 
        		 if (tagName.compareTo("number") == 0) { //$NON-NLS-1$
        			 // The count is stored as given and does not size the arrays, which grow one
        			 // point at a time.
        			 int numPoints = Integer.parseInt(parser.getAttributeValue(ns, "numpoints")); //$NON-NLS-1$
        			 route.numPoints = numPoints;
                        
        		 } else if (tagName.compareTo("trkpt") == 0) { //$NON-NLS-1$
        			 pointer++;
                        
        			 // A comma decimal separator is accepted by changing it to a dot. Rounding to
        			 // whole micro-degrees and back limits each value to six decimal places.
        			 int latE6 = (int) Math.round(Double.parseDouble(parser.getAttributeValue(ns, "lat").replace(",", ".")) * 1E6); //$NON-NLS-1$
        			 int lonE6 = (int) Math.round(Double.parseDouble(parser.getAttributeValue(ns, "lon").replace(",", ".")) * 1E6); //$NON-NLS-1$
        			 
        			 // Coordinate pairs are stored as longitude at index 0 and latitude at index
        			 // 1, matching the point's fields; for example, lat 51,5000004 becomes 51.5.
        			 route.coordinates = MapTrackActivity.appendCoordinate(route.coordinates);
        			 route.coordinates[pointer][1] = latE6/1E6;
        			 route.coordinates[pointer][0] = lonE6/1E6;
        			 route.points = MapTrackActivity.appendPoint(route.points);
        			 route.points[pointer].latitude = latE6/1E6;
        			 route.points[pointer].longitude = lonE6/1E6;
        		 } else if (tagName.compareTo("wpt") == 0) { //$NON-NLS-1$
        			 // Waypoint values are parsed and dropped, yet a malformed one still throws
        			 // and ends the load with -2.
        			 Float.parseFloat(parser.getAttributeValue(ns, "lat")); //$NON-NLS-1$
        			 Float.parseFloat(parser.getAttributeValue(ns, "lon")); //$NON-NLS-1$
        		 } 
              
        		 // The test runs for every start tag, so the child tags after points 0, 10, 20 and
        		 // so on publish the same count again.
        		 if ((pointer%10) == 0) 
        			 this.publishProgress(new String[] {context.getResources().getString(R.string.parsing_point) + pointer});
        	 }
                 
        	 eventType = parser.next();
         }
      } catch (Exception e) {
         // Any failure, such as bad XML or a bad number, returns -2 while keeping the points
         // already stored in route.
         Log.i("RouteLoader", "Failed in parsing XML", e); //$NON-NLS-1$ //$NON-NLS-2$
         return -2;
      } finally {
         // Close errors are ignored, so they cannot change the result.
         if (input != null) try { input.close(); } catch (IOException e) { }
      }
    
      // Cancellation yields -2, the same code as a parse failure.
      return this.isCancelled() ? -2 : 0;
   }

    @Override
    protected void onPreExecute() {
        // The progress dialog is shown on the UI thread before parsing starts and is removed in
        // onPostExecute.
        activity.showDialog(40, null);
    }
    
    @Override
    protected void onCancelled()
    {
       Log.i("RouteLoader","GetRoute task Cancelled"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected void onPostExecute(Object result) {
   		// Overlays are rendered before the dialog goes, then the route is shown and the task
   		// unlinks itself so it holds no activity.
   		activity.renderOverLays();
   	 	activity.removeDialog(40);
        activity.displayTrack(route);
        activity.trackTask = null;
        activity = null;
    }
	@Override
    protected void onProgressUpdate(Object ... values) {
       // Each publishProgress call passes a String[], which Java uses as the varargs array itself,
       // so this cast holds.
       String[] items = (String[]) values;
       super.onProgressUpdate(items);
        if (activity.progressDialog != null)
        { 
             activity.progressDialog.setMessage(items[0]);
        }
   }

    @Override
    protected Object doInBackground(Object ... path) { 
       // execute is called with a String[], which becomes the params array directly, so the cast
       // succeeds.
       return this.parseRoute((String[])path);
    } 
}
