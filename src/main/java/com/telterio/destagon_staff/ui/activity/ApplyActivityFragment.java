/*
 * Shows one enrolment's group, either an activity or a class, and offers its member list, group
 * chat, finishing the enrolment and deleting the group. onCreateView reads the EnrollInfo argument
 * and fillViews labels the screen from it. onClick passes navigation bundles to the host activity
 * through StateCallback and opens confirm dialogs whose listeners send the server requests. Those
 * listeners and their callbacks read the package-visible enrollInfo field.
 */
package com.telterio.destagon_staff.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ag.server.kg.model.EnrollInfo;
import com.ag.server.kg.model.Group;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

public class ApplyActivityFragment extends BaseTitleFragment implements
		View.OnClickListener {
    
	   /**
	    * Set once in onCreateView from the arguments; fillViews and every click branch dereference
	    * it and its group.
	    */
	   EnrollInfo enrollInfo;
	   private void fillViews(View view){
		   Button cancel = (Button) view.findViewById(R.id.cancel_activity);
		   
		   // Any group type other than ACTIVITY gets the class wording here.
		   if(enrollInfo.group.type==Group.GroupType.ACTIVITY){
			   ((TextView)view.findViewById(R.id.activity_title_text)).setText(R.string.na_activity_name);
			   ((TextView)view.findViewById(R.id.activity_des_text)).setText(R.string.na_activity_des);
			   cancel.setText(R.string.na_cancel_activity);
		   }else{
			   ((TextView)view.findViewById(R.id.activity_title_text)).setText(R.string.na_class_name);
			   ((TextView)view.findViewById(R.id.activity_des_text)).setText(R.string.na_class_des);
			   cancel.setText(R.string.na_cancel_class);
		   }
		   
		   // The finish button is shown only for status 0 or 1; FinishApplyCallback sets status 2
		   // on success.
		   if (enrollInfo.status == 0 |  enrollInfo.status == 1) {
		          view.findViewById(R.id.finish_apply).setVisibility(View.VISIBLE);
		          view.findViewById(R.id.finish_apply).setOnClickListener(this);
		      }  
		   
		      showBackButton(view);
		      setTitleText(enrollInfo.group.name, view);
		      ((TextView)view.findViewById(R.id.activity_title)).setText(enrollInfo.group.name);
		      ((TextView)view.findViewById(R.id.activity_des)).setText(enrollInfo.content);
		      // The right-hand title text becomes the member-list button handled in onClick.
		      setTitleRightText(getString(R.string.na_member), view);
		      view.findViewById(R.id.common_title_right_text).setOnClickListener(
		              this);
		      view.findViewById(R.id.send_message).setOnClickListener(this);
		      view.findViewById(R.id.cancel_activity).setOnClickListener(this);
	   }
	   
	   @Override
	   public void onClick(View v) {
	       // The host activity must implement StateCallback, or the casts below throw
	       // ClassCastException.
	       switch (v.getId()) {
	          case R.id.common_title_right_text: {
	                  Bundle bundle = new Bundle();
	                  bundle.putSerializable("group", enrollInfo.group);
	                  ((StateCallback) hostActivity).onStateChanged(bundle,
	                          611, true, false);
	              }
	              break;
              case R.id.send_message: {
                      Bundle bundle = new Bundle();
                      bundle.putLong("friendId", 0);
                      bundle.putInt("friendType", 0);
                      bundle.putLong("groupId", enrollInfo.group.id);
                      bundle.putInt("type", 1);
                      // The chat title appends the activity-group suffix for ACTIVITY, the
                      // class-group suffix for NUMBER_CLASS or TEMP_CLASS, and nothing for other
                      // types.
                      if(enrollInfo.group.type==Group.GroupType.ACTIVITY){
                    	  bundle.putString("groupName", enrollInfo.group.name+getString(R.string.me_activity_group));
                      }else if(enrollInfo.group.type==Group.GroupType.NUMBER_CLASS
                    		  ||enrollInfo.group.type==Group.GroupType.TEMP_CLASS){
                    	  bundle.putString("groupName", enrollInfo.group.name+getString(R.string.me_class_group));
                      }else{
                    	  bundle.putString("groupName", enrollInfo.group.name);
                      }
                      ((StateCallback) hostActivity).onStateChanged(bundle,
                                  606, true, false);
                  }
                  break;
	          case R.id.finish_apply: {
	              // The request is sent only if the user confirms; FinishApplyListener shows a
	              // loading dialog that FinishApplyCallback dismisses.
	              ConfirmDialog dialog = new ConfirmDialog(hostActivity);
	              if(enrollInfo.group.type==Group.GroupType.ACTIVITY){
	            	  dialog.setMessage(R.string.na_message_dialog_over_activity);
	              }else{
	            	  dialog.setMessage(R.string.na_message_dialog_over_temp_class);
	              }
	              dialog.setPositiveButton(R.string.ensure, new FinishApplyListener(this));
	              dialog.setNegativeButton(R.string.cancel, null);
	              dialog.show();
	          }
	          break;
	          case R.id.cancel_activity: {
	        	  // Deletion also waits for confirmation; on success CancelActivityCallback closes
	        	  // the host activity rather than going back.
	        	  ConfirmDialog dialog = new ConfirmDialog(hostActivity);
	              if(enrollInfo.group.type==Group.GroupType.ACTIVITY){
	            	  dialog.setMessage(R.string.na_message_dialog_del_activity);
	              }else{
	            	  dialog.setMessage(R.string.na_message_dialog_del_temp_class);
	              }
	              dialog.setPositiveButton(R.string.ensure, new CancelActivityListener(this));
	              dialog.setNegativeButton(R.string.cancel, null);
	              dialog.show();
	          }
	          break;
	       }
	   }
	   
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		   View view = inflater.inflate(R.layout.apply_activity_fragment, null);
		   // Without an enrollInfo argument the screen backs out at once and returns no view
		   // instead of filling it.
		   if(getArguments() != null && getArguments().get("enrollInfo") != null){
			   enrollInfo = (EnrollInfo) getArguments().get("enrollInfo");
			   fillViews(view);
		   }else{
			   hostActivity.onBackPressed();
			   view = null;
		   }
	       return view;
	   }
}
