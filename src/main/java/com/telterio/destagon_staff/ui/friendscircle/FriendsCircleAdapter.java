/*
 * Feeds a ListView of topics and runs the requests that load and change them. Each row shows the
 * author, text, time, praise count, pictures and replies. Call bindViews after the constructor,
 * because it stores the refresh layout, list, footer and progress bar that refreshing and paging
 * use, and it starts the first load. Page results come back through handler as message 0x1111,
 * with arg1 0 for a fresh list and 1 for a next page. Paging is keyed on the creation time of the
 * last topic received. getView rebuilds each row through the bind helpers and gives new click
 * listeners the row position; those listeners call back into this adapter's package-visible fields
 * and methods.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.TopicService;
import com.ag.server.kg.model.Reply;
import com.ag.server.kg.model.Topic;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.NestListView;
import com.ag.ui.widget.ZSwipeRefreshLayout;
import com.ag.ui.widget.image.AvatarLoader;
import com.ag.ui.widget.image.LocalFirstImageLoader;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.telterio.destagon_staff.widget.ReplyInputView;
import com.telterio.destagon_staff.widget.ReplyListener;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

/**
 * The suppression covers the anonymous Handler subclass below, which holds a reference to this
 * adapter.
 */
@SuppressLint("HandlerLeak")
public class FriendsCircleAdapter extends BaseAdapter {
    /**
     * Null until setTopics runs; getCount treats null as zero rows.
     */
    List<Topic> topics;
    ZSwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    ProgressBar progressBar;
    /**
     * Paging cursor passed to getTopicList. refresh resets it to 0 before requesting. setTopics
     * and appendTopics move it to the createtime of the last topic received, and loadTopics sends
     * it unchanged.
     */
    private long lastCreateTime = 0L;
    // 0x1111: idle, 0x1113: refreshing
    int loadState = 0x1111;
    Context context;
    private LayoutInflater inflater;
    private LocalFirstImageLoader pictureLoader;
    private AvatarLoader avatarLoader;
    /**
     * Read once at construction. Row binding compares authors against it by id and roleType, and
     * getView binds nothing while it is null.
     */
    User currentUser;

    /**
     * One input view shared by all rows. CommentClickListener shows it for a topic, and
     * replyListener dismisses it after a reply is posted.
     */
    ReplyInputView replyInputView;

    /**
     * Caches the logged-in user and wires the reply input, but loads nothing; bindViews must
     * follow.
     */
    public FriendsCircleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        pictureLoader=new LocalFirstImageLoader(context);
        avatarLoader=new AvatarLoader(context);
        currentUser = LoginCache.getCurrentUser(context);

        replyInputView = new ReplyInputView(context);
        replyInputView.setReplyListener(replyListener);
    }

    /**
     * Created with the constructing thread's looper, so request callbacks that post here have
     * their results applied on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0x1111:
                    if (msg.obj != null) {
                        // Only a fresh-list result puts loadState back to idle and hides the swipe
                        // indicator and progress bar; a next-page result leaves them as they are.
                        if (msg.arg1 == 0) {//重新加载
                            loadState = 0x1111;
                            refreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            ZResult<List<Topic>> result = (ZResult<List<Topic>>) msg.obj;
                            if (result.resultCode == 0) {
                                setTopics(result.t);
                            } else {
                                showError(result);
                            }
                            DialogHelper.dismissLoading();
                        } else if (msg.arg1 == 1) {//加载更多
                            ZResult<List<Topic>> result = (ZResult<List<Topic>>) msg.obj;
                            if (result.resultCode == 0) {
                                appendTopics(result.t);
                            } else {
                                showError(result);
                            }
                        }
                    } else {
                        // A null result only shows the generic error toast.
                        showError(null);
                    }
                    break;
                case 0x1113:
                    DialogHelper.showLoading(context);
                    break;
            }
        }
    };

    /**
     * Posts the text typed into replyInputView as a reply to the topic the input was shown for.
     */
    ReplyListener replyListener = new ReplyListener() {
        @Override
        public void onReply(final View view, String content, final Topic topic) {
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(context, R.string.z_toast_reply_not_null);
            } else {
                User user = LoginCache.getCurrentUser(context);
                if (topic != null && user != null) {
                    // The send view stays disabled until the request returns, whether it succeeds
                    // or fails, so repeated taps cannot post the same reply twice.
                    view.setEnabled(false);
                    TopicService.createReply(context, topic.getId(), content, user.id, new ZBaseService.ICallBack<Reply>() {
                        @Override
                        public void onRequestDone(ZResult<Reply> result) {
                            view.setEnabled(true);
                            if (result.resultCode == 0) {
                                // The new reply is appended to the topic's own list and the whole
                                // list is redrawn, so bindReplies shows it without a reload.
                                topic.getReplys().add(result.t);
                                notifyDataSetChanged();
                                replyInputView.dismiss();
                            } else {
                                showError(result);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Maps a result to a toast. Null gives the generic error string, resultCode 2 the timeout
     * toast and 4 the no-network toast. Any other code shows the server's message, or the generic
     * string if that message is empty.
     */
    void showError(ZResult<?> result) {
        if (result == null) {
            ToastUtils.showToast(context, R.string.z_toast_error_ununited);
        } else {
            switch (result.resultCode) {
                case 2:
                    ToastUtils.showTimeoutToast(context);
                    break;
                case 4:
                    ToastUtils.showNoNetToast(context);
                    break;
                default:
                    if (!TextUtils.isEmpty(result.resultMessage))
                        ToastUtils.showToast(context, result.resultMessage);
                    else
                        ToastUtils.showToast(context, R.string.z_toast_error_ununited);
                    break;
            }
        }
    }

    /**
     * Delete is offered only when the author matches the current user on both id and roleType.
     * Otherwise it is hidden with INVISIBLE, which keeps its space in the row, and its listener is
     * cleared.
     */
    private void bindUser(Topic topic, int position,TopicViewHolder holder) {
        User user = topic.getAccount();
        if (user != null) {
            avatarLoader.displayUserAvatarUrl(
                    user.avatar,
                    holder.avatar, user.gender);

            holder.nickname.setText(user.nickName);

            if (user.id == currentUser.id && user.roleType == currentUser.roleType) {
                holder.deleteText.setVisibility(View.VISIBLE);
                holder.deleteText.setOnClickListener(new DeleteTopicClickListener(FriendsCircleAdapter.this,position));
            } else {
                holder.deleteText.setVisibility(View.INVISIBLE);
                holder.deleteText.setOnClickListener(null);
            }
        } else {
            // A topic without its author shows no avatar or name and offers no delete.
            holder.avatar.setImageDrawable(null);
            holder.nickname.setText(null);
            holder.deleteText.setVisibility(View.INVISIBLE);
            holder.deleteText.setOnClickListener(null);
        }
    }

    /**
     * A new ReplyAdapter is built on every bind. With no replies, the whole reply area is gone and
     * its item listener is cleared, so a recycled row keeps no earlier handler.
     */
    private void bindReplies(Topic topic,TopicViewHolder holder) {
        if (topic.getReplys().size() > 0) {
            ReplyAdapter replyAdapter = new ReplyAdapter(context, topic);
            holder.replyList.setAdapter(replyAdapter);
            holder.replyList.setOnItemClickListener(new ReplyItemClickListener(FriendsCircleAdapter.this));
            holder.replyLayout.setVisibility(View.VISIBLE);
        } else {
            holder.replyList.setOnItemClickListener(null);
            holder.replyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The shield control appears only when the current user's roleType is 1, the author's is not
     * 1, and the topic is not the user's own. Its label reads shield when getShield() is 0 and
     * cancel-shield for any other value.
     */
    private void bindShield(Topic topic, int position,TopicViewHolder holder) {

        if (topic.getAccount() != null && topic.getAccount().roleType != 1
                && currentUser.roleType== 1 && !isOwnTopic(topic)) {
            if (topic.getShield() == 0) {
                holder.shieldText.setText(R.string.z_btn_shield);
            } else {
                holder.shieldText.setText( R.string.z_btn_cancel_shield);
            }
            holder.shieldText.setVisibility(View.VISIBLE);
            holder.shieldText.setOnClickListener(new ShieldClickListener(FriendsCircleAdapter.this,position));
        } else {
            holder.shieldText.setOnClickListener(null);
            holder.shieldText.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the same id-and-roleType match as bindUser and DeleteTopicClickListener; a null author
     * never counts as the user's own.
     */
    private boolean isOwnTopic(Topic topic) {
        return topic.getAccount() != null && topic.getAccount().roleType == currentUser.roleType && topic.getAccount().id == currentUser.id;
    }

    /**
     * Exactly one picture uses the single ImageView. Any other count, zero included, uses the
     * grid, whose column count, width and height come from a new PictureGridAdapter.
     */
    private void bindPictures(Topic topic,int position,TopicViewHolder holder) {

        if (topic.getPictureList().size() == 1) {
            holder.pictureGrid.setVisibility(View.GONE);
            holder.pictureGrid.setAdapter(null);
            holder.pictureGrid.setOnItemClickListener(null);

            holder.pictureView.setVisibility(View.VISIBLE);
            holder.pictureView.setOnClickListener(new PictureClickListener(FriendsCircleAdapter.this,position));
            pictureLoader.displayImage(topic.getPictureList().get(0),
                    holder.pictureView);
        } else {
            holder.pictureGrid.setVisibility(View.VISIBLE);
            holder.pictureView.setVisibility(View.GONE);
            PictureGridAdapter pictureGridAdapter = new PictureGridAdapter(context, pictureLoader,
                    topic.getPictureList());
            holder.pictureGrid.setNumColumns(pictureGridAdapter.getColumnCount());
            holder.pictureGrid.setOnItemClickListener(new GridItemClickListener(FriendsCircleAdapter.this));
            ViewGroup.LayoutParams params = holder.pictureGrid.getLayoutParams();
            params.height = pictureGridAdapter.getGridHeight(holder.pictureGrid);
            params.width = pictureGridAdapter.getGridWidth(holder.pictureGrid);
            holder.pictureGrid.setLayoutParams(params);
            holder.pictureGrid.setAdapter(pictureGridAdapter);

        }
    }


    /**
     * Returns null for a position at or past the end, so a listener holding an out-of-range
     * position gets null; those that check for null then do nothing.
     */
    public Topic getTopic(int position) {
        return position < getCount() ? topics.get(position) : null;
    }

    /**
     * Fetches the page after lastCreateTime and posts it to handler with arg1 1, so it goes to
     * appendTopics. It neither checks nor sets loadState.
     */
    public void loadTopics() {
        TopicService.getTopicList(context, LoginCache.getCurrentUserId(context), lastCreateTime, new ZBaseService.ICallBack<List<Topic>>() {
            @Override
            public void onRequestDone(ZResult<List<Topic>> result) {
                Message msg = handler.obtainMessage(0x1111);
                msg.arg1 = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The topic leaves the list only after the server confirms removal; on failure the row stays
     * and showError reports why.
     */
    public void confirmDeleteTopic(final Topic topic) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.z_del_topic);
        dialog.setPositiveButton(R.string.z_btn_del, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TopicService.removeTopic(context, topic.getId(), new ZBaseService.ICallBack<String>() {
                    @Override
                    public void onRequestDone(ZResult<String> result) {
                        if (result.resultCode == 0) {
                            topics.remove(topic);
                            notifyDataSetChanged();
                        } else {
                            showError(result);
                        }
                    }
                });
            }
        });
        dialog.setNegativeButton(R.string.z_btn_cancel, null);
        dialog.show();
    }

    /**
     * Same confirm-then-remove flow as confirmDeleteTopic, but on success the reply is dropped
     * from its topic's reply list.
     */
    public void confirmDeleteReply(final Topic topic, final Reply reply) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(R.string.z_del_reply);
        dialog.setPositiveButton(R.string.z_btn_del, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TopicService.removeReply(context, topic.getId(), reply.getId(), new ZBaseService.ICallBack<String>() {
                    @Override
                    public void onRequestDone(ZResult<String> result) {
                        if (result.resultCode == 0) {
                            topic.getReplys().remove(reply);
                            notifyDataSetChanged();
                        } else {
                            showError(result);
                        }
                    }
                });
            }
        });
        dialog.setNegativeButton(R.string.z_btn_cancel, null);
        dialog.show();
    }

    /**
     * Must run before refresh or loadTopics, since both depend on the views stored here. It
     * triggers the first load with the swipe indicator showing.
     */
    public void bindViews(ZSwipeRefreshLayout _refreshLayout, ListView _listView,
                          View _footerView, ProgressBar progressBar) {
        refreshLayout = _refreshLayout;
        listView = _listView;
        footerView = _footerView;
        this.progressBar = progressBar;
        refresh(true);
    }

    /**
     * A page is treated as 20 topics: a full batch keeps or adds the footer, and a shorter one
     * removes it. For example, a batch of 20 adds the footer and moves lastCreateTime to the 20th
     * topic's createtime; a batch of 7 removes the footer.
     */
    public void appendTopics(List<Topic> batch) {
        if (batch != null && batch.size() > 0) {
            topics.addAll(batch);
            this.notifyDataSetChanged();

            if (batch.size() < 20) {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(footerView);
            } else {
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(footerView);
            }
            lastCreateTime = batch.get(batch.size() - 1).getCreatetime();
        } else {
            // An empty or null page changes nothing in the list. The no-data toast shows only
            // while the footer is still attached, and the footer is then removed, so the toast
            // appears once.
            if (listView.getFooterViewsCount() > 0) {
                ToastUtils.showToast(context, R.string.z_loading_no_data);
                listView.removeFooterView(footerView);
            }
        }
    }

    /**
     * Ignored while loadState is 0x1113, so only one refresh is in flight at a time; hard also
     * shows the swipe indicator. The cursor is reset to 0, and the result replaces the whole list
     * through setTopics.
     */
    public void refresh(boolean hard) {
        if (loadState != 0x1113 ) {
            if (hard)
                refreshLayout.setRefreshing(true);
            loadState = 0x1113;
            progressBar.setVisibility(View.VISIBLE);
            lastCreateTime = 0L;
            TopicService.getTopicList(context, LoginCache.getCurrentUserId(context), lastCreateTime, new ZBaseService.ICallBack<List<Topic>>() {
                @Override
                public void onRequestDone(ZResult<List<Topic>> result) {
                    Message msg = handler.obtainMessage(0x1111);
                    msg.arg1 = 0;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Replaces the list rather than merging into it, using the same 20-topic footer rule as
     * appendTopics. A null or empty list leaves the footer and lastCreateTime unchanged.
     */
    public void setTopics(List<Topic> topics_) {
        topics = topics_;
        this.notifyDataSetChanged();
        if (topics_ != null && topics_.size() > 0) {
            if (topics_.size() < 20) {
                if (listView.getFooterViewsCount() > 0)
                    listView.removeFooterView(footerView);
            } else {
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(footerView);
            }
            // topics already holds topics_ here, so getCount() - 1 indexes its last topic.
            lastCreateTime = topics_.get(getCount() - 1).getCreatetime();
        }
    }

    @Override
    public int getCount() {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a topic is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        // A new row is inflated and its views are cached in a TopicViewHolder on the row's tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new TopicViewHolder(FriendsCircleAdapter.this);
            convertView = inflater.inflate(R.layout.item_friends_circle, null);
            holder.avatar= (ImageView) convertView.findViewById(R.id.img_avatar);
            holder.nickname= (TextView) convertView.findViewById(R.id.tv_name);
            holder.shieldText= (TextView) convertView.findViewById(R.id.tv_shield);
            holder.content= (TextView) convertView.findViewById(R.id.tv_description);
            holder.pictureView=(ImageView)convertView.findViewById(R.id.img_picture);
            holder.pictureGrid=(GridView)convertView.findViewById(R.id.grid_picture);
            holder.timeText=(TextView)convertView.findViewById(R.id.tv_time);
            holder.deleteText=(TextView)convertView.findViewById(R.id.tv_del);
            holder.praiseText=(TextView)convertView.findViewById(R.id.tv_praise);
            holder.commentButton=(ImageView)convertView.findViewById(R.id.img_comment);
            holder.replyList=(NestListView)convertView.findViewById(R.id.list_comment);
            holder. replyLayout=convertView.findViewById(R.id.tv_comment_bg);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        final Topic topic = getTopic(position);

        // Returns the row without binding when there is no topic at this position or no logged-in
        // user.
        if (topic == null || currentUser == null) {
            return convertView;
        }

        bindUser(topic,position, holder);
        if (!TextUtils.isEmpty(topic.getContent())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(topic.getContent());
        } else {
            holder.content.setVisibility(View.GONE);
        }

        holder.timeText.setText(topic.getTime());

        bindShield(topic,position, holder);

        // praiseText's selected state is what PraiseClickListener reads as praised or not.
        holder.praiseText.setSelected(topic.isPraise(currentUser.id, currentUser.roleType));
        holder. praiseText.setText(String.valueOf(topic.getPraiseSize()));
        //点赞
        holder. praiseText.setOnClickListener(new PraiseClickListener(FriendsCircleAdapter.this,position));
        //回复
        holder.commentButton.setOnClickListener(new CommentClickListener(FriendsCircleAdapter.this,position));

        bindPictures(topic,position,holder);

        bindReplies(topic, holder);
        return convertView;
    }
}
