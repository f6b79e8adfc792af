/*
 * Shows a read-only detail page for one Kid passed in the fragment arguments under "kid".
 * onCreateView inflates the layout, reads the Kid and then calls initView, which sets the title
 * and fills each labelled row. Every row is an included item layout whose label and value
 * TextViews are written by setItemText.
 */
package com.telterio.destagon_staff.ui.kid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

public class KidBaseInfoFragment extends BaseTitleFragment {
private Kid kid;

/**
 * Looks up the label and value TextViews inside the given row, so each row layout must contain
 * common_item_name and common_item_content or setText is called on null.
 */
private void setItemText(View view,String name,String content){
	((TextView)view.findViewById(R.id.common_item_name)).setText(name);
	((TextView)view.findViewById(R.id.common_item_content)).setText(content);
}
private void initView(View view){
	showBackButton(view);
	setTitleText(kid.name, view);
	setItemText(view.findViewById(R.id.kid_nike_name), getString(R.string.ti_nick_name), kid.nickName);
	// kid.gender is used directly as an index into the gender string array, so it must lie within
	// that array's bounds.
	setItemText(view.findViewById(R.id.kid_sex), getString(R.string.sex), getResources().getStringArray(R.array.gender)[kid.gender]);
	setItemText(view.findViewById(R.id.kid_blood_type), getString(R.string.mc_blood_type), kid.bloodType);
	setItemText(view.findViewById(R.id.kid_nationaltiy), getString(R.string.ti_nationaltiy), kid.country);
	setItemText(view.findViewById(R.id.kid_nation), getString(R.string.ti_nation), kid.nation);
	setItemText(view.findViewById(R.id.kid_date), getString(R.string.ti_date), DateUtils.formatDate(kid.birthDate));
	setItemText(view.findViewById(R.id.kid_id), getString(R.string.mc_id), kid.idCard);
	setItemText(view.findViewById(R.id.kid_phone_number), getString(R.string.ti_phone_number), kid.phoneNumber);
	setItemText(view.findViewById(R.id.kid_alert_concat), getString(R.string.mc_alert_number), kid.contactPhone);
	setItemText(view.findViewById(R.id.kid_in_school_date), getString(R.string.mc_in_school_date), DateUtils.formatDate(kid.enrollTime));
	setItemText(view.findViewById(R.id.kid_home_address), getString(R.string.ti_home_address), kid.address);
	setItemText(view.findViewById(R.id.kid_allergy), getString(R.string.mc_allergy), kid.allergyHistory);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View contentView = inflater.inflate(R.layout.kid_base_info, null);
	// The kid must be read before initView, which dereferences it on its first line; the arguments
	// therefore have to carry a serializable "kid".
	kid = (Kid) getArguments().getSerializable("kid");
	initView(contentView);
	return contentView;
}
}
