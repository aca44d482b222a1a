/*
 * Displays one user's profile, fetched as XML, and lets the viewer report that user. onCreate
 * wires the title bar, back and events buttons and a one-item quick-action menu, then starts a
 * spinning indicator and the getData task. getData downloads and parses on a background thread,
 * stores values in static strings, and posts loadDetails to the indicator view so the screen is
 * filled on the UI thread. The user id must be set through the static setUserId before this
 * activity starts, since the events link and the details request both read it. The report dialog
 * validates an email and posts the report from a second AsyncTask.
 */
package com.obteto.q8ydev;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserDetails extends Activity {
	
	TextView titleTextView; 
	ImageButton searchBtn;
	ImageButton backBtn;
	ImageButton optionsBtn;
	/**
	 * The action id that the quick-action listener matches to open the report dialog.
	 */
	private final static int ID_REPORT_USER=1;
	static Dialog dialog;
	Button reportBtn, cancelReportBtn;
	TextView reportTitle;
	EditText userEmail_edit, reason_edit;
	/**
	 * Besides spinning, this view's post() is what hands loadDetails from the background task to
	 * the UI thread.
	 */
	static ImageView myindecator; // used to show animation
	public static TextView user_name, user_registered, user_score, user_website, user_description;
	static String userId;
	ImageButton userWebsiteButton, userEventsButton;
	/**
	 * Becomes true in loadDetails only when a website is shown, and gates attaching the website
	 * button's listeners.
	 */
	Boolean is_website;

	/**
	 * Written by getData on the background thread and read by loadDetails and setupAllDetails on
	 * the UI thread.
	 */
	static String name_str, score_str, registered_str, website_str, description_str;
	
	String url, userEventsUrl;
	/**
	 * The parsed details element, kept so the website click handler can read the address from it
	 * again.
	 */
	static Element e;
	
	/**
	 * One animation shared by every instance: a full turn about the view's centre, configured in
	 * startAnimation.
	 */
	static RotateAnimation rotation = new RotateAnimation (0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
	
	
	@Override
	protected void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    // The custom title feature is requested before setContentView, and its layout installed
	    // right after, as the window requires.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView (R.layout.userdetails);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
	    // Looked up early because startAnimation and getData both use it.
	    myindecator = (ImageView) findViewById(R.id.detailsActivityIndicator);
	    
	    
	    
	    final ActionItem reportUser = new ActionItem(ID_REPORT_USER, "Report this User", getResources().getDrawable(R.drawable.report));
	  
	    final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
			    
		
	    quickAction.addActionItem(reportUser);
	    
	    // Dispatches on the action id, so other items could be added to the menu without touching
	    // this branch.
	    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
	    	
	    	@Override
	        public void onItemClick(QuickAction source, int pos, int actionId) {       
	            if (actionId == ID_REPORT_USER) {
	            	showReportBox();
	            }

	        }
	    });
	    searchBtn = (ImageButton) findViewById(R.id.searchBtn);
    	    backBtn = (ImageButton) findViewById(R.id.backBtn);
    	    optionsBtn = (ImageButton) findViewById(R.id.optionsBtn);
    	    titleTextView = (TextView) findViewById(R.id.logoTitle);
    	    titleTextView.setText("User Details");
	    
    	   
    	    
    	    backBtn = (ImageButton ) findViewById(R.id.backBtn);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// The background set black on touch is reset here after the activity is
						// asked to close.
						finish();
						backBtn.setBackgroundColor(Color.TRANSPARENT);
				}
			});
			
			// Returning false leaves the event unconsumed, so the click listener still fires after
			// the button darkens.
			backBtn.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					backBtn.setBackgroundColor(Color.BLACK);
					return false;
				}
			});
    	    
    	    
    	 // hide those imagebuttons
		searchBtn.setVisibility(View.GONE);
		optionsBtn.setVisibility(View.GONE);
			    
	    userWebsiteButton = (ImageButton)this.findViewById(R.id.user_website_btn);
	    userEventsButton = (ImageButton)this.findViewById(R.id.user_events_btn);
	    
	    
	    user_name = (TextView)this.findViewById(R.id.user_name_e);
	    user_registered = (TextView)this.findViewById(R.id.user_registerd_e);
	    user_score = (TextView)this.findViewById(R.id.user_score_e);
	    user_website = (TextView)this.findViewById(R.id.user_website_e);
	    user_description = (TextView)this.findViewById(R.id.user_description_e);
	    
	    
	    
	    // just to check if we have website or not if not we hiding the button
	   	// same for the description
	    is_website = false;
	    
	    // url of this user's events
	    userEventsUrl = "http://obteto.com/api.php?com=user_events&var=" + UserDetails.this.getShownUserId();
	    
	    // The static URL and title are set on MainScreen before the launch so they are in place
	    // when ObtetoActivity opens; the normal image is restored after the pressed image from
	    // touch.
	    userEventsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					MainScreen.setUrl(userEventsUrl);
					MainScreen.setPeriod("User Events");
					startActivity(new Intent(UserDetails.this, ObtetoActivity.class));
					userEventsButton.setImageResource(R.drawable.userevents);
			}
		});
	    
	    // Shows the pressed image on touch; returning false keeps the click working.
	    userEventsButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userEventsButton.setImageResource(R.drawable.userevents_p);
				return false;
			}
		});
	    
	    // The spinner starts before the task so it is visible during the download.
	    startAnimation();
	    getData data = new getData();
		data.execute();
	}
	
	
	
	
	
	// shows the loaded user details on the UI thread
		
			final Runnable loadDetails = new Runnable() {
				
				@Override
				public void run() {
					LinearLayout website_user_layout = (LinearLayout) findViewById(R.id.website_user_layout);
					LinearLayout desc_user_layout = (LinearLayout) findViewById(R.id.desc_user_layout);
					// setupAllDetails writes all five strings first; the checks below then
					// override or hide the website and description rows.
					stopAnimation();
					setupAllDetails();
					
					// This threshold is stricter than getData's: a value replaced by "-" (length
					// 1) or any two-character value hides the row, while three characters or more
					// are shown.
					if (website_str.length() > 2)
					{
					is_website = true;
					user_website.setText(website_str);
					}
					else{
						website_user_layout.setVisibility(View.GONE);
						userWebsiteButton.setVisibility(View.GONE);
						// Hidden rows keep "-" as their stored value.
						website_str = "-";
					}
					
					if (description_str.length() > 2){
						user_description.setText(description_str);
						}
						else {
							desc_user_layout.setVisibility(View.GONE);
							description_str ="-";
						}
					
					
					// Listeners are attached only when a website row is shown. The click reads the
					// address from the element e rather than website_str.
					if (is_website){
						userWebsiteButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(XMLfunctions.getValue(e, "website").toString()));
								startActivity(browserIntent);
								userWebsiteButton.setImageResource(R.drawable.website);
							}
						});
						
						userWebsiteButton.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								userWebsiteButton.setImageResource(R.drawable.website_p);
								return false;
							}
						});
					}
					
					
				}
			}; 
	
	
	
	
	
	// parsing data
	private class getData extends AsyncTask<Void, Void, Void>{
		 
	    @Override
	    protected Void doInBackground(Void... params) {
	    	
	    	url="http://obteto.com/api.php?com=user_details&var=";
	    	// The shown user's id is appended as the value of the query parameter before the XML
	    	// is fetched.
	    	String xml = XMLfunctions.getXML(url+UserDetails.this.getShownUserId());
	        Document doc = XMLfunctions.XMLfromString(xml);
	        NodeList nodes = doc.getElementsByTagName("details");
	        
	        // get all info 
	        e=(Element)nodes.item(0);
	        // Only the first details element in the response is read.
	        name_str = XMLfunctions.getValue(e, "name").toString();
	        score_str = XMLfunctions.getValue(e, "score").toString();
	        registered_str = XMLfunctions.getValue(e, "registered").toString();
	  
	        
	        // check if website and description LENGTH > 1 then save data else "-"
	        if (XMLfunctions.getValue(e, "website").toString().length() > 1) website_str = XMLfunctions.getValue(e, "website").toString(); 
	        else website_str ="-";
	        
	        if (XMLfunctions.getValue(e, "description").toString().length() > 1) description_str = XMLfunctions.getValue(e, "description").toString(); 
	        else description_str ="-";
	        
	        // let the main thread tap in
	       
	        myindecator.post(loadDetails);
			// The view updates were already queued through myindecator.post, because views may
			// only be touched on the UI thread; the task returns no result.
			return null;
	    }
	  
	        @Override
	        protected void onPostExecute(Void result) {
	    	super.onPostExecute(result);
	    	// loadDetails also hides the spinner; both calls set it to GONE, so whichever runs
	    	// first makes no difference.
	    	stopAnimation();
	    }
	}
	
	
	
	
	/**
	 * Writes the raw stored strings into the shared text views without any checks; loadDetails
	 * applies the hiding rules afterwards.
	 */
	public void setupAllDetails(){
		
		user_name.setText(name_str);
    	user_registered.setText(registered_str);
    	user_score.setText(score_str);
    	user_website.setText(website_str);
    	user_description.setText(description_str);
    	
	}
	
	public void showReportBox(){
				// Each call builds a new dialog and overwrites the static field, so the cancel
				// button dismisses the most recent one.
				dialog = new Dialog(this);

				dialog.setContentView(R.layout.report_dialog);
				dialog.setTitle("Report");
				dialog.setCancelable(true);

				// set up button
				reportBtn = (Button) dialog.findViewById(R.id.submitReport_btn);
				cancelReportBtn = (Button) dialog.findViewById(R.id.cancelReport_btn);

				// set up text
				reportTitle = (TextView) dialog.findViewById(R.id.reportTitle);

				userEmail_edit = (EditText) dialog.findViewById(R.id.userEmail_edit);
				reason_edit = (EditText) dialog.findViewById(R.id.reason_edit);

				reportBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty address gets its own message before the pattern check runs.
						if (userEmail_edit.getText().toString().matches("")) {
							Toast toast = Toast.makeText(getApplicationContext(),
									"Please provide your email address", Toast.LENGTH_SHORT);
							toast.show();
						} else if (isValidEmailAddress(userEmail_edit.getText()
								.toString()) != true) {

							Toast toast = Toast.makeText(getApplicationContext(),
									"Please provide a valid email address",
									Toast.LENGTH_SHORT);
							toast.show();
						} else {
							// The text is read on the UI thread and held in finals so the
							// background task can capture it.
							final String userEmail = userEmail_edit.getText().toString(),
									reason = reason_edit.getText().toString();
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... params) {
									// The network post runs in the background; its result string
									// is shown as a toast in onPostExecute on the UI thread.
									return submitReport(getShownUserId(), userEmail, reason);
								}
								@Override
								protected void onPostExecute(String msg) {
									Toast toast = Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT);
									toast.show();
								}
							}.execute();
						}

					}
				});
				
				cancelReportBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						
					}
				});

				dialog.show();
			}
	
	
	        public boolean isValidEmailAddress(String emailAddress) {

			      String expression = "^[\\w\\-]([\\.\\w])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,}$";  

			      Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			      Matcher matcher = pattern.matcher(emailAddress);
			      return matcher.matches();
	}

	
	/**
	 * Form-encodes four fields into one POST and returns "REPORTED" as soon as execute returns,
	 * whatever the status code; protocol and IO failures become "Error: " plus the exception
	 * message.
	 */
	public String submitReport(String id, String email, String reason) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://obteto.com/api.php");
		String report = "";
		try {
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("com", "report"));
				nameValuePairs.add(new BasicNameValuePair("var", id));
				nameValuePairs.add(new BasicNameValuePair("liame", email));
				nameValuePairs.add(new BasicNameValuePair("reason", reason));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient.execute(httppost);
				report = "REPORTED";
			}
		} catch (ClientProtocolException e) {
			report = "Error: " + e.getMessage().toString();
		} catch (IOException e) {
			report = "Error: " + e.getMessage().toString();
		}
		// Reached after success and after either caught exception, so the connection manager is
		// shut down on those paths.
		httpclient.getConnectionManager().shutdown();
		return report;
	}
	
	// setter and getter for "String userId"
		
		public static void setUserId(String id) {
			// Static so a caller can set it before starting this activity; every instance reads
			// the same value.
			userId = id;
		}
		public String getShownUserId() {
	  		return UserDetails.userId;
	  	}
	 
	 // start Animation
		public void startAnimation(){
			// One turn takes 1500 ms at constant speed and restarts indefinitely; stopAnimation
			// only hides the view.
			rotation.setDuration(1500);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.setRepeatMode(Animation.RESTART);
			rotation.setRepeatCount(Animation.INFINITE);
			myindecator.setVisibility(View.VISIBLE);
			myindecator.startAnimation(rotation);
		}
		
	// stop animation
		public void stopAnimation(){
			myindecator.setVisibility(View.GONE);
		}

}
