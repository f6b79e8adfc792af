/*
 * On a click, wraps the row's EnrollInfo in a Bundle under "enrollInfo" and passes it, with code
 * 401 and two false flags, to the adapter's context as a StateCallback.
 */
package com.telterio.destagon_staff.adapter;

import android.os.Bundle;
import android.view.View;

import com.ag.server.kg.model.EnrollInfo;

class EnrollClickListener implements View.OnClickListener {
    final EnrollInfoAdapter host;
    private EnrollInfo enrollInfo;

    public EnrollClickListener(EnrollInfoAdapter host, EnrollInfo enrollInfo) {
        this.host = host;
        this.enrollInfo = enrollInfo;
    }

    @Override
    public void onClick(View v) {
        // The bundle is built fresh for each click; the call below casts the host's context, so
        // that context must implement StateCallback or a ClassCastException is thrown.
        Bundle bundle = new Bundle();
        bundle.putSerializable("enrollInfo", enrollInfo);
        ((com.telterio.destagon_staff.callback.StateCallback) host.context).onStateChanged(bundle, 401, false, false);
    }
}
