package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.widget.swipelist.CustomSwipeListView;
import com.example.widget.swipelist.HistoryListItemObject;
import com.example.widget.swipelist.HistoryListViewAdapter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.JYYLUserMessage;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLMessageMouduleBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.MainActivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one summary row per message category (administrator "0", notification "1", broadcast "2"),
 * each carrying the newest message and that category's unread count.
 */
public class MessageActivity extends JYYLMessageMouduleBaseActivity 
								implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,ListItemClickHelp
{

	private static String TAG = "MessageActivity";
	
	private SwipeRefreshLayout mRefreshLayout;
	private CustomSwipeListView mListView;
	private HistoryListViewAdapter mAdapter;
	private List<HistoryListItemObject> mMessageItems = new ArrayList<HistoryListItemObject>();
	
	private int FINISH_VIEW_MODE = 0;  //结束页面动画模式,0表示默认
	
	private ImageView 		blankImagView;
	private TextView  		blankTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		ActivityCollector.addActivity(this);
		
		mListView = (CustomSwipeListView)findViewById(R.id.messagelistview);
	     mListView.setOnScrollListener( new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// getChildAt below is only reached when the list has at least one child, so
					// firstVisibleItem 0 maps to child 0.
					if(mListView != null && mListView.getChildCount() > 0) {
						boolean Enable = false;
						// Pull-to-refresh is enabled only when the first row sits flush at the
						// top; otherwise a downward swipe inside the list would trigger a refresh
						// instead of scrolling.
						if(firstVisibleItem == 0 && view.getChildAt(firstVisibleItem).getTop() == 0){
							Enable = true;
						} else {
							Enable = false;
						}
						setSwipeRefreshEnable(Enable);
					}
				}
			});
		mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.colorAccent);
	    mRefreshLayout.setOnRefreshListener(this);

		
		/***********定义 blank 显示和关闭控件*********************/
		blankImagView = (ImageView)findViewById(R.id.blank_imageView);
		blankTextView = (TextView)findViewById(R.id.blank_textView);
		
		initView();
		
		try {
			upDateUiMessage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setSwipeRefreshEnable(boolean enable) {
		mRefreshLayout.setEnabled(enable);
	}
	
	
	private static final int updateUiView = 1;
	@SuppressLint("HandlerLeak")
	Handler updateUiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case updateUiView:
				// Assumes this activity is hosted inside MainActivity; getParent() is null or
				// another type when launched standalone, and this line would then throw.
				MainActivity _mainActivity = (MainActivity) getParent();
				// Asks the host to refresh its own view (message 0) before this list is rebuilt
				// from the SDK store.
				_mainActivity.updateUi.sendMessageDelayed(_mainActivity.updateUi.obtainMessage(0), 0);
				try {
					upDateUiMessage();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Rebuilds mMessageItems from scratch, adding at most three rows in category order 0, 1, 2; a
	 * category with a null or empty list adds no row.
	 */
	private void upDateUiMessage() throws JSONException {
		boolean is_not_null = false;
		mMessageItems.clear();

		int unReadSum = 0;
		//获取管理员消息
		List<JYYLUserMessage>  Msglist = JalnoRixSDK.sharedInstance().getuserMessageApi("0");
		if(Msglist != null) {
			for (int i = 0; i < Msglist.size(); i ++)
			{
				is_not_null =true;
				LogDG.d(TAG, "message:" + Msglist.get(i).getMsgContent());
				// Status "0" counts as unread; a null status would throw here.
				if (Msglist.get(i).getMsgstatus().equals("0"))
				{
					unReadSum++;
				}
				// Only the last element becomes the summary row, so the SDK list order decides
				// which message is shown. Example: 5 messages with statuses 0,1,0,0,1 give one row
				// showing the fifth message with count 3.
				if (i == (Msglist.size() - 1))
				{
					HistoryListItemObject item = new HistoryListItemObject();
					item.setIconRes(R.drawable.icon_msg_mangment);
					item.setTitle("管理员消息");
					item.setMsg(Msglist.get(i).getMsgContent());
					item.setTime(Msglist.get(i).getMsgTime());
					item.setCount(unReadSum);
					item.setMsgType(Msglist.get(i).getMsgType());
					item.setType(Msglist.get(i).getMsgType());
					mMessageItems.add(item);
				}
			}
		}
		
		//获取通知消息
		unReadSum = 0;
		Msglist = JalnoRixSDK.sharedInstance().getuserMessageApi("1");
		if(Msglist != null) {
			for (int i = 0; i < Msglist.size(); i ++)
			{
				is_not_null =true;
				LogDG.d(TAG, "message:" + Msglist.get(i).getMsgContent());
				if (Msglist.get(i).getMsgstatus().equals("0"))
				{
					unReadSum++;
				}
				if (i == (Msglist.size() - 1))
				{
					HistoryListItemObject item = new HistoryListItemObject();
					item.setIconRes(R.drawable.icon_msg_notify);
					item.setTitle("通知消息");
					item.setMsg(Msglist.get(i).getMsgContent());
					item.setTime(Msglist.get(i).getMsgTime());
					item.setCount(unReadSum);
					item.setMsgType(Msglist.get(i).getMsgType());
					item.setType(Msglist.get(i).getMsgType());
					mMessageItems.add(item);
				}
			}
		}
		
		//获取系统消息
		unReadSum = 0;
		Msglist = JalnoRixSDK.sharedInstance().getuserMessageApi("2");
		if(Msglist != null) {
			for (int i = 0; i < Msglist.size(); i ++)
			{
				is_not_null =true;
				LogDG.d(TAG, "message:" + Msglist.get(i).getMsgContent());
				if (Msglist.get(i).getMsgstatus().equals("0"))
				{
					unReadSum++;
				}
				if (i == (Msglist.size() - 1))
				{
					HistoryListItemObject item = new HistoryListItemObject();
					item.setIconRes(R.drawable.icon_msg_system);
					// Broadcast content is stored as JSON; only its "brief" field is shown.
					// Non-JSON content shows no text, and the rebuild goes on.
					String msgJsonObject = Msglist.get(i).getMsgContent();
					if(msgJsonObject!=null){
						JSONObject msgJson = null;
						try {
							msgJson = new JSONObject(msgJsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (msgJson != null) {
							if(!msgJson.isNull("brief"))
							{
								item.setMsg(msgJson.getString("brief"));
							}
						}
					}
					item.setTitle("广播消息");
					item.setTime(Msglist.get(i).getMsgTime());
					item.setCount(unReadSum);
					item.setMsgType(Msglist.get(i).getMsgType());
					item.setType(Msglist.get(i).getMsgType());
					mMessageItems.add(item);
				}
			}
		}
		// Re-setting the adapter resets the list's scroll position on each rebuild.
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// The blank placeholder is hidden once any category returned at least one message, even if
		// no row was added for another category.
		if (is_not_null)
		{
			blankImagView.setVisibility(View.GONE);
			blankTextView.setVisibility(View.GONE);
		} else {
			blankImagView.setVisibility(View.VISIBLE);
			blankTextView.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		mAdapter = new HistoryListViewAdapter(this, mMessageItems, MessageActivity.this); 
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	
	@Override
	protected void refrashMessageSuccess(int Msgcount) {
		try {
			upDateUiMessage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void refrashMessageFail(int Error_code, String Error_msg) {
		try {
			upDateUiMessage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRefreshLayout.setRefreshing(false);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				
		// Position is used directly as an index into mMessageItems, which holds only as long as
		// the list has no header views.
		HistoryListItemObject item = mMessageItems.get(position);
		FINISH_VIEW_MODE = Constants.FORWARD_MODE;
		String Mgtype = item.getMsgType();
		Intent intent = new Intent();
		// An unknown message type leaves the intent without a target class, so startActivity below
		// would fail.
		if(Mgtype.equals("0") || Mgtype.equals("1"))
		{
			intent.setClass(getApplicationContext(), ChatViewActivity.class);
			intent.putExtra("mg_type", Mgtype);
		} else if(Mgtype.equals("2")) {
			intent.setClass(getApplicationContext(), RichMediaActivity.class);
			intent.putExtra("mg_type", Mgtype);
		}

		// Status 1 is applied to the whole tapped category; the handler message then reposts a
		// rebuild so the unread count updates after this click returns.
		JalnoRixSDK.sharedInstance().updateMsgStatus(Mgtype,1);
		Message msg = new Message();
		msg.what=updateUiView;
		updateUiHandler.sendMessage(msg);
		startActivity(intent);
	}


	@Override
	public void onRefresh() {
		 setListenerCallback();
		 JalnoRixSDK.sharedInstance().refrashuserMessageApi();
	}
	
	@Override
	public void ListonClick(int option, boolean state) {
		
		HistoryListItemObject item = new HistoryListItemObject();
		item = mMessageItems.get(option);
		String Mgtype = item.getType();
		JalnoRixSDK.sharedInstance().updateMsgStatus(Mgtype,2);
		Message msg = new Message();
		msg.what=updateUiView;
		updateUiHandler.sendMessage(msg);
	}


	@Override
	protected void onPause() {
		mRefreshLayout.setRefreshing(false);
		// The transition must be overridden before super.onPause to apply to the pending activity
		// switch; FINISH_VIEW_MODE is set to forward only by a row click.
		if(FINISH_VIEW_MODE == Constants.BACK_MODE)//进入返回动画
		{
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}else if(FINISH_VIEW_MODE == Constants.FORWARD_MODE)//进入前进动画
		{
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-registers the callback and rebuilds on every return, so changes made in the detail
		// screens show up here.
		super.onResume();
		setListenerCallback();
		Message msg = new Message();
		msg.what=updateUiView;
		updateUiHandler.sendMessage(msg);
		LogDG.e(TAG, "执行了 刷新数据库消息......................................");
	}

	@Override
	protected void onDestroy() {
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

}
