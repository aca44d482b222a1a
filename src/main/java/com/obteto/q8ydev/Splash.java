/*
 * Shows a splash layout, then hands control to a background thread that decides when to open
 * MainScreen. The thread checks connectivity, waits two seconds when offline so the toast shown
 * from onCreate stays visible, and otherwise probes the server with an HTTP POST. It reports a
 * down server with a toast posted back to the UI thread. Whatever happens, the thread calls
 * finish() so the splash never stays on the back stack.
 */
package com.obteto.q8ydev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Splash extends Activity {
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Window features have to be requested before setContentView adds content, so this
	        // call must stay above it.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        // Splash screen view
	        setContentView(R.layout.splash);
	        
	        // The thread starts in both branches; the offline branch only adds the toast, which
	        // the thread's two-second sleep keeps on screen before moving on.
	        if (isNetworkAvailable()) {
	            splashThread.start();
	          } 
	        else {
	            splashThread.start();
	            showConnectionMsg(Splash.this);
	          }
	    }
	    
	 
	 private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    // Any non-null active network counts as available; its connection state is not
		    // inspected.
		    return activeNetworkInfo != null;
		}
	    

	    /**
	     * Static and taking an Activity, so any screen can show the same connection toast.
	     */
	    public static void showConnectionMsg(Activity activity) { 
	    	Toast.makeText(activity, "Check your internet connection!", Toast.LENGTH_LONG).show();
	    }
	    
	    public void showServerDownMsg(){
	    	Toast.makeText(this, "ops! Server is down, check again later.", Toast.LENGTH_LONG).show();
	    }

	    
	    /**
	     * The thread runs apart from the UI thread, so the blocking HTTP probe does not stall the
	     * screen; UI work such as the toast has to be posted back with runOnUiThread.
	     */
	    Thread splashThread = new Thread() {
	        @Override
	        public void run() {
	            try {
	            	if ( !isNetworkAvailable()){ 
	            		// wait 2 sec so the no network message can be seen
	            		sleep(2000);
	            	}
	            	// Connectivity is checked again after the sleep, so an offline device skips
	            	// the server probe and only a reachable network with a failed probe shows the
	            	// server-down toast.
	            	if (isNetworkAvailable() && !isWebsiteAvailable() ){
	            		// display server down message
	            		runOnUiThread(new Runnable() {
	            			@Override
	            			public void run() {
	            				showServerDownMsg();
	            			}
	            		});
	            	}
	            	// Start your next Activity
	            	Intent itn = new Intent(Splash.this, MainScreen.class);
	            	startActivity(itn);
	            } 
	            catch(Exception e) { 
	                // Any exception skips starting MainScreen, but the finally block still closes
	                // the splash.
	                Log.v("Splash Tag", "problem in the Thread thingy");
	            } 
	            finally {
	            	// close the current splash activity
	                finish();
	            }
	        }
	    };
	    
	    /**
	     * Sends an empty POST and reports true only for status 200; any thrown exception,
	     * including no route to the host, leaves the result false.
	     */
	    private boolean isWebsiteAvailable() {
	        boolean isWebsiteAvailable = false;
	        try {
	        	HttpClient hc = new DefaultHttpClient();
				HttpPost hp = new HttpPost("http://www.obteto.com/api.php");
				HttpResponse rp = hc.execute(hp);
				
				if (rp.getStatusLine().getStatusCode() == 200) {
					isWebsiteAvailable = true;
				}
				hc.getConnectionManager().shutdown();

	        } catch(Exception e) {
	        }
	        return isWebsiteAvailable;
	    }
	    
}
