/*
 * Runs the launch screen: it starts analytics and notification settings, plays a scale-in
 * animation on the splash image, and in a background task registers or unregisters for C2DM push
 * messages, downloads the remote settings document and loads the first items before opening the
 * Drip activity. setOnline parses that document by tag substrings into public static fields such
 * as banner and splash images, cache lifetime, feed sizes, popup and wall-post texts, the proxy
 * flag and the rating threshold. onCreate must call setEnvironment before starting DownloadTask,
 * because the task dereferences C2DMLevel, which initC2DMSettings fills. If loading outlasts the
 * animation plus SPLASH_DELAY seconds, dialogRunner shows a progress dialog; onPostExecute cancels
 * it and either launches Drip or shows a connection toast and finishes. The class also holds
 * static helpers for the rate-the-app dialog, notification levels and connectivity checks.
 */
package prireto.htc.one.x;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.sql.Time;

public class splash extends Activity {
	public static final String PATH = "/data/data/prireto.htc.one.x/";
	public static final String CACHE_PATH = "/data/data/prireto.htc.one.x/cache/";
	public static final String THUMBNAIL_PATH = "/data/data/prireto.htc.one.x/cache/thumbnails/";
	public static final String PACKAGE_NAME  = "prireto.htc.one.x";
	public static final String BASE_FEED_URL = "http://gadgetfeed.example/htc/one_x/rss.xml";
	public static final String LOGO_NAME = "HTC One X";
	public static final String FULL_PRODUCT_NAME = "HTC One X";
	public static final String emailOfSender = "info@gadgetfeed.example";
	public ImageView splash_2;
	public static  BitmapDrawable sMap;
	public static  Bitmap bMap;
	/**
	 * Seconds, not milliseconds; onAnimationEnd multiplies by 1000, so the progress dialog is
	 * scheduled 6000 ms after the 500 ms animation ends.
	 */
	public static final int SPLASH_DELAY = 6;
	public String cache_key;
	public static boolean from_sync = false;
	public static boolean no_banner_atall = false;
	public static boolean firstRun = false;
	public static boolean isUpgrade = false;
    public static AdView adview;
    public static boolean use_caching_proxy = false;
    public static int scrW,scrH;
    /**
     * Counters and the threshold used by the rating popup; rateAppThreshold starts at 3 and
     * setOnline may replace it from RATE_POPUP_ARTICLES.
     */
    public static Integer articlesViewed = 0;
    public static int rateAppThreshold = 3;
    public static Integer rateFilesLoaded = 0;
    /**
     * Set to 1 when the user picks Rate and 2 when the user picks Feedback in createRateDialog,
     * matching the value written under AppRated.
     */
    public static Integer rateAction;
    public static final int rateAppDialog = 0;
    public static boolean doneAndroidShare = false;
	public static Runnable dialogRunner;
	public static ProgressDialog dialog;
	public static Context splashContext;
	public static int orientation;
	/**
	 * Created once when the class loads; onAnimationEnd posts dialogRunner on it and onPostExecute
	 * removes that same callback, so both must use this instance.
	 */
	public static Handler handler = new Handler();
	public static String online_config;
	public static String late_site_name = "http://gadgetfeed.example/htc/one_x/rss.xml?linkto=source&content=full&posts=20&atts=true";
	public static String late_feed_item = "20";
	public static String pop_feed_item;
	public static String lead_feed;
    public static String popupText;
    public static String wallPostTitle;
    public static String wallPostDescription;
	public static SharedPreferences LEhState,TLEhState;
	public static SharedPreferences.Editor LEed,TLEed;
	public static Resources resources;
	public static boolean is_admob = false;
	public static Integer appCounter = 1;
	/**
	 * Return codes of setOnline; DownloadTask only checks for INTERNET_CONNECTIVITY_PROBLEM.
	 */
	public static final int INTERNET_CONNECTIVITY_PROBLEM = 1;
    public static final int ALLRIGHT = 2;
	public static boolean C2DMEnabled = true;
	public static String C2DMLevel = null;
	public static String C2DMRegistrationId = null;
	public static boolean C2DMRetry = false;
	public static boolean showSettingsScreen = false;
	public serverCom scom;
    public static final int KeepLastThumbnailsInCache = 200;


    /**
     * Created as a field of the activity on the main thread, so handleMessage runs there and may
     * show a toast and call finish even though DownloadTask sends the message from its background
     * thread.
     */
    Handler configHandler = new Handler() {
    	 public void handleMessage(Message msg) {
             Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.", Toast.LENGTH_LONG).show();
             finish();
         }
    };

    /**
     * Shows the progress dialog SPLASH_DELAY seconds after the splash animation ends
     */

    Animation.AnimationListener splashAnimationListener=new Animation.AnimationListener() {
	    public void onAnimationRepeat(Animation arg0) {
		}
	    
		public void onAnimationStart(Animation arg0) {
		}
	    
		public void onAnimationEnd(Animation arg0) {	
			// Any earlier post of dialogRunner is not removed here; dialogRunner itself dismisses
			// an existing dialog before showing a new one.
			handler.postDelayed(dialogRunner, SPLASH_DELAY*1000);
       }
    };
	
	/**
	 * Cache lifetime in milliseconds; setOnline overwrites this default with CACHE_TTL minutes or
	 * 750000 when that tag is empty.
	 */
	public static long EXPIRATION_TIME = 10000000;
    
    /**
     * Shared setup for any Context: starts one analytics session only while Drip.tracker is null,
     * loads notification settings, applies preference defaults and, when setTime is true, stamps
     * Drip.t with the current time.
     */
    public static void setEnvironment(Context con,boolean setTime){
    	//Start The Google Tracker
    	if(Drip.tracker == null) {
    	      Drip.tracker = GoogleAnalyticsTracker.getInstance();
    	      // The second argument is the tracker's dispatch period in seconds.
    	      Drip.tracker.startNewSession("UA-XXXXXXXX-X", 10,con);
    	}
    	initC2DMSettings(con);
		// With readAgain false, defaults from settings_menu are only written if they have not been
		// applied before, so user choices are kept.
		PreferenceManager.setDefaultValues(con,R.xml.settings_menu, false);
		if(setTime)
			Drip.t = new Time(System.currentTimeMillis());
    }
    
    @Override
    public void onCreate(Bundle icicle) {
    	super.onCreate(icicle);
    	// Must run first: initC2DMSettings sets C2DMLevel, which DownloadTask.doInBackground calls
    	// equalsIgnoreCase on.
    	setEnvironment(this,true);
    	
    
    	// The network work starts before the layout is built; its result arrives later in
    	// onPostExecute on the main thread.
    	new DownloadTask().execute("");

    	resources = getResources();
		 
	    // Window features must be requested before setContentView, which comes further down.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		   final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		   orientation = display.getOrientation();
		 	// The display already reports width and height for the current rotation, so every
		 	// value keeps them as reported.
		 	switch (orientation) {
		    case 1:	              		    
		        scrW = display.getWidth();
		        scrH = display.getHeight();
		    	break;
		    case 2:
		    	scrW = display.getWidth();
		        scrH = display.getHeight();
		    	break;
		    default:
	              		    
		        scrW = display.getWidth();
		        scrH = display.getHeight();
		    	break;
		 	}
		  
		    setContentView(R.layout.splash);
	    
		// Runs on the main thread via handler; a failure to show the dialog, for example once the
		// activity is finishing, is swallowed.
		dialogRunner = new Runnable() {
		    public void run() {
		    	try {
			    	if(dialog != null)
			    		dialog.dismiss();
		    		dialog = ProgressDialog.show(splash.this, "", "Loading. Please wait...", true);
		    	}catch (Exception e) {
		    		//if we couldnt create the dialog, do nothing
				}
           }
        };		    
	    // Grows the image from zero to full size around the screen centre; the pivot values are
	    // absolute pixel coordinates.
	    Animation splashScr = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,display.getWidth()/2,display.getHeight()/2);
	    splashScr.setDuration(500);
	    splashScr.setAnimationListener(splashAnimationListener);
	    
	    splash_2 = findViewById(R.id.SplashImg);
	    splash_2.setAnimation(splashScr);
	   
    }

	/**
	 * Asks the Google services package to register this app for C2DM; the broadcast PendingIntent
	 * identifies the app and the sender extra names the push account.
	 */
	public void registerC2DM() {
      	Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
      	registrationIntent.setPackage("com.google.android.gsf");
    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    	registrationIntent.putExtra("sender", emailOfSender);
    	startService(registrationIntent);
	}
	
	/**
	 * Same request shape as registerC2DM but with the UNREGISTER action and no sender.
	 */
	public void unregisterC2DM() {
    	Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
    	unregIntent.setPackage("com.google.android.gsf");
    	unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
    	startService(unregIntent);
	}
    
	/**
	 * Fetches the settings document with scom, caches it under the Prireto preferences key, parses
	 * it and optionally loads items; returns ALLRIGHT, or INTERNET_CONNECTIVITY_PROBLEM on an
	 * IOException, the error sentence, or a document missing its closing SETTINGS or
	 * LATEST_FEED_ITEMS tag.
	 */
	public static int setOnline(Context con,serverCom scom,boolean load_items,boolean load_first_tab){
		online_config = con.getResources().getString(R.string.config_url);
			downloadMan dm = new downloadMan();
		try {
			online_config = scom.getAns(online_config, "", "");
			// The cache is only overwritten with a document that passes the check below, so a
			// failed download leaves the previous copy in place.
			SharedPreferences configCache = con.getSharedPreferences("Prireto", Context.MODE_PRIVATE);
			SharedPreferences.Editor configCacheEd = configCache.edit();
			if( !online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") && online_config.contains("</SETTINGS>")){
				configCacheEd.putString("Prireto", online_config);
				configCacheEd.commit();
			}
			else
				return INTERNET_CONNECTIVITY_PROBLEM; 
		} catch (IOException e1) {
			e1.printStackTrace();
			return INTERNET_CONNECTIVITY_PROBLEM;
		}
        // Each substring below needs both its opening and closing tag present, closing after
        // opening; every offset equals the opening tag's length, for example 15 for the
        // 15-character SECOND_SPLASH tag.
        if( !online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.") && online_config.contains("<LATEST_FEED_ITEMS>")){
        	//use simple substring parsing of the config
    		String splash_url,file_name,banner_url,admob_key;
				
			splash_url = online_config.substring(online_config.indexOf("<SECOND_SPLASH>")+15,online_config.indexOf("</SECOND_SPLASH>"));
			if(splash_url.length() > 0) {
				// The extension follows the URL: a URL ending in .png saves as splash2.png, any
				// other as splash2.jpg, under PATH.
				file_name = (splash_url.endsWith(".png")) ? "splash2.png" : "splash2.jpg";
				dm.DownloadFromUrl(splash_url,file_name);
				String where = splash.PATH+file_name;
			       // loading a Bitmap from a file
				sMap = new BitmapDrawable(resources,where);
			}
			else
				sMap = null;
			
			// Minutes to milliseconds: a value of 15 gives 1000*60*15 = 900000; an empty value
			// gives 750000, and a non-numeric value throws NumberFormatException.
			String cache_expiration = online_config.substring(online_config.indexOf("<CACHE_TTL>")+11,online_config.indexOf("</CACHE_TTL>"));
			
			if(cache_expiration.length() > 0)
	        	EXPIRATION_TIME= 1000*60*(Integer.valueOf(cache_expiration));	//in milliseconds
	        else 
	        	EXPIRATION_TIME=750000;	//in milliseconds
			
			banner_url = online_config.substring(online_config.indexOf("<BANNER_URL>")+12,online_config.indexOf("</BANNER_URL>"));

	        // A banner URL wins over ads; only when it is empty does ADMOB_ENABLED decide, with 1
	        // setting the AdMob publisher id and 0 turning the banner off entirely.
	        if(banner_url.length() > 0) {
				file_name = (banner_url.endsWith(".png")) ? "banner.png" : "banner.jpg";
				dm.DownloadFromUrl(banner_url,file_name);
				String where = splash.PATH+file_name;
                 bMap = BitmapFactory.decodeFile(where);
			}
        	else{
        		 if("1".equalsIgnoreCase(online_config.substring(online_config.indexOf("<ADMOB_ENABLED>")+15,online_config.indexOf("</ADMOB_ENABLED>")))){
        			 bMap = null;
        			 admob_key = online_config.substring(online_config.indexOf("<ADMOB_ACCOUNT>")+15,online_config.indexOf("</ADMOB_ACCOUNT>"));
        			 AdManager.setPublisherId(admob_key);
        		 }
        		 else{
        			 // Any ADMOB_ENABLED value other than 1 or 0 leaves bMap and no_banner_atall
        			 // as they were.
        			 if("0".equalsIgnoreCase(online_config.substring(online_config.indexOf("<ADMOB_ENABLED>")+15,online_config.indexOf("</ADMOB_ENABLED>")))){
        			 bMap = null;
        			 no_banner_atall = true;
        		 }
        		 }
        	}
			// The item count goes straight into the feed query: a value of 15 gives BASE_FEED_URL
			// followed by ?linkto=source&content=full&posts=15&atts=true; an empty value falls
			// back to 20 posts, the same URL as the field's initial value.
			late_feed_item = online_config.substring(online_config.indexOf("<LATEST_FEED_ITEMS>")+19,online_config.indexOf("</LATEST_FEED_ITEMS>"));
			
			if(late_feed_item.length() > 0)
				late_site_name = BASE_FEED_URL+"?linkto=source&content=full&posts="+late_feed_item+"&atts=true";
			else{
				late_site_name = BASE_FEED_URL+"?linkto=source&content=full&posts="+"20"+"&atts=true";
				late_feed_item = "20";
			}
			// An empty POPULAR_FEED_ITEMS falls back to 10; the value is kept as text.
			pop_feed_item = online_config.substring(online_config.indexOf("<POPULAR_FEED_ITEMS>")+20,online_config.indexOf("</POPULAR_FEED_ITEMS>"));
			
			if(pop_feed_item.length() < 1)
				pop_feed_item = "10";
			
			popupText = online_config.substring(online_config.indexOf("<INSTALL_POPUP>")+15,online_config.indexOf("</INSTALL_POPUP>"));
			// The %fullname% placeholder in this and the two wall-post texts is replaced with
			// FULL_PRODUCT_NAME.
			popupText = popupText.replace("%fullname%", FULL_PRODUCT_NAME);
			
            wallPostTitle = online_config.substring(online_config.indexOf("<WALL_POST_TITLE>")+17,online_config.indexOf("</WALL_POST_TITLE>"));
            wallPostTitle = wallPostTitle.replace("%fullname%", FULL_PRODUCT_NAME);
            
            wallPostDescription = online_config.substring(online_config.indexOf("<WALL_POST_DESC>")+16,online_config.indexOf("</WALL_POST_DESC>"));
            wallPostDescription = wallPostDescription.replace("%fullname%", FULL_PRODUCT_NAME);
            
            // The proxy is used only when the value equals "prireto-resizer", ignoring case.
            if("prireto-resizer".equalsIgnoreCase(online_config.substring(online_config.indexOf("<IMAGE_PROXY>")+13,online_config.indexOf("</IMAGE_PROXY>"))))
            	use_caching_proxy=true;
            else
            	use_caching_proxy=false;
            // An empty or non-numeric RATE_POPUP_ARTICLES keeps the current threshold.
            try {
            	rateAppThreshold = Integer.parseInt(online_config.substring(online_config.indexOf("<RATE_POPUP_ARTICLES>")+21,online_config.indexOf("</RATE_POPUP_ARTICLES>")));
            } catch (NumberFormatException nfe) {
            	//keep the current threshold
            }
            
            //Init rest of the app.
            if(load_items) {
                // compareAndSet lets only one caller load items at a time; if a load is already
                // marked in progress this call skips loading but still returns ALLRIGHT.
                if(Lead.loadingMoreItems.compareAndSet(false, true)){
                	Lead.no_more_items=false;
                	Lead.loadItems(con,dm,scom,load_first_tab);
                	Lead.loadingMoreItems.set(false);
                }
            }
            
		}
        else{ //Return from thread the failed connection
        	// Stored so that onPostExecute, which compares online_config against this same
        	// sentence, treats the run as a failure.
        	online_config = "No RSS feed seems to be available in the URL which was entered, please try again.";
        	return INTERNET_CONNECTIVITY_PROBLEM;
        }
        return ALLRIGHT;
        
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the shared orientation value current when the activity handles rotation itself.
		orientation = newConfig.orientation;
	}
	
	@Override
	public void onStop(){	
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if(dialog != null){
			try {
				dialog.hide();
				dialog.dismiss();
			}catch (Exception e) {
				//app probably already destroyed, do nothing.
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void onStart(){
		// Compares the installed version name with the one saved under PriretoVersion to set
		// isUpgrade and firstRun, then saves the current name.
		String currentVersionName = null;
		PackageManager pm = getPackageManager();
	    try {   
	        PackageInfo pi = pm.getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);

	        currentVersionName = pi.versionName;   
	   } catch (Exception e) {
	     // do nothing
	   }  
	    Settings sett = new Settings("PriretoVersion");
	    String savedVersion = sett.ReadSettings(splash.this);
	    // When the version name cannot be read, isUpgrade keeps its previous value.
	    if (currentVersionName!=null)
		    isUpgrade = !savedVersion.equalsIgnoreCase(currentVersionName);
		
	    if(savedVersion == "") 
	    		firstRun = true;
	    // Runs on every start, so isUpgrade is only true on the first start after the stored name
	    // changes.
	    sett.WriteSettings(splash.this, currentVersionName);
        //Track version upgrades
        if(isUpgrade){
    		Drip.tracker.trackEvent("Upgrades", currentVersionName, splash.FULL_PRODUCT_NAME, 1);
    	}

		if(rateFilesLoaded != 2){ //meaning we need to count the app usages
			Settings counterSett = new Settings("AppOpenCounter");
		    String s = counterSett.ReadSettings(this);
		    try {
		        // A stored count of 4 becomes 5; an empty or non-numeric value restarts the count
		        // at 1.
		        appCounter = Integer.parseInt(s) + 1;
		    } catch (NumberFormatException nfe) {
		    	nfe.printStackTrace();
		    	appCounter = 1;
		    }
		    counterSett.WriteSettings(this,appCounter.toString());
		}
		super.onStart();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Returning to the splash after it was stopped closes it instead of replaying the launch
		// sequence.
		finish();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause(){
		super.onPause();
		// The dialog is hidden and dismissed here and again in onDestroy; errors from a dialog
		// already gone are ignored.
		if(dialog != null){
			try {
				dialog.hide();
				dialog.dismiss();
			}catch (Exception e) {
				//app probably already destroyed, do nothing.
			}
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back sends the task to the background instead of finishing, so the splash and its
        // download keep going.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	moveTaskToBack(true);
            result = true; // is handled overriding the method
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    
    /**
     * Builds the rating popup for any Context; the event label s records whether sharing or
     * reading rateAppThreshold articles triggered it, and each button stores its choice under
     * AppRated and in rateAction.
     */
    public static Dialog createRateDialog(int id, final Context con, final String ver) {
    	AlertDialog.Builder dialog = new AlertDialog.Builder(con);
    	final String s;
    	if(doneAndroidShare)
    		s = "Shared an article";
    	else {
    		s = "Read "+rateAppThreshold+" articles";
    	}
    	Drip.tracker.trackEvent("Rate Popup", s, "Popup", 1);
    	
    	dialog.setMessage("Show your support by rating it 5 stars!\nDon't think it deserves 5 stars? Tell us why.\nThanks!");
    	dialog.setTitle("Like our app?");
    	// Cancelling the dialog records nothing, so AppRated keeps its earlier value.
    	dialog.setCancelable(true);
    	dialog.setPositiveButton("Rate 5 Stars", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	Intent i = new Intent(Intent.ACTION_VIEW);
    	        //Start the market app and surf to our site
    	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	        i.setData(Uri.parse("market://details?id="+splash.PACKAGE_NAME));
    	        con.startActivity(i);
    	        Drip.tracker.trackEvent("Rate Popup", s, "Rate", 1);
    	        dialog.dismiss();
    			Settings sett = new Settings("AppRated");
    			splash.rateAction = 1;
    			sett.WriteSettings(con,"1");
    			
    	    }
    	});

    	dialog.setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    	    		Intent i = new Intent(Intent.ACTION_VIEW);
    	    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    	  	// The mail target comes from the mailto_address string resource; the body
    	    	  	// lists device model, product, Android release, build and the version passed
    	    	  	// in as ver.
    	    	  	Uri uri = Uri.parse(resources.getString(R.string.mailto_address));
    	    	    i.setData(uri);
    	    	    i.putExtra(Intent.EXTRA_SUBJECT, "Gadgetfeed "+splash.FULL_PRODUCT_NAME+" Feedback");
    	    	    String message_info = "\n\n" +"Device info:\nModel: "+Build.MODEL+
						", Product Name: "+Build.PRODUCT+"\nAndroid Version: "+Build.VERSION.RELEASE+
						", Build: "+Build.DISPLAY+"\n\nApp Version: "+ver;
    	    	    i.putExtra(Intent.EXTRA_TEXT, message_info);
    	    	    con.startActivity(i);
    	    	    Drip.tracker.trackEvent("Rate Popup", s, "Feedback", 1);
    	    	    dialog.dismiss();
    				Settings sett = new Settings("AppRated");
    				splash.rateAction = 2;
    				sett.WriteSettings(con,"2");
    	    }
    	});
    	
    	return dialog.create();
    }
    
	/**
	 * Maps the stored preference index to a level string: 0 is Off, 1 is 5, 2 is 3, 3 is 2, 4 is
	 * 0, and any other index also gives 2.
	 */
	public static String getNotificationLevel(int c2dmLevelPref) { //based on user configured preference
		String s;
		switch(c2dmLevelPref){
			case 0: s="Off"; break;
			case 1: s="5"; break;
			case 2: s="3"; break;
			case 3: s="2"; break;
			case 4: s="0"; break;	
			default:  s="2";
		}
		return s;
	}
	
	/**
	 * True only when there is an active network and it reports connected; no active network gives
	 * false.
	 */
	public static boolean testConnectivity(Context con) {
		boolean connected = false;
		ConnectivityManager conMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info   = conMgr.getActiveNetworkInfo();
		if (info != null && info.isConnected()) 
			connected=true;
		
		return connected;
	}
	
	/**
	 * Loads C2DMRetry, C2DMEnabled and C2DMRegistrationId from Settings and sets C2DMLevel; an
	 * empty C2DMEnabled value counts as enabled and only 0 turns it off.
	 */
	public static void initC2DMSettings(Context con) {
				Settings C2DMRetrySettings = new Settings("C2DMRetry");
				C2DMRetry = C2DMRetrySettings.ReadSettings(con).equalsIgnoreCase("1");
			    Settings C2DMEnabledSettings = new Settings("C2DMEnabled");
			    String s = C2DMEnabledSettings.ReadSettings(con);
			    if (s.equalsIgnoreCase(""))
			    	C2DMEnabled=true;
			    else{
			    	if (s.equalsIgnoreCase("0"))
			    		C2DMEnabled=false;
			    	else
			    		C2DMEnabled=true;
			    	}
			    
			    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(con);
		        int c2dmtemp = sp.getInt("notificationLevel", -9999);
		        // A missing level is migrated once: enabled stores index 3, which
		        // getNotificationLevel maps back to the same 2 set here, and disabled stores 0,
		        // which maps to Off.
		        if(c2dmtemp == -9999) { //no level saved yet, derive it from the old C2DM setting
		        	if(C2DMEnabled){ //C2DM was enabled before, switch it on
		        		C2DMLevel = "2";
		        		sp.edit().putInt("notificationLevel", 3).commit();
		        	}
		        	else{ //Users had the setting off for C2DM, so right now it should be off as well
		        		C2DMLevel = "Off";  
		        		showSettingsScreen = true;//show the settings screen since we dont have any C2DM parameters saved
		        		SharedPreferences.Editor sped = sp.edit();
		        		sped.putInt("notificationLevel", 0);
		        		sped.commit();
		        	}
		        }
		        else {
		        	C2DMLevel = getNotificationLevel(c2dmtemp);
		        }
		        Settings C2DMRegistration = new Settings("C2DMRegistrationId");
			    C2DMRegistrationId = C2DMRegistration.ReadSettings(con);
			    // An empty stored id becomes null, which DownloadTask treats as not yet
			    // registered.
			    if(C2DMRegistrationId.equalsIgnoreCase(""))
			    	C2DMRegistrationId=null;
	}
    
	/**
	 * Background half of the launch: fixes up push registration, then runs setOnline with items
	 * loaded and the first tab not loaded; onPostExecute picks the next screen.
	 */
	class DownloadTask extends AsyncTask<String, Void, Object> {

    	
		@Override
	    protected Void doInBackground(String...args) {
 	    	// When saveLocale reports the locale needs a push update, the retry flag is saved and
 	    	// set so registration below runs again.
 	    	boolean isLocaleC2DMupdateneeded = UserUtils.saveLocale(getApplicationContext());
 	    	if (isLocaleC2DMupdateneeded){
 	    		Settings C2DMRetrySettings = new Settings("C2DMRetry");
 			    C2DMRetrySettings.WriteSettings(getApplicationContext(),"1");
 	    		C2DMRetry = true;//forces C2DM registration/update
 	    	}
 	    	// Registers when notifications are on and there is no stored id or a retry is pending;
 	    	// unregisters only when they are off and an id is still stored.
 	    	if (!(C2DMLevel.equalsIgnoreCase("Off")) && ((C2DMRegistrationId==null) || C2DMRetry)){
 	    		registerC2DM();
 	    	}
 	    	else{//If user turned off on purpose
 	    		if (C2DMLevel.equalsIgnoreCase("Off") && !(C2DMRegistrationId==null))
 	    			unregisterC2DM();
 	    	}
 	    	scom = new serverCom();
			int flag = setOnline(splash.this,scom,true,false);
			if(flag == INTERNET_CONNECTIVITY_PROBLEM) 
	            configHandler.sendMessage(handler.obtainMessage());
	         return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Object result){
	    	// Hiding the dialog and removing dialogRunner keeps a pending progress dialog from
	    	// appearing after loading ends.
	    	if (dialog != null)
	    		dialog.hide();
			if (handler != null)
				handler.removeCallbacks(dialogRunner);
			// Drip opens only when both online_config and lead_feed are set and neither holds the
			// error sentence; this class only reads lead_feed.
			if( ! (online_config != null && lead_feed != null && ! online_config.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")
	                	&& ! lead_feed.equalsIgnoreCase("No RSS feed seems to be available in the URL which was entered, please try again.")))
	        {
	        	Toast.makeText(splash.this, "Can't connect to our servers. Please make sure you have Internet connection and try again.", Toast.LENGTH_LONG).show();
	    		finish();
	        }
	        else{
	        	 	//build the main activity!			
			    	Intent intent = new Intent();
					// The splash finishes right after starting Drip, so it is not left in the back
					// stack.
					intent.setClass(getApplicationContext(), Drip.class);
					startActivity(intent);
					finish();
	        }
	    	
	    }
	    	
	}

}
