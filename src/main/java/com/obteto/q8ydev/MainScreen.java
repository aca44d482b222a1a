/*
 * Acts as the app's home menu. Each period button stores a feed URL from string resources and a
 * period label in static fields, then starts ObtetoActivity. The browse and search buttons open
 * their own screens. The options button pops up a vertical QuickAction menu whose items open the
 * website, the About screen or a share chooser. The static getters expose the chosen URL and label
 * to other classes after the button press.
 */
package com.obteto.q8ydev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainScreen extends Activity {
	ImageButton backBtn,searchBtn,optionsBtn;
	TextView titleTextView;
	
	private Button thisweekBtn,thismonthBtn,todayBtn,browseBtn,featuredBtn;
	static String url,period;
	/**
	 * These are the action ids compared in the QuickAction callback; any id other than ID_WEBPAGE
	 * and ID_ABOUT falls through to the share branch.
	 */
	private static final int ID_WEBPAGE = 1;
	private static final int ID_ABOUT = 2;
	private static final int ID_SHAREQLENDAR = 3;
	 public static Boolean browseView;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 	
	  super.onCreate(savedInstanceState);
	  // This must be requested before setContentView, as the custom title feature requires; the
	  // action bar layout is installed afterwards with setFeatureInt.
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	  setContentView(R.layout.menu);
	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
	  ActionItem webpage = new ActionItem(ID_WEBPAGE, "Visit events.example", getResources().getDrawable(R.drawable.webpage));
	  ActionItem about = new ActionItem(ID_ABOUT, "About", getResources().getDrawable(R.drawable.about));
	  ActionItem shareapp = new ActionItem(ID_SHAREQLENDAR, "Tell people about Obteto", getResources().getDrawable(R.drawable.shareapp));

	  // The menu is built once per onCreate and declared final so the options click listener can
	  // show it.
	  final QuickAction quickAction= new QuickAction(this, LinearLayout.VERTICAL);
	  quickAction.addActionItem(webpage);
	  quickAction.addActionItem(about);
	  quickAction.addActionItem(shareapp);
	  //setup the action item click listener
	  quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
	  @Override
	  public void onItemClick(QuickAction source, int pos, int actionId) {
	   //here we can filter which action item was clicked with pos or actionId parameter
	   if (actionId == ID_WEBPAGE) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.events.example"));
				startActivity(browserIntent);
	   } else if (actionId == ID_ABOUT){
		 //load about screen
			 Intent intent2 = new Intent(MainScreen.this,
			   About.class);
			 startActivity(intent2);   
	 }
	   else{
	    // The share text goes in EXTRA_TEXT, and createChooser makes the user pick the target app
	    // each time.
	    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "Check out this awesome app! all about local events in Kuwait! link: https://play.google.com/store/apps/details?id=com.obteto.q8ydev ";
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
	   }
	  }
	  });
	  
	  titleTextView = (TextView) findViewById(R.id.obtetoTxt);


			thisweekBtn = (Button)findViewById(R.id.thisweekBtn);
			thismonthBtn = (Button)findViewById(R.id.thismonthBtn);
			todayBtn = (Button)findViewById(R.id.todayBtn);
			browseBtn = (Button)findViewById(R.id.browseBtn);
			featuredBtn = (Button)findViewById(R.id.featuredBtn);
			searchBtn = (ImageButton) findViewById(R.id.searchBtn);
			backBtn = (ImageButton) findViewById(R.id.backBtn);
			optionsBtn = (ImageButton) findViewById(R.id.optionsBtn);
			// The home menu has no back button, so that button is hidden from the shared title
			// bar.
			backBtn.setVisibility(View.GONE); 

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainScreen.this,
						SearchActivity.class);
				startActivity(intent);
				searchBtn.setBackgroundColor(Color.TRANSPARENT); 
			}
		});
		// Returning false keeps the touch unconsumed so the click still fires; black marks the
		// press and the click handler resets it to transparent.
		searchBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				searchBtn.setBackgroundColor(Color.BLACK); 
				return false;
			}
		});
		optionsBtn.setOnClickListener(new View.OnClickListener() {
		
		   @Override
		   public void onClick(View v) {
		    quickAction.show(v);
		    optionsBtn.setBackgroundColor(Color.TRANSPARENT); 
		   }
		  });
		optionsBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent ev) {
				optionsBtn.setBackgroundColor(Color.BLACK); 
				return false;
			}
		});		
		thisweekBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the static URL and period fields are the only
				// place this screen leaves the choice, and they are set before startActivity.
				setUrl(getResources().getString(R.string.thisweekurl)); 
				setPeriod("This Week");
				Intent intent = new Intent(MainScreen.this,
						ObtetoActivity.class);
				startActivity(intent);
			}
		});
		
		thismonthBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUrl(getResources().getString(R.string.thismonthurl)); 
				setPeriod("This Month");
				Intent intent = new Intent(MainScreen.this,
						ObtetoActivity.class);
				startActivity(intent);
			}
		});
		
		todayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUrl(getResources().getString(R.string.todayurl));
				setPeriod("Today");
				Intent intent = new Intent(MainScreen.this,
						ObtetoActivity.class);
				startActivity(intent);
			}
		});
		
		featuredBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUrl(getResources().getString(R.string.featuredurl)); 
				setPeriod("Featured");
				Intent intent = new Intent(MainScreen.this,
						ObtetoActivity.class);
				startActivity(intent);
			}
		});
		
		// Browse sets neither URL nor period; BrowseActivity builds its own request URLs.
		browseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainScreen.this,
						BrowseActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The value is static, so it lasts across screens for the life of the process and the last
	 * period button pressed wins. It is null until one of those buttons has been tapped.
	 */
	public static String getUrl(){
        return url;
    }
	public static void setUrl(String url1){
        url=url1;
    }

	public static void setPeriod(String period1) {
		period=period1;
	}
	static String getPeriod() {
		return period;
	}
}
