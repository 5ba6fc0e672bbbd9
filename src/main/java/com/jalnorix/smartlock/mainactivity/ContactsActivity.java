/*
 * Lets the user pick contacts to share with from the phone book and SIM card, and returns the
 * choice to the calling activity as a JSON string. onCreate shows a non-cancelable loading dialog
 * and posts message 1 to getContactsListDataHandler, which reads both sources into ContactsList,
 * builds pinyin-sorted ContactSortModel rows in SourceDateList and binds them to a new
 * ContactsSortAdapter. Checkbox changes come back through ListonClick, which adds or removes
 * {"unb": number, "unm": name} objects in select_userList and keeps SelectuserSum. The back
 * button, the next button and the Back key return RESULT_OK with "userList" and "sum" when
 * something is selected, and otherwise open quitAlert.
 */
package com.jalnorix.smartlock.mainactivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.weidgt.CharacterParser;
import com.example.weidgt.ClearEditText;
import com.example.weidgt.ContactsPinyinComparator;
import com.example.weidgt.promptAlertDialog;
import com.jalnorix.sdk.JalnoRixSDK;
import com.jalnorix.sdk.MatchContacts;
import com.jalnorix.sdk.activty.ActivityCollector;
import com.jalnorix.sdk.activty.JYYLMatchContactsBaseActivity;
import com.jalnorix.sdk.config.LogDG;
import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.ContactSortModel;
import com.jalnorix.smartlock.adpter.ContactsSortAdapter;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;
import com.jalnorix.smartlock.config.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class ContactsActivity extends JYYLMatchContactsBaseActivity implements
		ListItemClickHelp {

	private static final String TAG = "ContactsActivity";


	private ListView contactslistview;
	private ContactsSortAdapter adapter;
	private ClearEditText mClearEditText;
	private List<ContactSortModel> SourceDateList;
	private CharacterParser characterParser;
	private ContactSortModel sortModel;
	private ContactsPinyinComparator pinyinComparator;
	
	private ProgressDialog progressDialog;
	private Context mContext;
	// Emptiness is tested everywhere by comparing toString() with "[]". It is created in onCreate
	// after the back listener is set but before any click can run.
	private JSONArray select_userList;
	// Kept apart from select_userList.length(): it grows on every check and shrinks, never below
	// 0, on every uncheck, even when no matching entry was found to remove.
	private int SelectuserSum; // 已经选择的分享联系人数量
	private String userId;
	private Button next_button;
	// Numbers here are already stripped of spaces and "+86", unique, and never equal to userId; it
	// stays null until clearContactsListData or checkContactsduplicate creates it.
	private List<MatchContacts> ContactsList;
	private int FINISH_VIEW_MODE = 0;

	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, // 联系人
																							// 名称下标是0
			Phone.NUMBER, // 联系人 联系电话下标是1
			Photo.PHOTO_ID, Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	private static final int PHONES_NUMBER_INDEX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 设置标题栏

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		ActivityCollector.addActivity(this);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.next_titlebar);

		TextView title_view = (TextView) findViewById(R.id.TitleView);
		title_view.setText("选择分享联系人");

		Button Back_button = (Button) findViewById(R.id.back_button);
		Back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FINISH_VIEW_MODE = Constants.BACK_MODE;
				// BACK_MODE is set before the check, so even when quitAlert's negative button
				// later finishes the screen, onPause still plays the right slide.
				if (!select_userList.toString().equals("[]")) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userList", select_userList.toString());
					bundle.putInt("sum", SelectuserSum);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				} else {
					quitAlert("提示", "您没有选择任何联系人!");
				}
			}
		});

		next_button = (Button) findViewById(R.id.next_button);
		next_button.setText("选好了");
		mContext = this;
		select_userList = new JSONArray();

		// Same result as the back button, but FINISH_VIEW_MODE is left as it is, so onPause does
		// not use the BACK_MODE animation.
		next_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!select_userList.toString().equals("[]")) {
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("userList", select_userList.toString());
					bundle.putInt("sum", SelectuserSum);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				} else {
					quitAlert("提示", "您没有选择任何联系人!");
				}
			}
		});

		// Contacts whose normalized number equals this login id are left out of the list.
		userId = JalnoRixSDK.sharedInstance().getLoginId();
		LogDG.i(TAG,"userId:"+userId); 

		showLoadingbarDialog("加载中请稍候...");

		initContactslistView();

		// A zero-delay message defers the load until onCreate returns, so the layout and dialog
		// are up first; the queries still run on the main thread, because the Handler is created
		// there and bound to its looper.
		getContactsListDataHandler.sendMessageDelayed(
				getContactsListDataHandler
						.obtainMessage(1), 0);

	}

	Handler getContactsListDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Clearing first means a reload starts from an empty ContactsList, and phone
				// contacts go in before SIM ones, so when a number is in both, the phone entry's
				// name is kept and the SIM duplicate is skipped.
				clearContactsListData();
				getPhoneContacts();
				getSIMContacts();
				updateContactsList(ContactsList.size(), ContactsList);
				closeLoadingbarDialog();
				break;
			default:
				break;
			}
		}
	};

	private void initContactslistView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new ContactsPinyinComparator();
		contactslistview = (ListView) findViewById(R.id.contacts_list);
		contactslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap only toasts the name followed by the number; checkbox changes arrive
				// through ListonClick instead, because this activity is passed to the adapter as
				// its ListItemClickHelp.
				Toast.makeText(
						getApplication(),
						((ContactSortModel) adapter.getItem(position)).getName()
								+ ((ContactSortModel) adapter.getItem(position))
										.getUsernumber(), Toast.LENGTH_SHORT)
						.show();
			}
		});
		SourceDateList = new ArrayList<ContactSortModel>();
		Collections.sort(SourceDateList, pinyinComparator);// 排序
		adapter = new ContactsSortAdapter(this, SourceDateList,this);
		contactslistview.setAdapter(adapter);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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

	/*******************************************************
	 * 根据输入框中的值来过滤数据并更新ListView
	 *******************************************************/
	private void filterData(String filterStr) {
		// Empty text yields SourceDateList itself, not a copy, so the sort below reorders the
		// source list too; otherwise a name matches if it contains the text or its pinyin starts
		// with it, for example typing "张" keeps "张三".
		List<ContactSortModel> filterDateList = new ArrayList<ContactSortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ContactSortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// ListonClick reads rows with adapter.getItem(position), so its positions refer to this
		// filtered list, not to SourceDateList.
		adapter.updateListView(filterDateList);
	}

	// Returns true as soon as any ContactsList entry has the same number and false otherwise, for
	// example [A, B] checked against B skips A, then matches. contactssum is only incremented
	// right before a break, so its else-branch break is never taken and the loop is a plain linear
	// search.
	private boolean checkContactsduplicate(String number) {
		boolean Contactsduplicated = false;
		int contactssum = 0;

		if (ContactsList != null) {
			Iterator<MatchContacts> i = ContactsList.iterator(); // 获得迭代器 用于遍历
			while (i.hasNext()) {
				MatchContacts check = i.next();
				if (number.equals(check.getuserNumber())) {
					contactssum++;
					Contactsduplicated = true;
					break;
				} else {
					if (contactssum > 0) {
						break;
					} else {
						Contactsduplicated = false;
						continue;
					}
				}
			}
		} else {
			// Creating the list here matters because both callers add to ContactsList right after
			// this check returns false.
			ContactsList = new ArrayList<MatchContacts>();
			contactssum = 0;
			Contactsduplicated = contactssum > 0;
		}
		return Contactsduplicated;
	}

	private void clearContactsListData() {
		if (ContactsList == null) {
			ContactsList = new ArrayList<MatchContacts>();
		} else {
			ContactsList.clear();
		}
	}

	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				// 当联系人名称为空字段 跳过当前循环
				if (TextUtils.isEmpty(contactName))
					continue;

				// Spaces go first so the prefix test sees the compact form: "+86 138 0000 0000"
				// becomes "+8613800000000" and then "13800000000"; other separators such as dashes
				// stay in place.
				phoneNumber = phoneNumber.replace(" ", "");

				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.replace("+86", "");
				}

				MatchContacts userContact = new MatchContacts();
				// The empty then-branch is the skip path for a duplicate or for the user's own
				// number.
				if ((checkContactsduplicate(phoneNumber) || phoneNumber.equals(userId))) {
				} else {
					userContact.setuserName(contactName);
					userContact.setuserNumber(phoneNumber);
					ContactsList.add(userContact);
				}
			}
			phoneCursor.close();
		}
	}

	private void getSIMContacts() {
		// 得到ContentResolver对象
		ContentResolver resolver = mContext.getContentResolver();
		// 取得电话本中开始一项的光标
		Uri uri = Uri.parse("content://icc/adn");
		// Rows go through the same steps as in getPhoneContacts; a null cursor is skipped, so no
		// SIM entries are added.
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);

				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// 当联系人名称为空字段 跳过当前循环
				if (TextUtils.isEmpty(contactName))
					continue;

				phoneNumber = phoneNumber.replace(" ", "");

				if (phoneNumber.startsWith("+86")) {
					phoneNumber = phoneNumber.replace("+86", "");
				}

				MatchContacts userContact = new MatchContacts();
				if ((checkContactsduplicate(phoneNumber) || phoneNumber.equals(userId))) {

				} else {
					userContact.setuserName(contactName);
					userContact.setuserNumber(phoneNumber);
					ContactsList.add(userContact);
				}
			}
			phoneCursor.close();
		}
	}

	// option is the adapter position and clicktype the new checked state; the flag is stored on
	// the row model as well. On uncheck, checkContactssave's 1-based result maps back to an array
	// index: with [{unb:111},{unb:222}], unchecking 222 gives 2 and removes index 1.
	// JSONArray.remove exists only from API 19, which is why NewApi is suppressed.
	@SuppressLint("NewApi")
	@Override
	public void ListonClick(int option, boolean clicktype) {
		((ContactSortModel) adapter.getItem(option))
				.setCheckbox(clicktype);
		if (clicktype) {
			try {
				JSONObject userjson = new JSONObject();
				userjson.put("unb",
						((ContactSortModel) adapter.getItem(option))
								.getUsernumber());
				userjson.put("unm", ((ContactSortModel) adapter.getItem(option))
						.getName());

				select_userList.put(userjson);
				SelectuserSum++;
				LogDG.i(TAG, select_userList.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				String usermber = (((ContactSortModel) adapter.getItem(option)))
						.getUsernumber();
				int index = checkContactssave(usermber);
				if (index > 0) {
					select_userList.remove(index - 1);
				}

				if (SelectuserSum > 0) {
					SelectuserSum--;
				}
				LogDG.i(TAG, select_userList.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// Returns the first matching position plus one, with 0 meaning no entry has that "unb"; a
	// missing "unb" key makes getString throw JSONException, which ListonClick catches.
	private int checkContactssave(String object) throws JSONException {

		int i = 0;
		for (i = 0; i < select_userList.length(); i++) {
			JSONObject jsonobj = select_userList.getJSONObject(i);
			if (jsonobj.getString("unb").equals(object)) {
				return (i + 1);
			} 
		}
		return 0;
	}

	private void Update_ListUI(int contactsCount,List<MatchContacts> ContactsList) {

		// contactsCount must not exceed ContactsList.size(), or get(i) throws; the handler passes
		// exactly the size.
		for (int i = 0; i < contactsCount; i++) {
			sortModel = new ContactSortModel();
			// 添加联系人姓名
			sortModel.setName((ContactsList.get(i).getuserName()));
			// 添加联系人电话号码
			sortModel.setUsernumber(ContactsList.get(i)
					.getuserNumber());
			// 转换汉字成拼音
			String pinyin = characterParser.getSelling(ContactsList
					.get(i).getuserName());
			// Takes the first pinyin character as the index letter; anything outside A-Z, or an
			// empty name, is grouped under "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();

			// If getSelling returns "lisi" for a name, the row goes under "L"; a name whose pinyin
			// begins with a digit, such as "1号", goes under "#".
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			// Rows are appended to whatever SourceDateList already holds.
			SourceDateList.add(sortModel);
		}

	}

	private void updateContactsList(int contactsCount,List<MatchContacts> ContactsList) {

		Update_ListUI(contactsCount,ContactsList);
		// Sorting before the new adapter is built gives the list its A-Z order; replacing the
		// adapter means ListonClick and the row toast read from this new one.
		Collections.sort(SourceDateList, pinyinComparator);// 排序
		adapter = new ContactsSortAdapter(this, SourceDateList,this);
		contactslistview.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	public void setProgressDialog(String Message, boolean Cancelable,
			boolean CanceledOnTouchOutside) {

		// Each call makes a new dialog and overwrites the field, so closeLoadingbarDialog only
		// reaches the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Message);
		progressDialog.setCancelable(Cancelable);
		progressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
	}

	private void showLoadingbarDialog(String msg) {

		// Neither Back nor an outside touch can dismiss it; only closeLoadingbarDialog, called by
		// the handler or the SDK callbacks, closes it.
		setProgressDialog(msg, false, false);
		progressDialog.show();
	}

	private void closeLoadingbarDialog() {

		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	protected void matchContactsSuccess(int contactsCount,
			List<MatchContacts> matchContactsList) {
		// Matched contacts from the SDK take the same row-building path and are appended to the
		// rows already shown.
		closeLoadingbarDialog();
		updateContactsList(contactsCount,matchContactsList);
	}

	@Override
	protected void matchContactsFail(int errorCode, String error) {
		closeLoadingbarDialog();
	}

	@Override
	protected void onPause() {
		// Animation choice follows FINISH_VIEW_MODE, which only the back button changes here.
		if (FINISH_VIEW_MODE == Constants.BACK_MODE) {
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else if (FINISH_VIEW_MODE == Constants.FORWARD_MODE) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}

		super.onPause();
	}

	/**************************************************************************
	 * 功能描述：弹出对话框
	 **************************************************************************/
	private void quitAlert(String title, String msg) {
		// The positive button's handler is empty, so the activity stays open; the negative one
		// finishes with RESULT_OK, the current list string and "sum" fixed at 0.
		new promptAlertDialog(this)
				.builder()
				.setTitle(title)
				.setMsg(msg)
				.setCancelable(false)
				.setPositiveButton("继续选择", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setNegativeButton("不选了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userList", select_userList.toString());
						bundle.putInt("sum", 0);
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// On Back, a non-empty result carries the list and "sum" as the buttons return them.
			// The key is consumed, so with nothing chosen the prompt stays up.
			if (!select_userList.toString().equals("[]")) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("userList", select_userList.toString());
				bundle.putInt("sum", SelectuserSum);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			} else {
				quitAlert("提示", "您没有选择任何联系人!");
			}
			return true;
		}
		// Other keys, and the Back key's ACTION_UP, go to the default handling.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}
}
