/*
 * Shows the about screen under the shared custom title bar. It hides the search and options
 * buttons, lets the back button close the screen, and turns a tap on the support button into a
 * plain-text send intent addressed to the support mailbox.
 */
package com.obteto.q8ydev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class About extends Activity {
	ImageButton backBtn,searchBtn,optionsBtn;
	TextView titleTextView,aboutTxt;
	Button emailBtn;
	String email;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 // The custom title feature must be requested before setContentView adds content; the title
	 // layout is installed afterwards with setFeatureInt.
	 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	 setContentView(R.layout.about);
	 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
	 searchBtn = (ImageButton) findViewById(R.id.searchBtn);
	 backBtn = (ImageButton) findViewById(R.id.backBtn);
	 optionsBtn = (ImageButton) findViewById(R.id.optionsBtn);

	 titleTextView = (TextView) findViewById(R.id.logoTitle);
	 titleTextView.setText("About");

	 backBtn.setOnClickListener(new View.OnClickListener() {
	
	 @Override
	 public void onClick(View v) {
		finish();
	  backBtn.setBackgroundColor(Color.TRANSPARENT); 
	 }
	 });
	 // Returning false leaves the touch unconsumed, so the click listener still runs; the button
	 // turns black while touched.
	 backBtn.setOnTouchListener(new View.OnTouchListener() {
	                public boolean onTouch(View view, MotionEvent ev) {
	                	backBtn.setBackgroundColor(Color.BLACK); 
	                    return false;
	                }
	            });
	 searchBtn.setVisibility(View.GONE);
	 optionsBtn.setVisibility(View.GONE);
	 emailBtn = (Button) findViewById(R.id.supportemail);
	 emailBtn.setOnClickListener(new View.OnClickListener() {
		
				
		@Override
		public void onClick(View v) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
			// one-element array.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@events.example"});
			startActivity(emailIntent);
		}
	});
	
	 }

}
