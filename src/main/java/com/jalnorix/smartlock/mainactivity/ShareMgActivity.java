/*
 * Lists the users this account has shared with, taken from JalnoRixSDK.getUserShareCatalog. Each
 * entry becomes a SortModel with a heading letter, and the list is sorted with PinyinComparator.
 * Text typed into the search box narrows the shown list through filterData. Pulling down starts an
 * SDK refresh, and both refresh callbacks post to updateUiHandler, which refills, sorts and
 * filters again. Tapping a row opens CreditDetailedActivity with that user's id and name.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.weidgt.CharacterParser;
import com.example.weidgt.ClearEditText;
import com.example.weidgt.PinyinComparator;
import com.example.weidgt.SortAdapter;
import com.example.weidgt.SortModel;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLUserModuleBaseActivity;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShareMgActivity extends JYYLUserModuleBaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set to Constants.BACK_MODE by the back button; onPause reads it to choose the slide
	 * animation.
	 */
	private int FINISH_VIEW_MODE = 0;
	private ClearEditText mClearEditText;
    private ListView sortListView;  
    /**
     * Holds the full sorted catalog; filterData builds the list shown on screen from it.
     */
    private List<SortModel> SourceDateList;//有序的参数列表
    private TextView blankTextView;
    private ImageView blankImagView;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private SortAdapter adapter;
    private SwipeRefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    //设置标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_mg);

		mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
		mRefreshLayout.setColorScheme(R.color.colorAccent);
		mRefreshLayout.setOnRefreshListener(this);

		ActivityCollector.addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_style4);


		TextView title_textview= (TextView) findViewById(R.id.title_textview);
		title_textview.setText("设备分享管理");

		blankImagView=(ImageView)findViewById(R.id.blank_imageView);
		blankTextView=(TextView)findViewById(R.id.blank_textView);

		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				finish();
			}
		});


		authlist_initViews();
	}
    public void setSwipeRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }
    private void authlist_initViews(){
		// These must be set before filledData and filterData, which use them.
		characterParser = CharacterParser.getInstance();  
        pinyinComparator = new PinyinComparator();  
		sortListView = (ListView) findViewById(R.id.authority_list);
        sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Checking getChildCount first means getChildAt cannot be asked for a row that is
                // not laid out.
                if(sortListView != null && sortListView.getChildCount() > 0){
                    // enable the refresh layout only if the first item is visible and its top is visible
                    boolean enable = firstVisibleItem == 0 && view.getChildAt(firstVisibleItem).getTop() == 0;
                    setSwipeRefreshEnable(enable);
                }
            }
        });
		// 设置ListView列表item的监听事件
        sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();     
                intent.setClass(ShareMgActivity.this.getApplicationContext(), CreditDetailedActivity.class);
                // The id is sent under the key "touserId" and the name under "username", for the
                // detail screen.
                intent.putExtra("touserId", ((SortModel)adapter.getItem(position)).getUsernumber());//要发送的数据 
                intent.putExtra("username", ((SortModel)adapter.getItem(position)).getName());
                startActivity(intent);
                
			}
		});
        // Order matters here: fill, then sort, then attach the adapter, so the first draw is
        // already sorted.
        SourceDateList =  new ArrayList<SortModel>();  
        filledData();
		Collections.sort(SourceDateList, pinyinComparator);  //对参数按姓名拼音排序
        adapter = new SortAdapter(this,SourceDateList);
        sortListView.setAdapter(adapter);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);  
        //根据输入框输入值的改变来过滤搜索  
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表  
                filterData(s.toString());
            }
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }
            @Override  
            public void afterTextChanged(Editable s) {  
            }
        });
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty filter shows the whole SourceDateList.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if the filter appears anywhere in the name, or if
				// characterParser.getSelling(name) starts with it; the prefix test is
				// case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}  
    /**
     * 为ListView填充数据
     */ 
    @SuppressLint("DefaultLocale") 
	private void filledData() {
		// The list is cleared and refilled on each call, so a refresh replaces the entries instead
		// of adding to them.
		SourceDateList.clear();
		ArrayList<HashMap<String, String>> shareCatalog = JalnoRixSDK
				.sharedInstance().getUserShareCatalog();
		if (shareCatalog != null) {
			// The blank image and text are shown when the catalog is null or empty, and hidden
			// otherwise.
			if (shareCatalog.size() != 0) {
				blankImagView.setVisibility(View.GONE);
				blankTextView.setVisibility(View.GONE);
			} else {
				blankImagView.setVisibility(View.VISIBLE);
				blankTextView.setVisibility(View.VISIBLE);
			}
			for (HashMap<String, String> userShareMap : shareCatalog) {
				// Entries without both "name" and "id" are left out of the list.
				if (userShareMap.containsKey("name")
						&& userShareMap.containsKey("id")) {
					SortModel sortModel = new SortModel();
					sortModel.setName(userShareMap.get("name").toString());
					sortModel.setUsernumber(userShareMap.get("id").toString());
					// 汉字转换成拼音
					String pinyin = characterParser
							.getSelling(userShareMap.get("name").toString());
					// An empty name has no first letter and goes under "#" below.
					String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortModel.setSortLetters(sortString.toUpperCase());
					} else {
						sortModel.setSortLetters("#");
					}
					SourceDateList.add(sortModel);
				}
			}
		} else {
			blankImagView.setVisibility(View.VISIBLE);
			blankTextView.setVisibility(View.VISIBLE);
		}
	} 
	@Override
	protected void refrashShareSuccess() {
		// Success and failure do the same thing: stop the spinner and rebuild from whatever
		// catalog the SDK now returns.
		mRefreshLayout.setRefreshing(false);
		Message handlermsg = new Message();
		handlermsg.what = 0;
		// The rebuild is posted to updateUiHandler, so it runs on the thread that created the
		// handler.
		updateUiHandler.sendMessage(handlermsg);
	}
	@Override
	protected void refrashShareFail(int ErrorCode, String msg) {
		mRefreshLayout.setRefreshing(false);
		Message handlermsg = new Message();
		handlermsg.what = 0;
		updateUiHandler.sendMessage(handlermsg);
	}
	@SuppressLint("HandlerLeak")
	Handler updateUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				filledData();
				Collections.sort(SourceDateList, pinyinComparator);
				// SourceDateList is refilled in place; the filter text is applied to it again, since
				// the adapter may hold the list of an earlier filter.
				filterData(mClearEditText.getText().toString());
				break;
			}
		}
	};
	@Override
	public void onRefresh() {
		// The spinner started by the pull stays on until refrashShareSuccess or refrashShareFail
		// turns it off.
		JalnoRixSDK.sharedInstance().refrashuserShareApi();
	}
	@Override
    protected void onPause() {
        // The transition is set before super.onPause so it applies to the finish triggered by the
        // back button.
        if(FINISH_VIEW_MODE == Constants.BACK_MODE){
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }else if(FINISH_VIEW_MODE == Constants.FORWARD_MODE){
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }
	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
