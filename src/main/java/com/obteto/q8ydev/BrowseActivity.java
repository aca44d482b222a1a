/*
 * Lists events for one month or one whole year and lets the user step between them. The month and
 * year buttons update the counters and labels, build the request URL from the month or year
 * endpoint, start the spinning indicator and run a new getData task. That task fetches and parses
 * the XML off the main thread and builds one map per event. It then posts loadDetails, which binds
 * the maps to the list on the UI thread and hides the indicator. Tapping a row stores its event id
 * through ObtetoActivity and opens the details screen.
 */
package com.obteto.q8ydev;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BrowseActivity extends ListActivity {  
	ImageButton backBtn,searchBtn,optionsBtn;
	TextView titleTextView;
	/**
	 * Static, so every instance shares it; startAnimation resets its duration, interpolator and
	 * repeat settings before each spin. It turns the indicator about its own centre.
	 */
	static RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Static, so the tasks post to and animate the indicator of whichever instance ran onCreate
	 * last.
	 */
	static ImageView myindecator;
	ListView lv;
	ArrayList<HashMap<String, String>> mylist;
	 private TextView month_txt;
	 private TextView year_txt;
	  private Button prev_month_btn;
	  private Button next_month_btn;
	  private Button prev_year_btn;
	  private Button next_year_btn;
	  private String month_api_url;
	  private String year_api_url;
	  private String currentmonth_string;
	  private String currentyear_string;
	  private int  currentmonth_num;
	  private int currentyear_num;	
	  String URL;
	  
	  
	  /**
	   * Index 0 is empty so the array can be indexed by 1-based month numbers, so arrayOfMonths[3]
	   * is March.
	   */
	  String[] arrayOfMonths = new String[] { "", "January", "February", "March", "April", "May",
              "June", "July", "August", "September", "October", "November", "December" };	
	Calendar calendar;
	/**
	 * True while a whole year is shown, and set by the year buttons; the month buttons clear it
	 * and reset the month counter to 0 before stepping.
	 */
	Boolean startYear;
	 
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	  setContentView(R.layout.browse);
	  getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
	  searchBtn = (ImageButton) findViewById(R.id.searchBtn);
	  backBtn = (ImageButton) findViewById(R.id.backBtn);
	  optionsBtn = (ImageButton) findViewById(R.id.optionsBtn);

	  titleTextView = (TextView) findViewById(R.id.logoTitle);
	  titleTextView.setText("Event Details");

	  backBtn.setOnClickListener(new View.OnClickListener() {
	
	  @Override
	  public void onClick(View v) {
		  finish();
	   backBtn.setBackgroundColor(Color.TRANSPARENT); 
	  }
	  });
	  backBtn.setOnTouchListener(new View.OnTouchListener() {
		  public boolean onTouch(View view, MotionEvent ev) {
			  backBtn.setBackgroundColor(Color.BLACK); 
			  return false;
		  }
	  });	  
	  searchBtn.setOnClickListener(new View.OnClickListener() {
	
	   @Override
	   public void onClick(View v) {
		
		  Intent intent = new Intent(BrowseActivity.this,
				   SearchActivity.class);
		  startActivity(intent);
		  searchBtn.setBackgroundColor(Color.TRANSPARENT); 
	   }
	  });
	  searchBtn.setOnTouchListener(new View.OnTouchListener() {
		  public boolean onTouch(View view, MotionEvent ev) {
			  searchBtn.setBackgroundColor(Color.BLACK); 
			  return false;
		  }
	  });	  
	  optionsBtn.setVisibility(View.GONE);
	  myindecator = (ImageView) findViewById(R.id.bActivityIndicator);
	  
	  // View/UI Elements
	  prev_month_btn = (Button) findViewById(R.id.prev_month);
	  prev_year_btn = (Button) findViewById(R.id.prev_year);
	   next_month_btn = (Button) findViewById(R.id.next_month);
	   next_year_btn = (Button) findViewById(R.id.next_year);
	   year_txt = (TextView) findViewById(R.id.year_browsetxt);
	   month_txt = (TextView) findViewById(R.id.month_browsetxt);
	  //to set the values as the defaults in calendar
	   this.calendar = Calendar.getInstance();
		  // The name and year strings come from the current time and feed the labels, while the
		  // numeric counters drive navigation; Calendar.MONTH is 0-based, hence the + 1.
		  SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMMMMMMM");
		  currentmonth_string =monthNameFormat.format(this.calendar.getTime());
		  currentmonth_num = this.calendar.get(Calendar.MONTH) + 1;
		  SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");	
		  currentyear_string =yearFormat.format(this.calendar.getTime());
		  currentyear_num = this.calendar.get(Calendar.YEAR);
		  
		  startYear=false;
	   month_api_url="http://events.example/api.php?com=month&var=";
	   year_api_url="http://events.example/api.php?com=year&var=";
	   // The month endpoint takes the four-digit year followed by a two-digit month, so for March
	   // the var value ends in 03.
	   URL=month_api_url + currentyear_num + addZero(currentmonth_num);
	   month_txt.setText(currentmonth_string);
	   year_txt.setText(currentyear_string);
	   startAnimation();
	  getData data=new getData();
	  data.execute();
	  
	  // set onclick listeners buttons
         prev_month_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 // Leaving the year view sets the month counter to 0 and refreshes the year text
            	 // from the counter. The check below then fails, and the wrap branch shows
            	 // December of the previous year.
            	 if(startYear){
            		 currentmonth_num =0; 
            		 currentyear_string  = String.valueOf(currentyear_num);
            		 startYear=false;
            	 }
              //prev
            	 if(currentmonth_num>1){
                	 currentmonth_num=currentmonth_num-1;
                     currentmonth_string= arrayOfMonths[currentmonth_num];
                     month_txt.setText(currentmonth_string);
          		   year_txt.setText(currentyear_string);
          		   URL=month_api_url + currentyear_string + addZero(currentmonth_num);
                 			//set the progress bar
    				startAnimation();
    				getData data=new getData();
    				data.execute();
                }
              else { //jan
            	  	// Wraps from January to December of the previous year; month 12 already has
            	  	// two digits, so the URL needs no padding here.
            	  	currentmonth_num=12;
            	  	currentyear_num=currentyear_num-1;
            	  	currentyear_string = String.valueOf(currentyear_num);
                 currentmonth_string= arrayOfMonths[currentmonth_num];
                 month_txt.setText(currentmonth_string);
       		   year_txt.setText(currentyear_string);
       		   
       		   
    				URL=month_api_url +currentyear_string+currentmonth_num ;
           			//set the progress bar
    				startAnimation();
    				getData data=new getData();
    				data.execute();
                     
            	 	}
                
             }
         });
        
         next_month_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 
            	 // After a year view the counter becomes 0, so the step below lands on January of
            	 // the displayed year.
            	 if(startYear){
            		 currentmonth_num =0; 
            		 currentyear_string  = String.valueOf(currentyear_num);
            		 startYear=false;
            	 }          	 
            	 
            	 if(currentmonth_num<12){
            	 currentmonth_num=currentmonth_num+1;
                 currentmonth_string= arrayOfMonths[currentmonth_num];
                 month_txt.setText(currentmonth_string);
       		   year_txt.setText(currentyear_string);
       		   URL=month_api_url + currentyear_string + addZero(currentmonth_num);
        		//set the progress bar
				startAnimation();
				getData data=new getData();
				data.execute();
            	 }
            	 else{ //Dec
                 	// Wraps from December to January of the next year; the URL uses a literal 01
                 	// for the month.
                 	currentmonth_num=1;
              	  	currentyear_num=currentyear_num+1;
              	  	currentyear_string = String.valueOf(currentyear_num);
                  currentmonth_string= arrayOfMonths[currentmonth_num];
                  month_txt.setText(currentmonth_string);
        		   year_txt.setText(currentyear_string);
        		   
        		   
     				URL=month_api_url +currentyear_string+"01" ;
            			//set the progress bar
     				startAnimation();
     				getData data=new getData();
     				data.execute();
            	 }
                
             }
         });  
        
         prev_year_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 // In year view the year counter moves by one, the year endpoint takes just the
            	 // year, and the month label shows the word events. currentyear_string is
            	 // refreshed only when a month button next leaves the year view.
            	 startYear = true;
                 currentyear_num=currentyear_num-1;
                 year_txt.setText(String.valueOf(currentyear_num));
                 URL=year_api_url+currentyear_num;
                 month_txt.setText("events");

    			//set the progress bar
				startAnimation();
				getData data=new getData();
				data.execute();
             }
         });
         
         next_year_btn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 startYear = true;
                 currentyear_num=currentyear_num+1;
                 year_txt.setText(String.valueOf(currentyear_num));
                 URL=year_api_url+currentyear_num;
                 month_txt.setText("events");

	 			//set the progress bar
				startAnimation();
				getData data=new getData();
				data.execute();  
             }
         });  
         
	 }
	 
	 
/**
 * Pads single-digit months with a leading zero: 3 gives 03, while 11 stays 11.
 */
public String addZero(int month){ //to make months 2-digit instead of default 1-digit
	String temp=String.valueOf(month);
	if(temp.length()<2){
		 return ("0" + month);
	   }
	
	return String.valueOf(month);
		
}
 /**
  * Reconfigures the shared rotation on each call to one linear turn every 1200 ms, restarting
  * without end, then shows the indicator and starts it.
  */
 public void startAnimation(){
  rotation.setDuration(1200); 
  rotation.setInterpolator(new LinearInterpolator());
  rotation.setRepeatMode(Animation.RESTART);
  rotation.setRepeatCount(Animation.INFINITE);
  myindecator.setVisibility(View.VISIBLE);
  myindecator.startAnimation(rotation);
 }
 public void stopAnimation(){
  myindecator.setVisibility(View.GONE);
 }
 
 /**
  * Runs on the UI thread through myindecator.post. Each run builds a new SimpleAdapter over mylist
  * that maps the title, time and date keys to the row's three text views, and it attaches the row
  * click listener again.
  */
 final Runnable loadDetails = new Runnable(){
	    public void run() {
	   //update gui
	   stopAnimation();
	   ListAdapter adapter = new SimpleAdapter(BrowseActivity.this, mylist,
	                R.layout.main, new String[] {
	                        "title", "time","date" }, new int[] {
	                        R.id.item_title,R.id.item_subtitle_time,R.id.item_subtitle_date });
	        setListAdapter(adapter);
	        lv = getListView();
	        lv.setTextFilterEnabled(true);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	         @Override
	         public void onItemClick(AdapterView<?> parent,
	           View view, int position, long id) {
	      // The event id is passed through ObtetoActivity's static setter. The details screen
	      // opens only when a network is present; otherwise a toast is shown.
	      if(isNetworkAvailable()==true){
	         //General event info
	         ObtetoActivity.setEventID(((HashMap<String, String>)lv.getItemAtPosition(position)).get("id"));
	         
	         
	            Intent intent = new Intent(BrowseActivity.this,
	           EventDetailsActivity.class);
	            startActivity(intent);
	      }else{
	       Toast.makeText(BrowseActivity.this,"Check your internet connection!", Toast.LENGTH_LONG).show();
	      }
	
	         }  
	   });
	
	    }
	};
	/**
	 * A new instance is created for every request, because an AsyncTask can be executed only once.
	 */
	private class getData extends AsyncTask<Void, Void, Void> {

	   @Override
	   protected Void doInBackground(Void... params) {
		   
	   // Each run fills a list of its own and hands it to mylist only when it is full, so that
	   // loadDetails never binds a list that a later run is still filling.
	   ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	         // Reads the URL field when the task runs, so it uses whatever the last button press
	         // stored.
	         String xml = XMLfunctions.getXML(URL);
	         Document doc = XMLfunctions.XMLfromString(xml);
	         NodeList nodes = doc.getElementsByTagName("event");
	
	         // looping through all item nodes
	         for (int i = 0; i < nodes.getLength(); i++) {
	        HashMap<String, String> map = new HashMap<String, String>();
	        Element e = (Element) nodes.item(i);
	        map.put("id", XMLfunctions.getValue(e, "id"));
	        map.put("title", XMLfunctions.getValue(e, "title"));
	        String fromdate,todate,fromtime, totime,datetime,timefull;
	        fromdate=XMLfunctions.getValue(e, "fromdate").toString();
	        todate=XMLfunctions.getValue(e, "todate").toString();
	        // Equal start and end dates collapse to one value; otherwise they are joined, so a
	        // start of 5 and an end of 7 give 5 to 7.
	        if(fromdate.equals(todate)){
	         datetime=fromdate;
	        }
	        else{
	         datetime=fromdate +" to "+todate;
	        }
	        fromtime=XMLfunctions.getValue(e, "fromtime").toString();
	        totime=XMLfunctions.getValue(e, "totime").toString();
	        // Times are combined the same way as dates, showing a single value when start and end
	        // match.
	        if(fromtime.equals(totime)){
	         timefull=fromtime;
	        }
	        else{
	         timefull=fromtime +" to "+ totime;  
	        }
	        
	        map.put("date", datetime);
	        map.put("time", timefull);
	        list.add(map);
	    // adding HashList to ArrayList
	         }
	
	         mylist = list;
	         // updating UI from Background Thread
	         myindecator.post(loadDetails);
	    return null;
	   }
	
	   @Override
	   protected void onPostExecute(Void result) {
	    super.onPostExecute(result);
	    // Runs on the UI thread after doInBackground returns and hides the indicator there as
	    // well.
	    stopAnimation();
	   }
	
	  }
	 /**
	  * Returns true whenever the system reports an active network; the connection state of that
	  * network is not inspected.
	  */
	 private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null;
	 }
	 


}
