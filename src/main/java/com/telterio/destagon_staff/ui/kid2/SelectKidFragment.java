/*
 * Lets the user pick kids from the current user's selected group, starting from any "selectKids"
 * list passed in. KidListAdapter reports taps to onKidSelected, which toggles a kid in
 * selectedKids, and the select-all button adds or removes every listed kid. Ensure returns the
 * selection to the host with result code 100. Kids are matched by id, not by object, so an
 * incoming list made of other instances still matches.
 */
package com.telterio.destagon_staff.ui.kid2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.server.kg.model.Kid;
import com.telterio.destagon_staff.adapter.KidListAdapter;
import com.telterio.destagon_staff.callback.KidSelectListener;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.ClassAttendanceFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

public class SelectKidFragment extends BaseTitleFragment implements OnClickListener, KidSelectListener {
	private GridView gridView;
	private KidListAdapter adapter;
	private ArrayList<Kid> selectedKids;
	private List<Kid> kids;
	private TextView selectAllButton;
	
	/**
	 * Returns the stored instance with the same id, so a later remove drops exactly that object.
	 */
	private Kid findSelected(Kid kid) {
		for(Kid k: selectedKids) {
			if(kid.id == k.id) {
				return k;
			}
		}
		return null;
	}
	
	private void updateSelectAllButton() {
		// Compares counts only: with 3 listed kids and 3 selected, the button offers cancel-all.
		if(selectedKids.size() == kids.size())
			selectAllButton.setText(R.string.hc_all_cancel);
		else
			selectAllButton.setText(R.string.hc_select_all);
	}
	
	private void initViews(View view) {
		selectedKids = new ArrayList<Kid>();
		// A missing argument or key leaves an empty selection.
		if (getArguments() != null) {
			selectedKids = (ArrayList<Kid>) (getArguments().getSerializable("selectKids") != null ? getArguments()
					.getSerializable("selectKids") : new ArrayList<Kid>());
		}
		view.findViewById(R.id.common_title_back).setVisibility(View.VISIBLE);
		view.findViewById(R.id.common_title_left).setVisibility(View.GONE);
		selectAllButton = (TextView)view.findViewById(R.id.select_all);
		setTitleText(getString(R.string.hc_kid_list), view);
		gridView = (GridView)view.findViewById(R.id.gridview);
		adapter = new KidListAdapter(hostActivity, this);
		gridView.setAdapter(adapter);
		
		// Kids come from the local group table for the current user's selected group;
		// updateSelectAllButton needs this list set first.
		kids = new GroupUserDao(hostActivity).getKids(LoginCache.getCurrentUser(hostActivity).selectGroupId);

		adapter.setAll(ClassAttendanceFragment.MODE_EXTRA, kids, selectedKids);
		updateSelectAllButton();
		selectAllButton.setOnClickListener(this);
		view.findViewById(R.id.ensure).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onKidSelected(Kid kid, int position) {
		if(kid == null)
			return;
		// Tapping a selected kid removes it, tapping any other adds it; a null kid is ignored.
		Kid k = findSelected(kid);
		if(k != null) {
			selectedKids.remove(k);
		} else {
			selectedKids.add(kid);
		}
		adapter.refresh();
		updateSelectAllButton();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.select_kid_fragment, null);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all:
			// Equal counts clear every listed kid; otherwise only listed kids not yet selected are
			// added, so no id appears twice.
			if(selectedKids.size() == kids.size()) {
				for(Kid kid: kids) {
					Kid k = findSelected(kid);
					if(k != null)
						selectedKids.remove(k);
				}
			} else {
				for(Kid kid: kids) {
					Kid k = findSelected(kid);
					if(k == null)
						selectedKids.add(kid);
				}
			}
			adapter.refresh();
			updateSelectAllButton();
			break;
		case R.id.ensure:
			Intent intent = new Intent();
			// The whole selection is sent back as a serializable list under "selectKids".
			intent.putExtra("selectKids", selectedKids);
			hostActivity.setResult(100, intent);
			hostActivity.finish();
			break;
		case R.id.cancel:
			// Cancel leaves through back navigation without setting a result.
			hostActivity.onBackPressed();
			break;
		default:
			break;
		}
	}
}
