/*
 * Shows one category of user messages from the SDK in a list, under a custom title bar whose text
 * follows the "mg_type" intent extra. onCreate sets up the title, back button and list view, then
 * initData turns each SDK message into a ChatMsgEntity and binds them through ChatMsgViewAdapter.
 * The activity registers with ActivityCollector on create and unregisters on destroy, and
 * FINISH_VIEW_MODE, set by the back button, picks the slide animation in onPause.
 */
package com.jalnorix.smartlock.mainactivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.widget.swipelist.ChatMsgEntity;
import com.example.widget.swipelist.ChatMsgViewAdapter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserMessage;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLMessageMouduleBaseActivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.List;

public class ChatViewActivity extends JYYLMessageMouduleBaseActivity implements ListItemClickHelp{
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Starts at 0 and is changed here only by the back button, to Constants.BACK_MODE; onPause
	 * reads it to pick the exit animation.
	 */
	private int FINISH_VIEW_MODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws; the custom title
		// layout itself can only be applied afterwards, at the setFeatureInt call.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_view);
		ActivityCollector.addActivity(this);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_style1);
		TextView title_textview = (TextView) findViewById(R.id.title_textview);
		// The same extra also goes unchanged to initData, so it picks both the title and the
		// messages the SDK returns; a missing extra gives the system-messages title, and any other
		// value such as "3" leaves the layout's default title text.
		String Mgtype = getIntent().getStringExtra("mg_type");
		if (Mgtype != null) {
			if (Mgtype.equals("0")) {
				title_textview.setText("管理消息");
			} else if (Mgtype.equals("1")) {
				title_textview.setText("消息通知");
			} else if (Mgtype.equals("2")) {
				title_textview.setText("系统消息");
			}
		} else {
			title_textview.setText("系统消息");
		}

		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				finish();
			}
		});
	
		initView();
		initData(Mgtype);
	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.chatviewlistview);
	}

	public void  initData(String MgType) {
		// Each SDK message becomes one entity in the same order, with setMsgType(true) for every
		// entry and the category string stored through setmsgType; entities are appended to
		// mDataArrays, and a new adapter is built over the whole list each call.
		List<JYYLUserMessage> Msglist = JalnoRixSDK.sharedInstance().getuserMessageApi(MgType);
		for (int i = 0; i < Msglist.size(); i++) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(Msglist.get(i).getMsgSender());
			entity.setMsgType(true);
			entity.setDate(Msglist.get(i).getMsgTime());
			entity.setMessage(Msglist.get(i).getMsgContent());
			entity.setmsgType(MgType);
			entity.setMsgUri(Msglist.get(i).getMsgUrl());
			entity.setMsgstatus(Msglist.get(i).getMsgstatus());
			mDataArrays.add(entity);
		}
		mAdapter = new ChatMsgViewAdapter(ChatViewActivity.this, mDataArrays,this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new ChatListClickListener());
	}
	public class ChatListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	}

	@Override
	public void ListonClick(int option, boolean state) {

	}
	
	@Override
	protected void onPause() {
		// overridePendingTransition in onPause applies to the transition that finish() starts, so
		// the back button gives the right_in/right_out slide.
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate, so ActivityCollector holds the activity only while
		// it is alive.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
