/*
 * Forwards a click to the adapter's ScrollListener as onScrolled(position, view id), so one
 * callback serves every button of a row.
 */
package com.telterio.destagon_staff.adapter;

import android.view.View;

class FriendAddClickListener implements View.OnClickListener {
    final FriendAddAdapter adapter;
    /**
     * The position is the one captured when the row was bound.
     */
    private int position;

    public FriendAddClickListener(FriendAddAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        adapter.callback.onScrolled(position, view.getId());
    }
}
