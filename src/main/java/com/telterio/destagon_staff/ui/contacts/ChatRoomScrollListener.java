/*
 * Loads older chat history when the list comes to rest at its top, reading and writing
 * ChatFragment's fields directly. historyLoading blocks overlapping loads, and hasMoreHistory
 * stops further loads once the end is reached. Older rows come from the local table before the
 * oldest shown message and are put in front of it.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.view.View;
import android.widget.AbsListView;

import com.ag.cache.db.dao.MessageChatDao;
import com.ag.server.kg.model.MessageChat;

import java.util.List;

class ChatRoomScrollListener implements AbsListView.OnScrollListener{
	final ChatFragment fragment;
	
	ChatRoomScrollListener(ChatFragment chatFragment) {
		fragment = chatFragment;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
	    	case SCROLL_STATE_FLING:
	    		break;
	    	case SCROLL_STATE_IDLE:
		    	if(view.getFirstVisiblePosition() == 0
		    			&& !fragment.historyLoading
		    			&& fragment.hasMoreHistory){
		    		// An empty list has no oldest message to anchor the query, so nothing loads.
		    		if(fragment.messages.size() > 0){
		    			fragment.historyLoading = true;
		        		fragment.loadMoreProgress.setVisibility(View.VISIBLE);
		        		List<MessageChat> olderMessages = 
		        				new MessageChatDao(fragment.getActivity()).getMessagesBefore(
		        						fragment.priGroupId, fragment.groupId, fragment.messages.get(0).createTime);
		        		try {
		        			Thread.sleep(300);
		        		} catch (InterruptedException e) {}
		        		if(olderMessages == null || olderMessages.size() == 0) {
		        			fragment.hasMoreHistory = false;
		        		} else {
		        			// Index of the last older message. Selecting it keeps the reader where
		        			// they were: 20 older rows give index 19, just above the former top
		        			// row.
		        			int index = olderMessages.size()-1;
		        			olderMessages.addAll(fragment.messages);
		        			fragment.messages.clear();
		        			fragment.messages.addAll(olderMessages);
		        			fragment.adapter.notifyDataSetChanged();
			        		fragment.listView.requestFocusFromTouch();
			        		fragment.listView.setSelection(index);
		        			// A batch of any size but 20 ends paging, e.g. 7 rows give index 6 and
		        			// set hasMoreHistory to false.
		        			if(index + 1 != 20){
		        				fragment.hasMoreHistory = false;
		        			}
		        		}
		        		fragment.loadMoreProgress.setVisibility(View.GONE);
		        		fragment.historyLoading = false;
		    		}
		    	}
	    		break;
    		case SCROLL_STATE_TOUCH_SCROLL:
	    		break;
	    	default:
			break;
		}
	}
			
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
