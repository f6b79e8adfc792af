/*
 * Lists a topic's replies, each as one line of text with the replier's nickname placed in front of
 * the reply content and colored. The topic is kept as given and read on every call, so its reply
 * list is the live data source. A null topic or a null reply list gives an empty list. Rows reuse
 * a ReplyViewHolder stored in the view tag.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.server.kg.model.Reply;
import com.ag.server.kg.model.Topic;
import com.tomatotown.app.teacher_phone.R;

public class ReplyAdapter extends BaseAdapter {
	private Topic topic;
	private LayoutInflater inflater;

	public ReplyAdapter(Context context, Topic topic) {
		this.inflater = LayoutInflater.from(context);
		this.topic = topic;
	}

	public Reply getReply(int position) {
		// getCount already returns 0 for a null topic or a null list, so get is only reached when
		// the list exists and the position is below its size.
		return position < getCount() ? topic.getReplys().get(position) : null;
	}

	public Topic getTopic() {
		return topic;
	}

	@Override
	public int getCount() {
		return topic != null && topic.getReplys() != null ? topic.getReplys()
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getReply(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder holder;
		if (convertView == null) {
			holder = new ReplyViewHolder(this);
			convertView = inflater.inflate(R.layout.item_friends_reply, null);
			holder.content = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}
		Reply reply = this.getReply(position);
		if (reply != null) {
			int colorLength = reply.getNickname().length();//昵称长度
			String text = reply.getNickname() + reply.getContent();
			SpannableString string = new SpannableString(text);
			// The span runs from index 0 up to the nickname length, exclusive. A three-letter
			// nickname colors indices 0 to 2 and leaves the appended content uncolored.
			string.setSpan(new ForegroundColorSpan(0xFF5972A5), 0, colorLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//昵称部分着色
			holder.content.setText(string);
			
		}
		return convertView;
	}

}
