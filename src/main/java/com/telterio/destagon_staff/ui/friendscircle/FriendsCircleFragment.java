/*
 * Shows the current user's name and avatar as a list header above topics from
 * FriendsCircleAdapter. The adapter gets the refresh layout, list, footer and progress bar and
 * drives them itself. A pull to refresh reaches it through loadData. FriendsCircleScrollListener
 * asks it for more topics when the list settles at its end while the footer is attached. The send
 * button opens the media picker in model 4 to start a new topic.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.ZSwipeRefreshLayout;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

public class FriendsCircleFragment extends BaseTitleFragment
  implements View.OnClickListener, com.ag.ui.widget.Callback
{
  private ZSwipeRefreshLayout swipeRefreshLayout;
  ListView friendsList;
  private ProgressBar refreshProgress;
  private TextView nameView;
  private ImageView avatarView;
  private View headerView;
  private View footerView;
  private User user;
  FriendsCircleAdapter adapter;
  private AvatarLoader avatarLoader;
  /**
   * Built with this fragment, whose friendsList and adapter it reads; onCreateView sets both
   * before attaching the listener.
   */
  AbsListView.OnScrollListener scrollListener = new FriendsCircleScrollListener(this);

  private void bindUserInfo()
  {
    // Needs headerView to be inflated already, so onCreateView calls this only after inflating the
    // header.
    this.nameView = ((TextView)this.headerView.findViewById(R.id.tv_name));
    this.avatarView = ((ImageView)this.headerView.findViewById(R.id.img_avatar));
    this.user = LoginCache.getCurrentUser(getActivity());
    this.nameView.setText(this.user.nickName);
    this.avatarLoader = new AvatarLoader(getActivity());
    this.avatarLoader.displayUserAvatarUrl(this.user.avatar, this.avatarView, this.user.gender);
  }

  @Override
  public void onAction()
  {
    // Refreshes with hard set to false.
    loadData(false);
  }

  public void loadData(boolean hard)
  {
    this.adapter.refresh(hard);
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    // Unlisted ids return at once; the left icon closes the host activity, and img_send falls out
    // of the switch to the picker intent below.
    default:
      return;
    case R.id.image_left_icon:
      getActivity().finish();
      return;
    case R.id.img_send:
    }
    Intent intent = new Intent(this.hostActivity, ActivityListImageAndVideo.class);
    intent.putExtra("model", 4);
    startActivity(intent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.activity_friends_circle, container, false);
    this.swipeRefreshLayout = ((ZSwipeRefreshLayout)view.findViewById(R.id.swipe_container));
    this.friendsList = ((ListView)view.findViewById(R.id.friends_list));
    this.refreshProgress = ((ProgressBar)view.findViewById(R.id.pb_refresh));
    view.findViewById(R.id.img_send).setOnClickListener(this);
    this.headerView = inflater.inflate(R.layout.item_friends_circle_head, null);
    this.footerView = inflater.inflate(R.layout.item_friends_circle_bottom, null);
    bindUserInfo();
    // The header goes in before setAdapter, which older ListView versions require. The footer is
    // not added here; the adapter receives it, and the scroll listener loads more only while the
    // list has it.
    this.friendsList.addHeaderView(this.headerView);
    this.adapter = new FriendsCircleAdapter(getActivity());
    this.adapter.bindViews(this.swipeRefreshLayout, this.friendsList, this.footerView, this.refreshProgress);
    this.friendsList.setAdapter(this.adapter);
    this.swipeRefreshLayout.setColorScheme(new int[] { R.color.z_holo_blue_bright, R.color.z_holo_green_light, R.color.z_holo_orange_light, R.color.z_holo_red_light });
    this.swipeRefreshLayout.setOnRefreshListener(this);
    this.friendsList.setOnScrollListener(this.scrollListener);
    return view;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Empties the process-wide ImageLoader memory cache, not only the entries this list loaded.
    com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
  }
}
