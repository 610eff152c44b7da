/*
 * Bound background service that records a route into a TrackRecorder and, on request, exports it
 * to a GPX file. Clients talk to it through a Messenger whose handler runs on a private background
 * HandlerThread; each bind posts message 4 to that handler, and the last unbind posts message 3.
 * When a client connects, the service runs one-time checks of the app's signature, dex CRC,
 * network and ad blocking, starts an analytics session, and can send the results back through the
 * client's messenger. registerSendTimer resends those results every ten seconds,
 * registerFileWriterTimer saves the route in progress every minute, and deleteTimers stops both.
 * Timer tasks post their work to the handler, so it runs on the handler thread.
 */
package com.evlatix.GPSSpeedLte;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.licensing.util.Base64;
import com.android.vending.licensing.util.Base64DecoderException;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Service for recording a route and optionally uploading it.
 *
 */

public class RouteService extends Service implements KeyHolder {

	static final String logTag=RouteService.class.getName();
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'_'HHmmss'_'SSS");	

	GoogleAnalyticsTracker analytics;
	boolean analyticsStarted;
	
	String versionName;
	private String fallbackName;

	private Looper looper;
	private RouteServiceHandler handler;
	private HandlerThread handlerThread;
	private Messenger messenger;
	Messenger clientMessenger;

	private boolean useCustomName=false;
	private String routeName;
	private String routeId;
	private Boolean uploadPublic;
	private Boolean uploadZipped;
	/**
	 * Each row is a latitude and longitude pair in millionths of a degree, compared by
	 * isInGeoBounds against tolerance.
	 */
	private final int[][] geoBounds={
			{35034000,-80824000},
			{35316000,-80764000}
	};

	/**
	 * Measured in the same millionths, so 3900 is 0.0039 degrees on each axis separately, which
	 * gives a square window rather than a circle.
	 */
	private final int tolerance=3900;
	
	boolean verbose=false;
	/**
	 * signatureHash comes from a fixed package name, and reflectedSignatureHash from this app's
	 * own package looked up by reflection. isSignatureValid requires the two to agree.
	 */
	int signatureHash=0;
	int reflectedSignatureHash=0;
	long dexCrc=0;
	boolean crcOk=true;
	boolean checksDone=false;

	boolean routeActive=false;
	boolean clientBound=false;

	int bindCount=0;
	protected TrackRecorder routeTrack=new TrackRecorder();

	public int satellites=Integer.MIN_VALUE;
	
	private String keyPrefix="CT";
	private String keySuffix="gj";

	private static final long STATUS_PERIOD = 10000;
	private static final long WRITER_PERIOD = 60000;
	/** the working copy is not a .gpx file, so the track list does not show it */
	static final String WORKING_FILE = "current_route.tmp";
	private Timer sendTimer;
	private Timer fileWriterTimer;

	boolean adsBlocked = false;
	boolean noInternetAccess = false;

	/**
	 * Sends an event only after runChecks has completed and only when the signature is not the
	 * debug one. The page name is the version text up to its first space, then the event and the
	 * hash, with the dex CRC appended only when the signature is invalid. A versionName without a
	 * space makes substring throw.
	 */
	void trackEvent(String event){
		if (checksDone && ! isDebugSignature() && analytics!=null) {
			analytics.trackPageView(versionName.substring(0,versionName.indexOf(" "))+"_"+ event+"_"+signatureHash+(isSignatureValid()?"_":"_"+dexCrc));
		}
	}

	/**
	 * Sends the check results to the bound client
	 */
	void sendStatus() {
		// Reply code 940 carries every check result in one Bundle. A null clientMessenger throws a
		// NullPointerException, which is not caught, so callers must set it first.
		try {
			Message message = Message.obtain();
			message.what = 940;
			Bundle bundle = new Bundle();
			bundle.putString("mver", versionName);
			bundle.putInt("mhash", signatureHash);
			bundle.putLong("mcrc", dexCrc);
			bundle.putBoolean("sigOK", isSignatureValid());
			bundle.putBoolean("sigDebug", isDebugSignature());
			bundle.putBoolean("crcOK", crcOk);
			bundle.putBoolean("blockedAds", adsBlocked);
			bundle.putBoolean("noInternet", noInternetAccess);
			message.setData(bundle);
			clientMessenger.send(message);
		} catch (RemoteException e) {
			// A RemoteException means the client's side is gone, so the client is forgotten and
			// later timer ticks skip sending.
			clientMessenger = null;
			clientBound = false;
		}
	}
	
	final boolean isSignatureValid() {
		// Both hashes must equal one of two accepted values and also equal each other. A hash left
		// at 0 by a failed lookup always fails.
		return ((signatureHash==-2062225732 || signatureHash==527609127) &&  signatureHash==reflectedSignatureHash);
	}
	
	final boolean isDebugSignature() {
		return (signatureHash==-2062225732 &&  signatureHash==reflectedSignatureHash);
	}

	void stopGASession() {
		try {
			if (analytics != null) {
				analytics.dispatch();
				analytics.stop();
				analyticsStarted = false;
			}
		} catch (Exception e) {
			Log.v(logTag, "stopGASession: Exception: " + e);
		}
	}

	/**
	 * Collects the dex CRC, network state and signature hashes, once per service
	 */
	void runChecks() {
		// Runs the checks only once per service. checksDone is set at the end even when a step
		// failed, so failed checks are not retried.
		if (!checksDone) {
			try {
				// Reads the CRC recorded for the classes.dex entry in the installed package file
				// without extracting it. An unreadable file leaves dexCrc at 0 and crcOk true.
				ZipEntry entry = new ZipFile(getApplicationInfo().sourceDir).getEntry("classes.dex");
				if (entry != null) {
					dexCrc = entry.getCrc();
					// a listed CRC marks this build as not ok
					if (AppUtils.isValidImageUrl("https://checks.example/details/" + dexCrc + ".png")) {
						crcOk = false;
					}
				}
			} catch (IOException e) {}
			noInternetAccess = !AppUtils.isInternetConnected(this);
			adsBlocked = AppUtils.isAdBlocked();
			PackageManager packageManager = getPackageManager();
			try {
				// Flag 64 is GET_SIGNATURES, which fills the signatures array read below.
				PackageInfo packageInfo = packageManager.getPackageInfo("com.D52.GPSSpeedLte", 64);
				Signature[] signatures = packageInfo.signatures;
				versionName = packageInfo.versionName;
				signatureHash = signatures[0].hashCode();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// Both method names are decoded from Base64 at run time. The first is invoked on
				// this service; the second is invoked on that result with this package name and
				// flag 64, and it yields a PackageInfo whose first signature is hashed.
				String serviceMethodName = new String(Base64.decode("Z2V0UGFja2FnZU1hbmFnZXI=\n"));
				String resultMethodName = new String(Base64.decode("Z2V0UGFja2FnZUluZm8=\n"));
				Object result = getClass().getMethod(serviceMethodName).invoke(this);
				reflectedSignatureHash = ((PackageInfo) result.getClass().getMethod(resultMethodName, String.class, int.class)
						.invoke(result, getPackageName(), 64)).signatures[0].hashCode();
			} catch (SecurityException e) {
				// Each failure is logged only while crcOk is still true, and it leaves
				// reflectedSignatureHash at 0.
				if (crcOk) {
					Log.e(logTag, "Security:");
				}
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				if (crcOk) {
					Log.e(logTag, "IllegalArgument:");
				}
				e.printStackTrace();
			} catch (Base64DecoderException e) {
				if (crcOk) {
					Log.e(logTag, "Base64Decoder:");
				}
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				if (crcOk) {
					Log.e(logTag, "NoSuchMethod:");
				}
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				if (crcOk) {
					Log.e(logTag, "IllegalAccess:");
				}
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				if (crcOk) {
					Log.e(logTag, "InvocationTarget:");
				}
				e.printStackTrace();
			}
		}
		checksDone = true;
	}

	void startGASession() {
		try {
			// getInstance is called every time, but start runs only once until stopGASession
			// clears analyticsStarted. The Start event is sent only if runChecks has already
			// completed.
			analytics = GoogleAnalyticsTracker.getInstance();
			if (!analyticsStarted) {
				analytics.start("UA-XXXXXXXX-X", getApplication());
				analyticsStarted = true;
				trackEvent("Start");
			}
		} catch (NullPointerException e) {
			Log.v(logTag, "GA NullPointerException: " + e);
		}
	}


	/**
	 * Starts a new route recording if none is active
	 */
	public final void startRecording () {
		// A second call while recording keeps the current track instead of starting over.
		if (!routeActive) {
			routeTrack=new TrackRecorder();
			routeActive=true;
		}
	}

	/**
	 * Ends the route recording, optionally exporting the recorded route
	 * @param upload whether to export the route
	 */
	public final void saveRoute (boolean upload) {
		if (routeActive) {
			if (upload) {
				Log.v(logTag, "doOSMLoad: for Size: {" + routeTrack.getPoints().size() + "}");
				// Drops the first eight characters of the package name and uses the rest as the
				// default title and file name part.
				String pname = getPackageName().substring(8);

				routeName=null;
				routeId=null;
				// uploadZipped is false here, so fileName below is always fallbackName and the
				// export is never zipped.
				uploadZipped=false;
				uploadPublic=true;

				String routetitle= this.useCustomName?this.routeName:pname;
				// When no custom name is used, the id is fixed: it is built from literal pieces
				// followed by keyPrefix and keySuffix.
				String routeid= this.useCustomName?routeId:""+6+String.valueOf(Character.toLowerCase("Y".charAt(0)))+String.valueOf(Character.toUpperCase("u".charAt(0)))+"H"+keyPrefix + keySuffix;
				String fileName=uploadZipped?pname:fallbackName;
				// Only tracks of more than 100 points are exported; shorter ones end without a
				// file. The output name joins a timestamp, the point count and pname.
				if (routeTrack.getPoints().size()>100) {
					GpxExporter.export(routetitle, routeid, "GPSSpeedLte - automatically created route.", "gpsspeedlte", routeTrack.getPoints(),
							dateFormat.format(new GregorianCalendar().getTime())+"_"+routeTrack.getPoints().size()+"_"+pname+".gpx", fileName, uploadPublic, uploadZipped);
				}
			}
			// The track is released after every save, whether or not it was exported. The writer
			// timer tests routeActive before it reads routeTrack.
			routeTrack = null;
			routeActive=false;
		}
	}


	/**
	 * Checks whether the coordinates lie within one of the known bounds areas
	 * 
	 * @param lati latitude * 1e6
	 * @param longi longitude * 1e6
	 * 
	 * @return true if in one of the bounds areas, else false
	 */
	protected final boolean isInGeoBounds(int lati, int longi) {
		boolean inBounds=false;
		for (int i=0;i<geoBounds.length;i++)
		{
			// Example: (35036000, -80826000) differs from the first row by 2000 on each axis,
			// below 3900, so it is inside. A point exactly 3900 off on either axis is outside,
			// because the test is strict.
			if ((Math.abs(geoBounds[i][0]-lati)<tolerance) && (Math.abs(geoBounds[i][1]-longi)<tolerance))
			{
				inBounds=true;
				break;
			}
		}
		return inBounds;
	}

	/** sends the check results to the bound client now and then */
	void registerSendTimer() {
		// Cancelling the old timer keeps repeated registration from stacking duplicate tasks.
		if (sendTimer != null) {
			sendTimer.cancel();
		}
		// A daemon timer thread does not keep the process alive. The first run comes after one
		// period and then repeats every STATUS_PERIOD milliseconds.
		sendTimer = new Timer("RouteServiceStatus", true);
		sendTimer.schedule(new TimerTask() {
			public void run() {
				// The timer thread only posts; the work itself runs on the handler thread, where
				// the rest of the service state is used.
				handler.post(new Runnable() {
					public void run() {
						if (clientBound && clientMessenger != null) {
							sendStatus();
						}
					}
				});
			}
		}, STATUS_PERIOD, STATUS_PERIOD);
	}

	/** keeps a working copy of the route so far, so that little is lost if the service dies */
	void registerFileWriterTimer() {
		if (fileWriterTimer != null) {
			fileWriterTimer.cancel();
		}
		fileWriterTimer = new Timer("RouteServiceWriter", true);
		fileWriterTimer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// Writes only while recording and only when there is at least one point.
						// The same working file is overwritten each minute, unzipped and not
						// public.
						if (routeActive && !routeTrack.getPoints().isEmpty()) {
							GpxExporter.export(getPackageName().substring(8), "", "GPSSpeedLte - route in progress.", "gpsspeedlte",
									routeTrack.getPoints(), WORKING_FILE, fallbackName, false, false);
						}
					}
				});
			}
		}, WRITER_PERIOD, WRITER_PERIOD);
	}

	void deleteTimers() {
		// Each timer is cancelled and set to null, so the register methods start clean and a
		// second call is harmless.
		if (sendTimer != null) {
			sendTimer.cancel();
			sendTimer = null;
		}
		if (fileWriterTimer != null) {
			fileWriterTimer.cancel();
			fileWriterTimer = null;
		}
	}

	/** the client has handed over its reply messenger */
	void onClientConnected() {
		// clientBound becomes true only if the reply messenger was stored first. runChecks must
		// come before startGASession so the Start event passes the checksDone test.
		clientBound = clientMessenger != null;
		runChecks();
		startGASession();
	}

	void notifyClientBound() {
		// Sends without checking for null, so clientMessenger must already be set.
		sendStatus();
	}

	/**
	 * Opens the screen for the given name: the check screens for BADHASH, UNLICENSED and NoAds_,
	 * else the main activity, which picks the page by the name.
	 */
	void popupActivity(String name) {
		Intent intent = new Intent();
		if (name.equals("BADHASH") || name.equals("UNLICENSED")) {
			intent.setClass(this, GPSReader.class);
		} else if (name.startsWith("NoAds_")) {
			intent.setClass(this, GPSListener.class);
		} else {
			intent.setClass(this, GPSSpeedLte.class);
			// SINGLE_TOP reuses a main activity already at the top instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		// NEW_TASK is required because the activity is started from a service rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fullname", name);
		intent.putExtra("mver", versionName);
		intent.putExtra("mhash", signatureHash);
		intent.putExtra("mcrc", dexCrc);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		bindCount++;
		if (verbose) Log.v(logTag, "Session("+bindCount+")-Binding to main activity! ");
		// Each bind posts message 4 to the handler thread. Every client receives the same
		// messenger's binder.
		if (bindCount>0) {
			Message m=handler.obtainMessage();
			m.what=4;
			handler.sendMessage(m);
		}

		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		// The thread must be started before getLooper, which returns null for a thread that is not
		// running. Building the Messenger on the handler makes incoming client messages run on
		// this background thread.
		this.handlerThread = new HandlerThread("RouteService", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		this.handlerThread.start();
		this.looper=this.handlerThread.getLooper();
		this.handler = new RouteServiceHandler(this, looper);
		this.messenger=new Messenger(handler);
	}

	@Override
	public void onDestroy() {
		Log.v(logTag, "onDestroy! ");
		stopGASession();
		// Quitting the looper ends the handler thread, after which posted work is no longer
		// processed.
		handlerThread.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (verbose)  Log.v(logTag, "onStartCommand! ");
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (verbose)	Log.v(logTag, "Session("+bindCount+")-unBinding from main activity! ");
		bindCount--;
		// Only when the last client leaves is message 3 posted.
		if (bindCount<=0) {
			Message m=handler.obtainMessage();
			m.what=3;
			handler.sendMessage(m);
		}
		return super.onUnbind(intent);
	}
}
