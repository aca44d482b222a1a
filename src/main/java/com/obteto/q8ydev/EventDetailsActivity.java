/*
 * Shows one event's details, fetched as XML from a web API, and offers sharing, calendar export,
 * reporting and font-size choices. onCreate copies the event id from ObtetoActivity into the
 * static eventID, wires the buttons, starts a spinning indicator and runs getData in the
 * background. getData parses the event into the static *_str fields, fetches the submitter's name,
 * then posts loadDetails to the UI thread. loadDetails calls setupAllDetails, which fills the
 * TextViews and sets the is_* flags from string lengths, and then wires or hides each contact row
 * by those flags. Most state is static, so it is shared by every instance of this activity and
 * read by the background tasks.
 */
package com.obteto.q8ydev;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Its views and parsed strings live in static fields so that the background tasks and the static
 * getEventID can reach them without an instance reference.
 */
public class EventDetailsActivity extends Activity {
	
	/**
	 * getData fills these on a background thread and setupAllDetails reads them on the UI thread;
	 * for optional fields getData stores "-" when the response value has length 0 or 1.
	 */
	public static String title_str;
	public static String date_str;
	public static String time_str;
	public static String attendance_str;
	public static String fees_str;
	public static String location_str;
	public static String email_str;
	public static String phone_str;
	public static String link_str;
	public static String description_str;
	public static String category_str;
	public static String submitter_str;
	public static String geotags_str;
	/**
	 * Set from ObtetoActivity in onCreate, then replaced by the id element of the response; share
	 * links and request URLs are built from it.
	 */
	public static String eventID;
	/**
	 * Bound in onCreate and written by setupAllDetails and setFontSize.
	 */
	public static TextView title;
	public static TextView date;
	public static TextView time;
	public static TextView attendance;
	public static TextView fees;
	public static TextView location;
	public static TextView email;
	public static TextView phone;
	public static TextView link;
	public static TextView description;
	public static TextView submitter;
	public static TextView category;
	public static TextView geotags;
	/**
	 * Holds whichever element was parsed last: getData puts the event element here and then the
	 * submitter details element, and the calendar task writes it too.
	 */
	static Element e;
	/**
	 * A fresh report dialog is stored here on each showReportBox call; the cancel button dismisses
	 * the current one.
	 */
	static Dialog dialog;
	static String userurl;
	/**
	 * Base request URL with the id appended; getData switches it to the user-details endpoint
	 * partway through, so the calendar task resets it before use.
	 */
	static String url;
	Button shareItBtn, mailitBtn, twitterBtn, facebookBtn ,calBtn, cancelReportBtn, reportBtn, sendEmailBtn, openInBrowserBtn;
	ImageButton searchBtn, backBtn, optionsBtn ,linkButton, mailButton, mapButton, phoneButton, userProfileButton;
	TextView titleTextView, reportTitle;
	static LinearLayout btnsLayout;
	static ImageView myindecator;
	/**
	 * One full turn about the view's centre, since both pivots are 0.5 relative to the view
	 * itself; duration and repeat are set in startAnimation.
	 */
	static RotateAnimation rotation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	EditText userEmail_edit, reason_edit;
	Vibrator vibe;
	/**
	 * Kept so setFontSize can dismiss the dialog whose item was just chosen.
	 */
	static AlertDialog fontAlert;
	/**
	 * Reset to false in onCreate, set true by setupAllDetails when the matching string is long
	 * enough, then read by loadDetails to decide whether a row gets listeners or is hidden.
	 */
	Boolean is_email;
	Boolean is_link;
	Boolean is_location;
	Boolean is_phone;
	
	/**
	 * Passed to the ActionItems and compared in the quick-action listener; any id other than
	 * ID_REPORT_EVENT opens the font dialog.
	 */
	private static final int ID_REPORT_EVENT = 1;
	private static final int ID_TEXTSIZE = 2;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout set
        // with setFeatureInt afterwards, or the custom title bar does not appear.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.eventdetails);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);

        // The indicator must be bound before startAnimation runs further down.
        myindecator = (ImageView) findViewById(R.id.detailsActivityIndicator);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        // The options popup offers these two items, each with its id and icon.
        ActionItem reportEvent = new ActionItem(ID_REPORT_EVENT, "Report this Event", getResources().getDrawable(R.drawable.report));
        ActionItem fontSize = new ActionItem(ID_TEXTSIZE, "Font size", getResources().getDrawable(R.drawable.font));
        
        //create quickAction
        final QuickAction quickAction = new QuickAction(this, LinearLayout.VERTICAL);
        quickAction.addActionItem(reportEvent);
        quickAction.addActionItem(fontSize);
        
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// The else branch handles ID_TEXTSIZE and any other id.
				if (actionId == ID_REPORT_EVENT) {
					showReportBox();
					
				} else {
					selectTextSize();
				}
			}
        });
        
        searchBtn = (ImageButton) findViewById(R.id.searchBtn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        optionsBtn = (ImageButton) findViewById(R.id.optionsBtn);
        titleTextView = (TextView) findViewById(R.id.logoTitle);
        titleTextView.setText("Event Details");
        
        
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				EventDetailsActivity.this.finish();
				backBtn.setBackgroundColor(Color.TRANSPARENT);
			}
        });
        // Darkens the button on touch and returns false so the event is not consumed and the click
        // still fires; the click handler then clears the colour.
        backBtn.setOnTouchListener(new Button.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				backBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
        });
        searchBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EventDetailsActivity.this, SearchActivity.class);
				startActivity(i);
				searchBtn.setBackgroundColor(Color.TRANSPARENT);
			}
        });
        searchBtn.setOnTouchListener(new Button.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				searchBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
        });
        optionsBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				quickAction.show(v);
				optionsBtn.setBackgroundColor(Color.TRANSPARENT);
			}
        });
        optionsBtn.setOnTouchListener(new Button.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				optionsBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
        });
        // The id must be in place before getData starts, because the request URL is built from it.
        setEventID(ObtetoActivity.getEventID());
        
        shareItBtn = (Button) findViewById(R.id.shareBtn);
        twitterBtn = (Button) findViewById(R.id.twitterBtn);
		facebookBtn = (Button) findViewById(R.id.facebookBtn);
		mailitBtn = (Button) findViewById(R.id.emailBtn);
		calBtn = (Button) findViewById(R.id.calBtn);
		mapButton = (ImageButton) findViewById(R.id.geotag_e_btn);
		linkButton = (ImageButton) findViewById(R.id.link_e_btn);
		phoneButton = (ImageButton) findViewById(R.id.phone_e_btn);
		mailButton = (ImageButton) findViewById(R.id.email_e_btn);
		userProfileButton = (ImageButton) findViewById(R.id.user_e_btn);
        is_email = false;
        is_link = false;
        is_location = false;
        is_phone = false;
		
		title = (TextView) findViewById(R.id.title_e);
		date = (TextView) findViewById(R.id.date_e);
		time = (TextView) findViewById(R.id.time_e);
		attendance = (TextView) findViewById(R.id.attendance_e);
		fees = (TextView) findViewById(R.id.fees_e);
		location = (TextView) findViewById(R.id.location_e);
		email = (TextView) findViewById(R.id.email_e);
		phone = (TextView) findViewById(R.id.phone_e);
		link = (TextView) findViewById(R.id.link_e);
		description = (TextView) findViewById(R.id.description_e);
		submitter = (TextView) findViewById(R.id.submitter_e);
		category = (TextView) findViewById(R.id.category_e);
		
		// Must be the event endpoint before getData appends the id; the spinner started here is
		// hidden again by loadDetails and by getData's onPostExecute.
		url = "http://eventsite.example/api.php?com=event&var=";
		startAnimation();
		new getData().execute();
        
		twitterBtn.setOnClickListener(new Button.OnClickListener() {
			  @Override
		  public void onClick(View v) {
				  vibe.vibrate(30);
				try{
					  // findTwitterClient returns null when no listed app is installed; putExtra
					  // on null then throws, and the catch shows the install message.
					  Intent tweet = findTwitterClient();
				    String ObtetoUrl = "http://eventsite.example/index.php?com=event&var="+EventDetailsActivity.getEventID();
				    // For a title "Jazz Night" and id 42 the text is "Jazz Night - " plus the
				    // event page link ending in 42, then " (via @EventSite)".
				    String shareBody = EventDetailsActivity.title.getText().toString()+" - "+ObtetoUrl+" (via @EventSite)";
				    tweet.putExtra(Intent.EXTRA_TEXT, shareBody);
				    startActivity(Intent.createChooser(tweet, "Tweet via"));
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Can't find a Twitter app, Please install one first!", Toast.LENGTH_LONG).show();
				}
				
		  }
		});
		
		facebookBtn.setOnClickListener(new Button.OnClickListener() {
			  @Override
		  public void onClick(View v) {
				  vibe.vibrate(30);
				  try{
				  // Same null-to-catch path as the tweet button, using the list in
				  // findFacebookClient.
				  Intent faceIntent = findFacebookClient();
				    String ObtetoUrl = "http://eventsite.example/index.php?com=event&var="+EventDetailsActivity.getEventID();
				    String shareBody = EventDetailsActivity.title.getText().toString()+" - "+ObtetoUrl+" (via @EventSite)";
				    faceIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				    startActivity(Intent.createChooser(faceIntent, "share on facebook via"));
				  } catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Can't find a Facebook app, Please install one first!", Toast.LENGTH_LONG).show();
					}
		  }
		});
		
		mailitBtn.setOnClickListener(new Button.OnClickListener() {
			  @Override
		  public void onClick(View v) {
				  vibe.vibrate(30);
				  // Unlike the share button this starts the send intent directly, without a
				  // chooser, and adds a fixed subject line.
				  final Intent emailitIntent = new Intent(android.content.Intent.ACTION_SEND);
				    emailitIntent.setType("text/plain");
				    String ObtetoUrl = "http://eventsite.example/index.php?com=event&var="+EventDetailsActivity.getEventID();
				    // The body is the shown title, a space, then the event page link.
				    String shareBody = EventDetailsActivity.title.getText().toString()+" "+ObtetoUrl;
				    emailitIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out this event at eventsite.example");
				    emailitIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody); 
				    startActivity(emailitIntent);

			  }

		});
		
		// Generic plain-text share through the system chooser, with no subject line.
		shareItBtn.setOnClickListener(new Button.OnClickListener() {
			  @Override
		  public void onClick(View v) {
				  vibe.vibrate(30);
				final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			    sharingIntent.setType("text/plain");
			    String ObtetoUrl = "http://eventsite.example/index.php?com=event&var="+EventDetailsActivity.getEventID();
			    String shareBody = EventDetailsActivity.title.getText().toString()+" "+ObtetoUrl;
			    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			    startActivity(Intent.createChooser(sharingIntent, "Share via"));
			    
				
		  }
		  
		});
		
		calBtn.setOnClickListener(new Button.OnClickListener() {
			  @Override
		  public void onClick(View v) {
				  vibe.vibrate(30);
				  // The event XML is downloaded again on a background thread because network calls
				  // can't run on the UI thread; parsing and the calendar intent happen in
				  // onPostExecute on the UI thread.
				  new AsyncTask<Void, Void, String>() {
					  @Override
					  protected String doInBackground(Void... params) {
						  // Reset because getData leaves url pointing at the user-details
						  // endpoint.
						  url = "http://eventsite.example/api.php?com=event&var=";
						  return XMLfunctions.getXML(url+EventDetailsActivity.getEventID());
					  }
					  @Override
					  protected void onPostExecute(String xml) {
				  try{
					  Calendar cal1 = Calendar.getInstance();
					  Calendar cal2 = Calendar.getInstance();
						Document doc = XMLfunctions.XMLfromString(xml);
						NodeList nodes = doc.getElementsByTagName("event");
							e = (Element)nodes.item(0);
							// Dates are read by fixed character positions, year at 0-3, month at
							// 5-6 and day at 8-9, and times as hour at 0-1 and minutes at 3-4; any
							// shorter or non-numeric value throws and lands in the catch below.
							int fyear = getYear(XMLfunctions.getValue(e,"fromdate").toString());
							int fmonth = getMonth(XMLfunctions.getValue(e,"fromdate").toString());
							int fday = getday(XMLfunctions.getValue(e,"fromdate").toString());
							int fhour = gethour(XMLfunctions.getValue(e,"fromtime").toString());
							int fminute = getminutes(XMLfunctions.getValue(e,"fromtime").toString());
							int tyear = getYear(XMLfunctions.getValue(e,"todate").toString());
							int tmonth = getMonth(XMLfunctions.getValue(e,"todate").toString());
							int tday = getday(XMLfunctions.getValue(e,"todate").toString());
							int thour = gethour(XMLfunctions.getValue(e,"totime").toString());
							int tminute = getminutes(XMLfunctions.getValue(e,"totime").toString());
							
							// Calendar months are zero-based, so a month string "07" parses to 7
							// and is set as 6; seconds and milliseconds keep the current time's
							// values because this set call leaves them untouched.
							cal1.set(fyear, fmonth-1, fday, fhour, fminute);
							cal2.set(tyear, tmonth-1, tday, thour, tminute);
						// An edit intent with the calendar event item type and the beginTime,
						// endTime, allDay and title extras asks a calendar app to open a
						// pre-filled event editor.
						Intent intent = new Intent(Intent.ACTION_EDIT); 
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", cal1.getTimeInMillis());
						intent.putExtra("allDay", false);
						intent.putExtra("endTime", cal2.getTimeInMillis());
						intent.putExtra("title", EventDetailsActivity.title.getText().toString());
						Log.v("......TIME THINGY.........","date: "+cal1.getTime()+" "+cal2.getTime());
						startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "can't add events to your calendar, please contact us to resolve the problem.", Toast.LENGTH_LONG).show();
						}
					  }
				  }.execute();
			  }
		  
		});
		
	}
	/**
	 * Posted by getData onto the indicator view so this runs on the UI thread, where the views may
	 * be changed.
	 */
	final Runnable loadDetails = new Runnable() {
		
		@Override
		public void run() {
			LinearLayout email_layout = (LinearLayout) findViewById(R.id.email_layout);
			LinearLayout location_layout = (LinearLayout) findViewById(R.id.location_layout);
			LinearLayout phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
			LinearLayout category_layout = (LinearLayout) findViewById(R.id.category_layout);
			LinearLayout link_layout = (LinearLayout) findViewById(R.id.link_layout);
			stopAnimation();
			// Must run before the flag checks below, because it is what sets the is_* flags.
			setupAllDetails();
			
			if(is_email){
				mailButton.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
				        emailIntent.setType("text/plain");
				        // EXTRA_EMAIL takes an array of recipient addresses, here just the event's
				        // one.
				        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email_str});
				        startActivity(emailIntent);
				        // The touch listener swaps in the pressed image; the click puts the normal
				        // image back.
				        mailButton.setImageResource(R.drawable.mailbtn);
					}
				});
				mailButton.setOnTouchListener(new Button.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mailButton.setImageResource(R.drawable.mailbtn_p);
						return false;
					}
				});
			}else{
				email_layout.setVisibility(View.GONE);
			}
			
			if(is_link){
				linkButton.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens link_str in whatever app handles the view intent for that URI.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_str));
				         startActivity(browserIntent);
				        
				        linkButton.setImageResource(R.drawable.website);
					}
				});
				linkButton.setOnTouchListener(new Button.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						linkButton.setImageResource(R.drawable.website_p);
						return false;
					}
				});
			}else{
				link_layout.setVisibility(View.GONE);
			}
			
			// is_location is true only when setupAllDetails found a location longer than two
			// characters; the click only restores the normal icon.
			if(is_location){
				mapButton.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
				        mapButton.setImageResource(R.drawable.map);
					}
				});
				mapButton.setOnTouchListener(new Button.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mapButton.setImageResource(R.drawable.map_p);
						return false;
					}
				});
			}else{
				location_layout.setVisibility(View.GONE);
			}
			
			if(is_phone){
				phoneButton.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Hands the number to makeAPhoneCall, which opens the dialer rather than
						// calling directly.
						makeAPhoneCall(phone_str);
				        phoneButton.setImageResource(R.drawable.phone);
					}
				});
				phoneButton.setOnTouchListener(new Button.OnTouchListener(){
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						phoneButton.setImageResource(R.drawable.phone_p);
						return false;
					}
				});
			}else{
				phone_layout.setVisibility(View.GONE);
			}
			
			// The profile button is wired whatever the data; getData passed the submitter id to
			// UserDetails.setUserId before posting this runnable.
			userProfileButton.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(EventDetailsActivity.this, UserDetails.class);
			        startActivity(userIntent);
			        
			        userProfileButton.setImageResource(R.drawable.userpic);
				}
			});
			userProfileButton.setOnTouchListener(new Button.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					userProfileButton.setImageResource(R.drawable.userpic_p);
					return false;
				}
			});
			// The category row is always hidden, and getData always sets category_str to "-".
			category_layout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Needs every *_str field filled by getData first, since it calls length() on them; location,
	 * email and phone count as present only when longer than 2 characters, the link when longer
	 * than 1, so the "-" placeholder never enables a row, and neither does a two-digit phone like
	 * "12".
	 */
	public void setupAllDetails(){
		title.setText(EventDetailsActivity.title_str);
		date.setText(EventDetailsActivity.date_str);
		time.setText(EventDetailsActivity.time_str);
		attendance.setText(EventDetailsActivity.attendance_str);
		fees.setText(EventDetailsActivity.fees_str);
		location.setText(EventDetailsActivity.location_str);
		if(location_str.length()>2){
			is_location = true;
			mapButton.setVisibility(View.GONE);
		}else{
			mapButton.setVisibility(View.GONE);
		}
		email.setText(EventDetailsActivity.email_str);
		if(email_str.length()>2){
			is_email = true;
		}else{
			mailButton.setVisibility(View.GONE);
		}
		phone.setText(EventDetailsActivity.phone_str);
		if(phone_str.length()>2){
			is_phone = true;
		}else{
			phoneButton.setVisibility(View.GONE);
		}
		link.setText(EventDetailsActivity.link_str);
		if(link_str.length()>1){
			is_link = true;
		}else{
			linkButton.setVisibility(View.GONE);
		}
		description.setText(EventDetailsActivity.description_str);
		category.setText(EventDetailsActivity.category_str);
		submitter.setText(EventDetailsActivity.submitter_str);
	}
	
	/**
	 * Reads the first four characters as the year; shorter input throws
	 * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
	 */
	public int getYear(String date){
		int y = 0;
		String s = date.substring(0, 4);
		y = Integer.parseInt(s);
		return y;
	}
	/**
	 * Characters 5-6 as a 1-based month, so "07" gives 7; the caller subtracts one for Calendar.
	 */
	public int getMonth(String date){
		int y = 0;
		String s = date.substring(5, 7);
		y = Integer.parseInt(s);
		return y;
	}
	/**
	 * Characters 8-9 as the day of the month.
	 */
	public int getday(String date){
		int y = 0;
		String s = date.substring(8, 10);
		y = Integer.parseInt(s);
		return y;
	}
	/**
	 * Characters 0-1 as the hour, so it needs two-digit hours: "9:30" yields "9:" and throws
	 * NumberFormatException.
	 */
	public int gethour(String time){
		int y = 0;
		String s = time.substring(0, 2);
		y = Integer.parseInt(s);
		return y;
	}
	/**
	 * Characters 3-4 as the minutes, e.g. "18:30" gives 30.
	 */
	public int getminutes(String time){
		int y = 0;
		String s = time.substring(3, 5);
		y = Integer.parseInt(s);
		return y;
	}
	//find the best client for twitting
	public Intent findTwitterClient() {
		   // Listed in order of preference: the outer loop walks this list, so the earliest entry
		   // with an installed match wins regardless of the resolver's order.
		   final String[] twitterApps = {
		       "com.twitter.android",
		       "com.twidroid",
		       "com.handmark.tweetcaster",
		       "com.thedeck.android.app",
		       "jp.r246.twicca",
		       "com.levelup.touiteur",
		       "com.seesmic",
		       "com.twidroydlegacy",
		       "com.hootsuite.droid.full"
		   };
		   // The query uses a plain-text typed intent, so the list holds the activities the
		   // package manager resolves for it.
		   Intent tweetIntent = new Intent();
		   tweetIntent.setType("text/plain");
		   final PackageManager packageManager = getPackageManager();
		   final List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
		 
		   for (String twitterApp : twitterApps) {
		       for (ResolveInfo resolveInfo : list) {
		           String p = resolveInfo.activityInfo.packageName;
		           // A prefix match, so any installed package whose name starts with the entry is
		           // accepted; the returned intent is pinned to that package.
		           if (p != null && p.startsWith(twitterApp)) {
		               tweetIntent.setPackage(p);
		               return tweetIntent;
		           }
		       }
		   }
		   // Null when nothing on the list is installed; the caller relies on its catch block to
		   // handle this.
		   return null;
	}
	
	//find the best client for sharing on facebook
	public Intent findFacebookClient() {
		   final String[] facebookApps = {
		       "com.facebook.katana",
		       "com.thedeck.android.app",
		       "uk.co.senab.blueNotifyFree",
		       "com.seesmic",
		       "com.hootsuite.droid.full"
		   };
		   Intent facebookIntent = new Intent();
		   facebookIntent.setType("text/plain");
		   final PackageManager packageManager = getPackageManager();
		   final List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
		 
		   for (String facebookApp : facebookApps) {
		       for (ResolveInfo resolveInfo : list) {
		           String p = resolveInfo.activityInfo.packageName;
		           if (p != null && p.startsWith(facebookApp)) {
		               facebookIntent.setPackage(p);
		               return facebookIntent;
		           }
		       }
		   }
		   return null;
	}
	
	public static String getEventID(){
		return EventDetailsActivity.eventID;
	}
	public static void setEventID(String variable){
		EventDetailsActivity.eventID = variable;
	}
	
	public void showReportBox(){
		// A new dialog is built on each call, and the button and edit fields are rebound to its
		// views.
		dialog = new Dialog(EventDetailsActivity.this);
		
		dialog.setContentView(R.layout.report_dialog);
		dialog.setTitle("Report");
		dialog.setCancelable(true);
		
		reportBtn = (Button) dialog.findViewById(R.id.submitReport_btn);
		cancelReportBtn = (Button) dialog.findViewById(R.id.cancelReport_btn);
		reportTitle = (TextView) dialog.findViewById(R.id.reportTitle);
		userEmail_edit = (EditText) dialog.findViewById(R.id.userEmail_edit);
		reason_edit = (EditText) dialog.findViewById(R.id.reason_edit);
		
		reportBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
                // matches("") is true only for an empty field, so empty input gets its own message
                // before the format check.
                if(userEmail_edit.getText().toString().matches("")){
                	Toast.makeText(getApplicationContext(), "Please provide your email address", Toast.LENGTH_SHORT).show();
                }else{
                	if(isValidEmailAddress(userEmail_edit.getText().toString())){
                		// The text is read here on the UI thread so the background task never
                		// touches the views.
                		final String userEmail = userEmail_edit.getText().toString(), reason = reason_edit.getText().toString();
                		new AsyncTask<Void, Void, String>() {
                			@Override
                			protected String doInBackground(Void... params) {
                				return submitReport(EventDetailsActivity.getEventID(), userEmail, reason);
                			}
                			@Override
                			protected void onPostExecute(String msg) {
                				// Shows the server's reply or the "Error: ..." text from
                				// submitReport; the dialog stays open afterwards.
                				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                			}
                		}.execute();
                	}else{
                		Toast.makeText(getApplicationContext(), "Please provide a valid email address", Toast.LENGTH_SHORT).show();
                	}
                }
               
			}
        });
		cancelReportBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
		
		dialog.show();
	}
	
	public boolean isValidEmailAddress(String emailAddress){

        String expression = "^[\\w\\-]([\\.\\w])*[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.matches();

	}
	
	/**
	 * Runs on the background thread from the report dialog; the event id, email and reason travel
	 * as request headers of a GET, and only spaces in the reason are escaped, as %20.
	 */
	public String submitReport(String eventId, String email, String reason){
		String response = null;
		HttpClient httpclient = new DefaultHttpClient();
		String s = reason.replace(" ", "%20");
		String requestLink = "http://eventsite.example/api.php?com=report";
		HttpGet request = new HttpGet(requestLink);
		request.addHeader("var", eventId);
		request.addHeader("liame", email);
		request.addHeader("reason", s);
		
		ResponseHandler<String> handler = new BasicResponseHandler();
	    try {
			// BasicResponseHandler returns the body for a success status and throws for status 300
			// or above, so such replies also come back as "Error: " text.
			response = httpclient.execute(request, handler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = "Error: " + e.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			response = "Error: " + e.getMessage();
		}
		// Each call makes its own client, so its connections are released here before returning.
		httpclient.getConnectionManager().shutdown();
		return response;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with "tel:" plus the number filled in; the user still has to
	 * place the call.
	 */
	public void makeAPhoneCall(String number){
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+number));
        startActivity(callIntent);
	}
	
	/**
	 * Nothing is preselected (index -1); tapping an entry passes its label to setFontSize.
	 */
	public void selectTextSize(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Font size");
		final CharSequence[] choiceList = {"Small", "Medium", "Large"};
		int selected = -1;
		builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setFontSize(choiceList[which].toString());
		}
		});
		fontAlert = builder.create();
		fontAlert.show();
	}
	
	/**
	 * Dismisses the dialog first; any label other than "Small" or "Medium" falls through to the
	 * large size.
	 */
	public void setFontSize(String textSize){
		fontAlert.dismiss();
		final int size;
		if(textSize.equals("Small")){
			size = R.dimen.small;
		}else if(textSize.equals("Medium")){
			size = R.dimen.medium;
		}else{
			size = R.dimen.large;
		}
		
		// getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX; the
		// default unit would scale the value a second time.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 attendance.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 fees.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 location.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 email.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 link.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 description.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 submitter.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
		 category.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size));
	}
	
	/**
	 * Builds a directions URL with the latitude and longitude as the destination and pins the
	 * intent to one maps activity class, so it fails if that app is absent.
	 */
	public void showMap(String lat, String lon){
		Intent intent = new Intent(  
	    	  android.content.Intent.ACTION_VIEW, 
	    	  Uri.parse("http://maps.google.com/maps?daddr="+lat+","+lon)); 
	    	  intent.setClassName( "com.google.android.apps.maps",  
	    	  "com.google.android.maps.MapsActivity" ); 
	    	  startActivity(intent); 
	}
	/**
	 * Linear interpolation with infinite restarts gives a steady 1.5-second turn until the view is
	 * hidden.
	 */
	public void startAnimation(){
		rotation.setDuration(1500);
		rotation.setInterpolator(new LinearInterpolator());
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setRepeatCount(Animation.INFINITE);
		
		  myindecator.setVisibility(View.VISIBLE);
		  myindecator.startAnimation(rotation);
	}
	/**
	 * Hiding the view is the only thing this does.
	 */
	public void stopAnimation(){
		myindecator.setVisibility(View.GONE);
	}
	private class getData extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			// Runs off the UI thread; XMLfunctions fetches and parses the event XML, and the first
			// event node is taken.
			String xml = XMLfunctions.getXML(url+EventDetailsActivity.getEventID());
			Document doc = XMLfunctions.XMLfromString(xml);
			NodeList nodes = doc.getElementsByTagName("event");
				e = (Element)nodes.item(0);
				
				// eventID now holds the id the server returned, which later share links and the
				// calendar task use.
				EventDetailsActivity.setEventID(XMLfunctions.getValue(e,"id"));
				
				title_str = XMLfunctions.getValue(e,"title").toString();
				 String fromdate = XMLfunctions.getValue(e,"fromdate").toString();
				 String todate = XMLfunctions.getValue(e,"todate").toString();
				 
				// Equal dates give one date; differing ones give "from to to", and the time range
				// below follows the same rule.
				if(fromdate.equals(todate)){
					EventDetailsActivity.date_str = fromdate;
				}else{
					date_str = fromdate +" to "+ todate;
				}
				String fromtime = XMLfunctions.getValue(e,"fromtime").toString();
				String totime = XMLfunctions.getValue(e,"totime").toString();
				
				if(fromtime.equals(totime)){
					time_str = fromtime;
				}else{
					time_str = fromtime +" to "+ totime;
				}
				// A value counts as present only when longer than one character; otherwise the
				// field shows "-".
				if(XMLfunctions.getValue(e,"attendance").toString().length() > 1){
					attendance_str = XMLfunctions.getValue(e,"attendance").toString();
				}else{
					attendance_str =  "-";
				}
				if(XMLfunctions.getValue(e,"fees").toString().length() > 1){
					fees_str = XMLfunctions.getValue(e,"fees").toString();
				}else{
					fees_str =  "-";
				}
				if(XMLfunctions.getValue(e,"location").toString().length() > 1){
					location_str = XMLfunctions.getValue(e,"location").toString();
					// Backslashes are removed from the location and, below, from the description.
					location_str = location_str.replace("\\", "");
				}else{
					location_str =  "-";
				}
				if(XMLfunctions.getValue(e,"geotag").toString().length() > 1){
					geotags_str = XMLfunctions.getValue(e,"geotag").toString();
				}else{
					geotags_str =  "-";
				}
				if(XMLfunctions.getValue(e,"email").toString().length() > 1){
					email_str = XMLfunctions.getValue(e,"email").toString();
				}else{
					email_str =  "-";
				}
				if(XMLfunctions.getValue(e,"phone").toString().length() > 1){
					phone_str = XMLfunctions.getValue(e,"phone").toString();
				}else{
					phone_str =  "-";
				}
				if(XMLfunctions.getValue(e,"link").toString().length() > 1){
					link_str = XMLfunctions.getValue(e,"link").toString();
				}else{
					link_str =  "-";
				}
				if(XMLfunctions.getValue(e,"description").toString().length() > 1){
					description_str = XMLfunctions.getValue(e,"description").toString();
					description_str = description_str.replace("\\", "");
				}else{
					description_str =  "-";
				}
					category_str =  "-";
				// The submitter id goes to UserDetails before the second request, so the profile
				// screen can use it.
				UserDetails.setUserId(XMLfunctions.getValue(e,"submitter").toString());
				
				String submitterId = XMLfunctions.getValue(e,"submitter").toString();
				// The second request on this same thread uses the user-details endpoint, with the
				// submitter id as var.
				EventDetailsActivity.url = "http://eventsite.example/api.php?com=user_details&var=";
				xml = XMLfunctions.getXML(url+submitterId);
				doc = XMLfunctions.XMLfromString(xml);
				nodes = doc.getElementsByTagName("details");
					// e is overwritten with the details element, and the submitter's name is read
					// from it.
					EventDetailsActivity.e = (Element)nodes.item(0);
				
				EventDetailsActivity.submitter_str =  XMLfunctions.getValue(e, "name").toString();
				// View views may only be changed on the UI thread, so the view update is posted;
				// it can run before or after onPostExecute.
				myindecator.post(loadDetails);
				return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the indicator too, so it disappears whichever of the two runs first.
			stopAnimation();

		}
	}
	
	
}
