package com.obteto.q8ydev;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Search screen. The typed text goes into the API URL, the same <event> XML is read, and the rows
 * use the same layout as ObtetoActivity.
 */
public class SearchActivity extends ListActivity{
    static ListView lv;
    ImageButton backBtn,optionsBtn,searchBtn_actionbar;
    TextView titleTextView;
    EditText searchField;
    Button searchBtn;
    String searchURL;
    String searchRequest;
    //This is the list data structure
    ArrayList<HashMap<String, String>> mylist;
    static ImageView myindecator;
    String URL;
    /**
     * A separate static animation from ObtetoActivity's, shared by every instance of this screen.
     */
    static RotateAnimation rotation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
    InputMethodManager imm;
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //request a custom title bar
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.search);	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar);
		myindecator = (ImageView) findViewById(R.id.searchActivityIndicator);
		
		searchBtn_actionbar=(ImageButton) findViewById(R.id.searchBtn);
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
		
		backBtn.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//setcolor to highlight
				backBtn.setBackgroundColor(Color.BLACK);
				return false;
			}
		});
		
		//make the search button invisible/gone
		searchBtn_actionbar.setVisibility(View.GONE);
		
		//make the options btn invisible
		optionsBtn.setVisibility(View.GONE);
		
	    // The encoded search text is appended directly as the value of var.
	    searchURL="http://events.example/api.php?com=search&var=";
		

		searchField=(EditText) findViewById(R.id.search_field);
		searchField.setMaxWidth(searchField.getWidth());
		searchBtn=(Button) findViewById(R.id.search_btn);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        searchField.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				  // Only the Done action is consumed. Other actions return false so their default
				  // handling still runs.
				  if (actionId == EditorInfo.IME_ACTION_DONE) {
					  //hide keyboard
					  imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				        handled = true;
				    }
				  return handled;
			}
		});
        
        searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchRequest=searchField.getText().toString();
					// Empty text only shows a toast. Text of only spaces passes this check and is
					// sent as an empty query after trim.
					if(searchRequest.length()>0){
					//prepare the API
					URL=searchURL+Uri.encode(searchRequest.trim());
					//take care of empty spaces
					URL=URL.replace(" ", "%20");
					//hide the keyboard
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
					startAnimation();
					// An AsyncTask can run only once, so every search creates a new task.
					getData data= new getData();
			   		data.execute();
					}else{
						Toast.makeText(SearchActivity.this, "Type something to search for, then click search.", Toast.LENGTH_LONG).show();
					}	
				
			}
		});
		
    }
    
  //start spinning the activity indicator
  	public void startAnimation(){
  		// 1200 ms per turn, at constant speed.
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
  	
  	//check if there is a network connection
  	private boolean isNetworkAvailable() {
  	    ConnectivityManager connectivityManager 
  	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
  	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
  	    return activeNetworkInfo != null;
  	}
    

    /** Background Async Task */
	private class getData extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Runs on a worker thread; the rows are handed to the UI thread by posting loadDetails.
		 */
		@Override
		protected Void doInBackground(Void... unused) {
	    	// Each search fills a list of its own and replaces the previous results only when it is
	    	// full, so that loadDetails never binds a list that a later search is still filling.
	    	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	        String xml = XMLfunctions.getXML(URL);
	        Document doc = XMLfunctions.XMLfromString(xml);
	        NodeList nodes = doc.getElementsByTagName("event");
	        
	        for (int i = 0; i < nodes.getLength(); i++) {
	            HashMap<String, String> map = new HashMap<String, String>();
	            Element e = (Element) nodes.item(i);
	           
	            // Unlike ObtetoActivity, a "NO RESULT" element becomes a row of its own with a
	            // title but no id, and the loop goes on. Tapping that row opens nothing.
	            if(XMLfunctions.getValue(e, "title").equals("NO RESULT")){
	            	map.put("title", XMLfunctions.getValue(e, "title"));
	            	list.add(map);
	            }else{
	            	//value is the ID of the event
		            map.put("id", XMLfunctions.getValue(e, "id"));
		            
		            map.put("title", XMLfunctions.getValue(e, "title"));
		            
		            String date_str;
		            String fromdate=XMLfunctions.getValue(e, "fromdate").toString();
					String todate=XMLfunctions.getValue(e, "todate").toString();
					
					// Equal values are shown once; otherwise "from to to", e.g. "18:00 to 21:00".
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
		            list.add(map);
	            }
	            
	        }

			
		     mylist = list;
		     //finished the doInBackground
		     myindecator.post(loadDetails); 
			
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
	 * The adapter is set and the click listener attached again after every search. Taps here do
	 * not check the network before opening the details screen.
	 */
	final Runnable loadDetails=new Runnable() {
		public void run() {
			stopAnimation();
			//fill the list with mylist
			 ListAdapter adapter = new SimpleAdapter(SearchActivity.this, mylist, R.layout.main,
			            new String[] { "title", "time", "date" }, new int[] { R.id.item_title, R.id.item_subtitle_time, R.id.item_subtitle_date });

			        setListAdapter(adapter);

			        lv = getListView();
			        lv.setTextFilterEnabled(true);
			        lv.setOnItemClickListener(new OnItemClickListener() {
			            
			            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			                HashMap<String, String>selectedRow=(HashMap<String, String>)lv.getItemAtPosition(position);
			                String eventId = selectedRow.get("id");
			                if(eventId != null){
			                //pass the ID to be used for later requests
			                ObtetoActivity.setEventID(eventId); 
			                Intent intent=new Intent(SearchActivity.this,EventDetailsActivity.class);
			                
			                startActivity(intent);
			                }
			                
			            }
			        });
		}
	};
    

}
