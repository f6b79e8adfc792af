/*
 * Lists the kids' services of one type, taken from the "service" argument, for a single day. The
 * first screen is built from the kids cached in GroupUserDao for the selected group, keeping only
 * services whose type matches. The day arrows and the "now" title button change date and fetch
 * from ServiceDayApi, and ServicesCallback feeds the result back into showServices. The date field
 * is shared by the arrows, the request and the date label.
 */
package com.telterio.destagon_staff.ui.kid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.common.media.DialogHelper;
import com.ag.request.ServiceDayApi;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;
import com.telterio.destagon_staff.adapter.ServiceAdapter;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends BaseTitleFragment implements View.OnClickListener {
    /**
     * Judging by the titles set in initView, 1 is attention, 2 leave, 3 school bus and 4 delayed;
     * 0 means no type was passed.
     */
    private int serviceType = 0;
    /**
     * Start-of-day time in milliseconds; each arrow tap moves it by exactly one day.
     */
    private long date;
    private TextView dateText;
    private ListView listView;
    private ServiceAdapter adapter;
    /**
     * Last non-empty list handed to the adapter; an empty result leaves it unchanged.
     */
    private List<ServiceDes> services;
    private TextView emptyText;

    /**
     * The loading dialog shown here is dismissed by ServicesCallback when the request for the
     * selected group, day and type completes.
     */
    private void loadServices() {
        DialogHelper.showLoading(hostActivity);
        ServiceDayApi.getServiceDayList(hostActivity, LoginCache.getCurrentUser(hostActivity).selectGroupId, date, serviceType, new ServicesCallback(this));
    }

    final void showServices(List<ServiceDes> serviceList) {
        // A null or empty list hides the list view and chooses the empty text by type, with any
        // type other than 1, 4 or 2 falling to the school bus text. It returns before updating the
        // adapter, so the old items stay in the hidden list.
        if (serviceList == null || serviceList.size() == 0) {
            listView.setVisibility(View.GONE);
            if (serviceType == 1) {
                emptyText.setText(R.string.mc_empty_attention);
            } else if (serviceType == 4) {
                emptyText.setText(R.string.mc_empty_delayed);
            } else if (serviceType == 2) {
                emptyText.setText(R.string.mc_empty_leave);
            } else {
                emptyText.setText(R.string.mc_empty_school_bus);
            }
            return;
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        services = serviceList;
        adapter.setServices(services);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks every cached kid of the selected group and keeps each service of the current type,
     * copying the kid's name, avatar and gender onto it for the adapter. For example, with type 2
     * and two kids each holding one type-2 entry, two entries are returned. The cached ServiceDes
     * objects themselves are modified.
     */
    private List<ServiceDes> collectServices() {
        List<Kid> kids = new GroupUserDao(hostActivity).getKids(LoginCache.getCurrentUser(hostActivity).selectGroupId);
        List<ServiceDes> matching = new ArrayList<ServiceDes>();
        for (Kid kid : kids) {
            for (ServiceDes serviceDes : kid.serviceDesList) {
                if (serviceDes.type == serviceType) {
                    serviceDes.kid_name = kid.name;
                    serviceDes.avator = kid.avatar;
                    serviceDes.gender = kid.gender;
                    matching.add(serviceDes);
                }
            }
        }
        return matching;
    }

    private void initView(View view) {
        showBackButton(view);
        listView = (ListView) view.findViewById(R.id.lv_services);
        setTitleRightText(getString(R.string.mc_now), view);
        dateText = (TextView) view.findViewById(R.id.date);
        emptyText = (TextView) view.findViewById(R.id.empty);
        // getDayStartMillis can throw ParseException; if it does, date stays 0 and the label stays
        // unset.
        try {
            date = DateUtils.getDayStartMillis(System.currentTimeMillis());
            dateText.setText(DateUtils.formatDate(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        adapter = new ServiceAdapter(hostActivity);
        listView.setAdapter(adapter);
        // The first list comes from local data only; the server is asked only after a day change.
        showServices(collectServices());
        // Any type outside 1 to 4 leaves the title unset.
        switch (serviceType) {
            case 1:
                setTitleText(getString(R.string.mc_attention_service), view);
                break;
            case 2:
                setTitleText(getString(R.string.mc_leave_service), view);
                break;
            case 3:
                setTitleText(getString(R.string.mc_school_bus_service), view);
                break;
            case 4:
                setTitleText(getString(R.string.mc_delayed_service), view);
                break;
        }
        view.findViewById(R.id.left_time).setOnClickListener(this);
        view.findViewById(R.id.right_time).setOnClickListener(this);
        view.findViewById(R.id.common_title_right_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Moves back one day and reloads; the label is updated at the end of onClick.
        if (v.getId() == R.id.left_time) {
            date -= DateUtils.getOneDayMillis();
            loadServices();
        } else if (v.getId() == R.id.right_time) {
            date += DateUtils.getOneDayMillis();
            loadServices();
        } else if (v.getId() == R.id.common_title_right_text) {
            try {
                // "Now" reloads only when the shown day is not already today.
                if (date != DateUtils.getDayStartMillis(System.currentTimeMillis())) {
                    date = DateUtils.getDayStartMillis(System.currentTimeMillis());
                    loadServices();
                    adapter.notifyDataSetChanged();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Runs after every branch, so the label always shows the current value of date.
        dateText.setText(DateUtils.formatDate(date));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "service" is missing, which makes the fragment go back.
        serviceType = getArguments().getInt("service");
        if (serviceType == 0) {
            hostActivity.onBackPressed();
        }
        View contentView = inflater.inflate(R.layout.services_fragment, null);
        initView(contentView);
        return contentView;
    }
}
