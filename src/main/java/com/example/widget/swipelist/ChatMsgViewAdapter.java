package com.example.widget.swipelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorix.smartlock.R;
import com.jalnorix.smartlock.adpter.ListItemClickHelp;

import java.util.List;

/**
 * Conversation rows: time, sender and text, on the left for an incoming message and on the right
 * for a sent one. A tap on the text sends ListonClick(position, incoming).
 */
@SuppressLint({"InflateParams", "ViewHolder"})
public class ChatMsgViewAdapter extends BaseAdapter {
	private Context mContext;
	// The caller's list is stored by reference, so later changes to it appear after
	// notifyDataSetChanged.
	private List<ChatMsgEntity> coll;
	private ListItemClickHelp callback;

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, ListItemClickHelp callback) {
		this.mContext = context;
		this.coll = coll;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		// A new row is inflated on every call and convertView is ignored, so no view state is
		// carried over from a recycled row.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_msg_listview_item, null);
		((LinearLayout) convertView).setGravity(entity.getMsgType() ? Gravity.LEFT : Gravity.RIGHT);
		((TextView) convertView.findViewById(R.id.chat_sendtime)).setText(entity.getDate());
		((TextView) convertView.findViewById(R.id.chat_username)).setText(entity.getName());
		TextView content = (TextView) convertView.findViewById(R.id.chat_content);
		content.setText(entity.getMessage());
		// The listener captures this call's position and entity. Because each row is freshly
		// inflated, it never points at another item.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument is the incoming flag, which lets the callback tell received
				// messages from sent ones.
				callback.ListonClick(position, entity.getMsgType());
			}
		});
		return convertView;
	}
}
