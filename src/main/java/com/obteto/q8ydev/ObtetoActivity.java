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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Featured or Today or ThisWeek or ThisMonth
public class ObtetoActivity extends ListActivity{
	
	//Static String to hold the event ID
    public static String theEventID;
    ListView lv;
    String URL;
    //This is the list data structure
    ArrayList<HashMap<String, String>> mylist;
    //this is the parsed XML document
    static Document doc;
    ImageButton backBtn,searchBtn, optionsBtn;
    /**
     * One full turn around the indicator's own centre (pivot 0.5 of its width and height). The
     * field is static, so every instance of this screen shares it and the settings made in
     * startAnimation.
     */
    static RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
    ImageView myindecator;
    TextView period; 
    /**
     * Static, so it outlives a single screen. The background task can only set it false, which is
     * why onCreate sets it back to true before each fetch.
     */
    static Boolean isResult;
    TextView titleTextView;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //request a custom title bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Android refuses a feature request once content is set. So the custom title is requested
		// before setContentView, and its layout is installed with setFeatureInt only after it.
		setContentView(R.layout.listplaceholder);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		
		//set fetUrl
		this.URL = MainScreen.getUrl();
		this.isResult=true;
		//set the period text box
		this.period=(TextView) findViewById(R.id.periodTxt);
		period.setText(MainScreen.getPeriod());
		
		searchBtn=(ImageButton) findViewById(R.id.searchBtn);
		backBtn=(ImageButton) findViewById(R.id.backBtn);
		optionsBtn=(ImageButton) findViewById(R.id.optionsBtn);
		
		//set the title in action bar
		titleTextView=(TextView) findViewById(R.id.logoTitle);
		titleTextView.setText(MainScreen.getPeriod());
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				backBtn.setBackgroundColor(Color.TRANSPARENT);
			}
		});
		
		// Returning false lets the touch event carry on to the click listener, which clears this
		// black highlight.
		backBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//setcolor to highlight
				backBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
		});
		
		//make the options btn invisible
		optionsBtn.setVisibility(View.GONE);
		
		searchBtn.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ObtetoActivity.this, SearchActivity.class);
			startActivity(intent);
			searchBtn.setBackgroundColor(Color.TRANSPARENT);
		}
	});
		
		searchBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//setcolor to highlight
				searchBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
		});
        
        
        myindecator = (ImageView) findViewById(R.id.myActivityIndicator);
        //rotate used to animate the image indicator
        startAnimation();
       
        // The fetch starts before the list listener is attached. The list stays empty until
        // loadList sets the adapter.
        getData data= new getData();
   		data.execute();
   		
        lv = getListView();
        lv.setTextFilterEnabled(true);
        // Without a network nothing is stored and only a toast is shown. Otherwise the row's "id"
        // goes to EventDetailsActivity through the static theEventID, not through Intent extras.
        lv.setOnItemClickListener(new OnItemClickListener() {
            
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            	//check if there is network connection
            	if(isNetworkAvailable()){
            		//We know the ID of item that was clicked 
                    //get the item from hashmap and return the id
                    HashMap<String, String>selectedRow=(HashMap<String, String>)lv.getItemAtPosition(position);
                    //get the value of the ID
                    String eventId = selectedRow.get("id");
                    //pass the ID to be used for later requests
                    setEventID(eventId); 
                    //start the event details activity
                    Intent intent=new Intent(ObtetoActivity.this,EventDetailsActivity.class);
                    startActivity(intent);
            	}else{
            		Toast.makeText(ObtetoActivity.this, "Check your internet connection!", Toast.LENGTH_LONG).show();
            	}
                
            }
        });
        
    }
    
    //function to save the event id to be used later
  	public static void setEventID(String id){
  		// SearchActivity writes this field too, so the last selection on either screen wins.
  		theEventID=id;
  	}
  	
  	//function to read the saved event id
  	public static String getEventID(){
  		return theEventID;
  	}
  	
  //start spinning the activity indicator
  	public void startAnimation(){
  		// 1500 ms per turn; the linear interpolator keeps the speed constant.
  		rotation.setDuration(1500);
  		rotation.setInterpolator(new LinearInterpolator());
  		rotation.setRepeatMode(Animation.RESTART);
  		rotation.setRepeatCount(Animation.INFINITE);
  		myindecator.setVisibility(View.VISIBLE);
  		myindecator.startAnimation(rotation);
  	}
  	public void stopAnimation(){
  		// Called from both loadList and onPostExecute, so it must stay harmless when called twice.
  		myindecator.setVisibility(View.GONE);
  	}
    

    /** Background Async Task */
	private class getData extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Runs on a worker thread. The adapter has to be set on the UI thread, so the finished
		 * rows are handed over by posting loadList to the indicator's message queue.
		 */
		@Override
		protected Void doInBackground(Void... unused) {
	    	// Each run replaces the list rather than appending to it.
	    	mylist = new ArrayList<HashMap<String, String>>();
	    	//fetch the XML from the server
	        String xml = XMLfunctions.getXML(URL);
	        // The parsed result goes into the static doc, so the latest fetch from any instance
	        // replaces it.
	        doc = XMLfunctions.XMLfromString(xml);

	        // Each <event> becomes one row map with keys id, title, date and time; the adapter
	        // reads these keys.
	        NodeList nodes = doc.getElementsByTagName("event");
	        
	        for (int i = 0; i < nodes.getLength(); i++) {
	            HashMap<String, String> map = new HashMap<String, String>();
	            Element e = (Element) nodes.item(i);
	            //obteto ID
	            map.put("id", XMLfunctions.getValue(e, "id"));
	            map.put("title", XMLfunctions.getValue(e, "title"));
	            
	            //if no result is found stop the loop
	            if(XMLfunctions.getValue(e, "title").toString().equals("NO RESULT")){
	            	// A title of exactly "NO RESULT" marks an empty result. This element's map is
	            	// never added, and elements after it are not read.
	            	isResult=false;
	            	break;
	            }
	            
	            String date_str;
	            String fromdate=XMLfunctions.getValue(e, "fromdate").toString();
				String todate=XMLfunctions.getValue(e, "todate").toString();
				
				// Equal values are shown once; otherwise the range is joined, e.g. "18:00" and
				// "21:00" give "18:00 to 21:00".
				if(fromdate.equals(todate)){
					date_str=fromdate;
	            	}
	            	else{
	            	date_str=fromdate+" to "+todate;
	            	}
	            
	            String time_str;
				String fromtime=XMLfunctions.getValue(e, "fromtime").toString();
				String totime=XMLfunctions.getValue(e, "totime").toString();
				if(fromtime.equals(totime)){
					time_str=fromtime;
	            	}
	            	else{
	            		time_str=fromtime+" to "+totime;
	            	}
				
	            map.put("date", date_str);
	            map.put("time",time_str);
	            mylist.add(map);
	        }

			
		     //finished the doInBackground
		     myindecator.post(loadList); 
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			//stop the progress bar once done
		   stopAnimation();
		}

	}
	/**
	 * Runs on the UI thread after the worker has filled mylist and possibly cleared isResult. The
	 * from-keys title, time, date map in order to the three row views.
	 */
	final Runnable loadList=new Runnable() {
		public void run() {
			stopAnimation();
			//fill the list with mylist
			if(isResult){
				 ListAdapter adapter = new SimpleAdapter(ObtetoActivity.this, mylist, R.layout.main,
				            new String[] { "title", "time", "date" }, new int[] { R.id.item_title, R.id.item_subtitle_time, R.id.item_subtitle_date });

				        setListAdapter(adapter);
			}else{
				 Toast.makeText(ObtetoActivity.this, "No Featured Events!", Toast.LENGTH_LONG).show(); 
			}
           
		}
	};
	
	//check if there is network before starting the event details
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // True whenever Android reports a default network; its connection state is not checked.
	    return activeNetworkInfo != null;
	}
    

}
