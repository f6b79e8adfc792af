package com.telterio.destagon_staff.ui.friendscircle;

import android.widget.AbsListView;

class FriendsCircleScrollListener
  implements AbsListView.OnScrollListener
{
  final FriendsCircleFragment fragment;

  FriendsCircleScrollListener(FriendsCircleFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  // Loads the next page once the list has settled on its last row while the footer is shown
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // getCount includes header and footer rows. A present footer gates loading more.
    if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == -1 + view.getCount()) && (this.fragment.friendsList.getFooterViewsCount() > 0))
      this.fragment.adapter.loadTopics();
  }
}
