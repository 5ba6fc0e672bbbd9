/*
 * Lists the user's messages of one type as cards and opens a tapped message's link in
 * BrowserActivity. onCreate sets the title from the "mg_type" extra. initData then fetches the
 * messages through the SDK, turns each into a key/value map for the adapter, and attaches the
 * adapter and the click listener. RichMediaList is shared by the adapter and the click handler, so
 * a clicked position indexes straight into it.
 */
package com.jalnorix.smartlock.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserMessage;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.CardViewListViewBaseAdapter;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RichMediaActivity extends Activity {

	private CardViewListViewBaseAdapter mAdapter;
	private ArrayList<HashMap<String, String>> RichMediaList;
	private ListView mListView;
	/**
	 * Stays 0 unless the back button sets it; onPause reads it to choose the exit animation.
	 */
	private int FINISH_VIEW_MODE = 0;	

	@Override
    protected void onCreate(Bundle savedInstanceState) {  
		// Must come before setContentView, or the custom title feature can't be requested.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_rich_media);   
        ActivityCollector.addActivity(this); 
        
        // Installs the custom title layout after the content view, so title_textview is looked up
        // inside it.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_style1); 
        TextView title_textview = (TextView) findViewById(R.id.title_textview);
        String Mgtype = getIntent().getStringExtra("mg_type");
        // A null type titles the screen as system messages. A non-null value other than "0", "1"
        // or "2" leaves the layout's own title text.
        if(Mgtype != null){
        	if(Mgtype.equals("0")){
        		title_textview.setText("管理消息");
        	}else if(Mgtype.equals("1")){
        		title_textview.setText("消息通知");	
        	}else if(Mgtype.equals("2")){
        		title_textview.setText("广播消息");
        	}
        }else {
        	title_textview.setText("系统消息");
		}
        
        Button Back_button = (Button) findViewById(R.id.back_button);
        Back_button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				RichMediaActivity.this.finish();
			}
		});
        
        RichMediaList = new ArrayList<HashMap<String,String>>();        
        mListView = (ListView) findViewById(R.id.richmedialistview);
        // The adapter holds this same list, which initData fills before the adapter is set on the
        // ListView.
        mAdapter = new CardViewListViewBaseAdapter(this, RichMediaList);
		// A message body that is not JSON is skipped in initData, so the others are still shown.
		try {
			initData(Mgtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }  
    
	/**
	 * Map keys for the adapter: content1 title, content2 brief, content4 image URL, content3 time
	 * and content5 link. A message with null content still becomes a card with only time and link.
	 */
	public void initData(String MgType) throws JSONException { 
        List<JYYLUserMessage> Msglist = JalnoRixSDK.sharedInstance().getuserMessageApi(MgType);
        for (int i = 0; i < Msglist.size(); i++) {
        	HashMap<String, String> map = new HashMap<String,String>();
			String msgJsonObject = Msglist.get(i).getMsgContent();
			if(msgJsonObject != null){
				JSONObject msgJson;
				try {
					msgJson = new JSONObject(msgJsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that fails to parse drops the whole message, so later list positions
					// no longer match Msglist indexes.
					continue;
				}
				if(msgJson != null){			
					if(!msgJson.isNull("title")){
						map.put("content1", msgJson.getString("title"));
					}
					if(!msgJson.isNull("brief")){	
						map.put("content2", msgJson.getString("brief"));
					}
					if(!msgJson.isNull("imagurl")){
						map.put("content4", msgJson.getString("imagurl"));
					}
				}	
			}
			map.put("content3", Msglist.get(i).getMsgTime());	
			map.put("content5", Msglist.get(i).getMsgUrl());
			LogDG.d("RichMediaActivity", "url:"+Msglist.get(i).getMsgUrl());
            RichMediaList.add(map);	
        }
        // Attached only after every map is added, so the list first draws fully populated.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new ChatListClickListener());
    }
	
	@Override
	protected void onPause() {
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			// Overriding the transition during onPause replaces the default exit animation with a
			// right-side slide when leaving through the back button.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
	
	public class ChatListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			Intent intent = new Intent();  
			intent.setClass(RichMediaActivity.this.getApplicationContext(), BrowserActivity.class);  
			intent.putExtra("Action", "DerictUrl");
			// arg2 is the clicked position in RichMediaList, and "content5" holds the message's
			// getMsgUrl value.
			String url = RichMediaList.get(arg2).get("content5").toString();
			LogDG.d("RichMediaList", "url:"+url);
			intent.putExtra("URL", url);
			startActivity(intent);    
		}
	}	
}
