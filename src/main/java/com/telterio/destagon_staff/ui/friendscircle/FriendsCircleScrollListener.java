package com.telterio.destagon_staff.ui.friendscircle;

import android.widget.AbsListView;

class FriendsCircleScrollListener
  implements AbsListView.OnScrollListener
{
  final FriendsCircleFragment fragment;

  FriendsCircleScrollListener(FriendsCircleFragment paramFriendsCircleFragment)
  {
    this.fragment = paramFriendsCircleFragment;
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  // Loads the next page once the list has settled on its last row while the footer is shown
  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    // State 0 is idle; getCount includes header and footer rows. A present footer gates loading
    // more.
    if ((paramInt == 0) && (paramAbsListView.getLastVisiblePosition() == -1 + paramAbsListView.getCount()) && (this.fragment.friendsList.getFooterViewsCount() > 0))
      this.fragment.adapter.loadTopics();
  }
}
