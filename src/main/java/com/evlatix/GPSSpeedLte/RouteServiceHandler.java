/*
 * Handles the message codes a RouteService receives on its looper: satellite counts, point add and
 * replace requests, route start and save, verbose mode, screens to open, licensing results and
 * client binding. Each case reads or changes the service's shared fields directly. Points arrive
 * as integer micro-degrees in arg1 and arg2; those for which isInGeoBounds is true are only
 * logged. Others go to routeTrack while a route is active; otherwise recording is started and that
 * point is not kept.
 */
package com.evlatix.GPSSpeedLte;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.osmdroid.util.GeoPoint;

final class RouteServiceHandler extends Handler
{
	private RouteService service;

	public RouteServiceHandler(RouteService service, Looper looper) {
		// Messages are handled on the thread of the given looper.
		super(looper);
		this.service = service;
	}

    public final void handleMessage(Message msg)
    {
            switch (msg.what)
            {
                  // arg1 carries the current satellite count.
                  case 1: // Satellite Update
                          if (service.verbose) {
                              // The format lists bindCount, satellites and then arg1, so the old
                              // count is logged before it is replaced.
                              Log.v(service.logTag, String.format("Session(%d)-Update Satellites: {%d,%d} ", 
                                            service.bindCount,
                                            service.satellites,
                                            msg.arg1));
                          }
                          // The stored count is attached to every later added or replaced point.
                          service.satellites = msg.arg1;
                          break;
                          
                  case 2: // Add Point Request
                	   // check for exclusion areas

                       if (service.isInGeoBounds (msg.arg1, msg.arg2))
                       {
                           if (service.verbose) {
                               Log.v(service.logTag, String.format("Exclude(%d) onAdd: {%f,%f} ",
                                            service.bindCount, msg.arg1 / 1.0E6,
                                            msg.arg2 / 1.0E6));
                           }
                       }
                       else
                       {
                           if (service.routeActive)
                           {
                                  // Logs regardless of verbose, once per ten points: at size 9 it
                                  // reports point number 10, at 19 point 20.
                                  if ((service.routeTrack.points.size() % 10) == 9)
                                  {
                                          Log.v(service.logTag, String.format("Session(%d)-GeoPoint(%d): {%f,%f} Sat: %d ",
                                                        service.bindCount, (service.routeTrack.points.size()+1),
                                                        msg.arg1 / 1.0E6, msg.arg2 / 1.0E6,
                                                        service.satellites));
                                  }
                                  
                                  // osmdroid's int constructor reads arg1 as latitude and arg2 as
                                  // longitude, both in micro-degrees.
                                  service.routeTrack.addPoint(new GeoPoint(msg.arg1,msg.arg2), service.satellites);
                           } else
                           {
                               Log.e(service.logTag, String.format("NOT Recording/Starting new route: Session(%d)-GeoPoint: {%f,%f} Sat: %d ",
                                               service.bindCount,
                                               msg.arg1 / 1.0E6,
                                               msg.arg2 / 1.0E6,
                                               service.satellites));
                               // Only recording starts here; the point that triggered it is
                               // dropped.
                               service.startRecording();
                           }
                       }
                       break;
                  case 3: // Upload Request
                          // The route is saved before the timers are deleted and the service stops
                          // itself, so the save runs while the service is still live.
                          service.saveRoute(service.routeActive);
                          
                          if (service.verbose) {
                              Log.v(service.logTag, String.format("Session(%d)-End Uploading OSM GPX! ", 
                                         service.bindCount));
                          }
                          
                          if (service.verbose) {
                                 Log.v(service.logTag, "StopSelf()! ");
                          }
                          
                          service.deleteTimers();
                          service.stopSelf();
                          break;
                  case 4: // New Route Request
                          if (service.verbose) {
                                 Log.v(service.logTag,String.format("Session(%d)-New Route! ",
                                                service.bindCount));
                          }
                          // Recording starts first, then the send and file-writer timers are
                          // registered.
                          service.startRecording();
                          service.registerSendTimer();
                          service.registerFileWriterTimer();
                          break;
                  case 6: // Verbose mode
                	  // Only arg1 equal to 1 turns verbose logging on; any other value turns it
                	  // off.
                	  if (msg.arg1 == 1) {
                		  service.verbose = true;
                	  } else {
                		  service.verbose = false;
                	  }
                	  break;
                	  
                  case 7: // Launch Activity
                	  // arg1 picks the screen to open; values not listed here, such as 4, do
                	  // nothing.
                	  switch(msg.arg1) {
                	  
                	  case 2:
                		  service.popupActivity("Settings");
                		  break;
					case 3:
						service.popupActivity("Options");
						break;
					case 1:
						service.popupActivity("About");
						break;
					case 5:
						service.popupActivity("Trips");
						break;
					case 6:
						service.popupActivity("Limit");
						break;
					case 7:
						service.popupActivity("Mapzoom");
						break;
					case 8:
						service.popupActivity("Help");
						break;
					
						
                	  }
                	  break;
                	  
                  case 8: // Licensing
                	  switch(msg.arg1) {
                	  case 1:
                		  // arg2 is appended to the name, so arg2 3 opens NoAds_3.
                		  service.popupActivity("NoAds_" + msg.arg2);
                		  break;
                	  case 2:
                		 service.popupActivity("BADHASH");
                		 break;
                	  case 3:
                		 service.popupActivity("UNLICENSED");
                		 break;
                	  }
                	  break;
                  case 9: // Bind
                          // The reply messenger is stored first, so it is in place before
                          // onClientConnected and notifyClientBound run.
                          service.clientMessenger = msg.replyTo;
                          service.onClientConnected();
                          
                          // The bound notice is sent only if clientBound is true once
                          // onClientConnected returns.
                          if (service.clientBound)
                          { 
                                 service.notifyClientBound();
                          }
                          break;
                          
                  case 10: // Replace Point Request
                          // check for exclusion areas
                		if (service.isInGeoBounds (msg.arg1, msg.arg2))
                		{
                           if (service.verbose) {
                               Log.v(service.logTag, String.format("Exclude(%d)-onReplace: {%f,%f} ",
                                            service.bindCount,
                                            msg.arg1 / 1.0E6,
                                            msg.arg2 / 1.0E6));
                            } 
                        } else
                        {
                             if (service.routeActive)
                             {
                                      
                                // The new point is saved with the current satellite count, as in
                                // the add case.
                                service.routeTrack.replacePoint(new GeoPoint(msg.arg1,msg.arg2), service.satellites);
                             } else
                             {
                                 Log.e(service.logTag, String.format("NOT Recording/Starting new route: Session(%d)-GeoPoint: {%f,%f} Sat: %d ",
                                               service.bindCount,
                                               msg.arg1 / 1.0E6,
                                               msg.arg2 / 1.0E6,
                                               service.satellites));
                                 service.startRecording();
                             }
                        }
                        break;
                        

                  // Codes with no case, such as 5, are logged as errors and passed to the base
                  // Handler.
                  default:
                          Log.e(service.logTag, String.format("***msgUpdate: Message not found: %d", msg.what));
                          super.handleMessage(msg);
            }
   }
	
}
