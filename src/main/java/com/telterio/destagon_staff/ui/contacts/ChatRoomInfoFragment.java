/*
 * Shows the members of a chat room in a grid, either a server group (groupId above 0) or a private
 * multi-person chat keyed by pri_groupId with stored [id, type] pairs. initViews reads the
 * arguments, wires the buttons and calls fetchRemote. fetchRemote draws cached members through
 * loadMembers and then requests fresh data. handleResult writes that data to the local tables and
 * calls loadMembers again. In private chats the grid also has add and remove tiles: removals go
 * through saveMembers, which rewrites the stored pairs and chat name, and removing down to two
 * rows offers deleting the chat instead.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupDao;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.GroupService;
import com.ag.request.UserApi;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon_staff.adapter.MemberAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 *         群聊信息
 */
public class ChatRoomInfoFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Server group id from the arguments; a value above 0 selects the group path everywhere, below
     * 1 the private chat keyed by priGroupId.
     */
    long groupId;
    String priGroupId;
    private GridView gridView;
    /**
     * Built once, by the first loadMembers call, so its mode stays the one chosen by that first
     * load.
     */
    private MemberAdapter adapter;
    /**
     * Rows shown in the grid; on the private path loadMembers puts the logged-in user at index 0,
     * which onItemClick relies on to refuse removing position 0.
     */
    private List<ShareData> members = new ArrayList<ShareData>();
    /**
     * Private chat members as [id, type] pairs, parsed in initViews and rebuilt by saveMembers;
     * initViews leaves it null on the group path.
     */
    private List<long[]> memberIds;


    /**
     * 从缓存中取得群成员数据并显示
     */
    private void loadMembers() {
    	// Mode 1 is the group grid, 2 the private grid; it only reaches the adapter when the
    	// adapter is first created.
    	int adapterMode = 1;
        if (groupId > 0) {
            members.clear();
            // With no cached GroupUser the grid stays empty until the server reply arrives; staff
            // rows get type 1 and kid rows type 0.
            GroupUser groupUser = new GroupUserDao(getActivity()).getGroupUser(groupId);
            if (groupUser != null) {
                if (groupUser.userList != null && groupUser.userList.size() > 0) {
                    for (User staff : groupUser.userList) {
                        ShareData member = new ShareData();
                        member.content = staff.avatar;
                        member.id = staff.id;
                        member.type = 1;
                        member.status = staff.gender;
                        // A null staff name becomes an empty string before being formatted into
                        // the teacher-name template.
                        if (staff.name == null) {
                            staff.name = "";
                        }
                        member.title = getResources().getString(R.string.z_content_teacher_name, staff.name);
                        members.add(member);
                    }
                }
                if (groupUser.kidList != null && groupUser.kidList.size() > 0) {
                    for (Kid kid : groupUser.kidList) {
                        ShareData member = new ShareData();
                        member.content = kid.avatar;
                        member.id = kid.id;
                        member.type = 0;
                        member.title = kid.name;
                        member.status = kid.gender;
                        members.add(member);
                    }
                }
            }
        } else if(!TextUtils.isEmpty(priGroupId)){
        	adapterMode = 2;
        	members.clear();
            // The current user is added first so it holds position 0.
            User loginUser = LoginCache.getCurrentUser(getActivity());
            ShareData member = new ShareData();
            member.id = loginUser.id;
            member.content = loginUser.avatar;
            member.title = loginUser.name;
            member.type = loginUser.roleType;
            member.status = loginUser.gender;
            members.add(member);
            if(memberIds != null && memberIds.size()>0){
            	String groupName = "";
            	for(long[] pair : memberIds) {
            		// Pairs without exactly two values are skipped.
            		if(pair.length != 2)
            			continue;
            		// The current user is skipped only when both id and role match, so with login
            		// (7, 1) a pair [7, 0] is still looked up.
            		if(pair[0] != loginUser.id || pair[1] != loginUser.roleType) {
                		User user = new UserTable(getActivity()).getUser(pair[0], (int)pair[1]);
                		// Users missing from UserTable are not shown; fetchRemote spots those gaps
                		// and fetches them.
                		if(user != null) {
                			ShareData item = new ShareData();
                			item.id = user.id;
                            item.content = user.avatar;
                            item.title = user.name;
                            item.type = user.roleType;
                            item.status = user.gender;
                            if(!TextUtils.isEmpty(user.name))
                            	groupName += user.name + ",";
                            members.add(item);
                		}
            		}
            	}
            	// Drops the trailing comma, e.g. "Ann,Bob," becomes "Ann,Bob", and stores it as
            	// the chat name; nothing is written when no member has a name.
            	if(groupName.length() > 0) {
            		groupName = groupName.substring(0, groupName.length()-1);
            		new LatelyChatDao(getActivity()).updateGroupName(priGroupId, groupName);
            	}
            }
        }
        // Later calls reuse the same adapter; setAdapter reattaches it each time so the grid
        // redraws.
        if(adapter == null)
        	adapter = new MemberAdapter(getActivity(), members, adapterMode);
        gridView.setAdapter(adapter);
    }

    /**
     * Action 1 is a group-member reply, 2 a delete, 3 a user list. A detached fragment returns
     * before any dialog or toast call.
     */
    private <T> void handleResult(ZResult<T> result, int action) {
        if (getActivity() == null) {
            return;
        }
        DialogHelper.dismissLoading();
        // 0 is success, and 2, 3 or 4 shows a network error. Any other code only shows a toast for
        // action 2.
        switch (result.resultCode) {
            case 0:
                // Action 1 syncs the cached group with the server reply, saves the reply and
                // redraws from the cache.
                if (action == 1) {
                    GroupMember groupMember = (GroupMember) result.t;
                    if (groupMember != null) {
                        GroupUser groupUser = new GroupUserDao(getActivity()).getGroupUser(groupId);
                        if (groupMember.staffList != null && groupMember.staffList.size() > 0) {
                            for (User user : groupMember.staffList) {
                                // Cached ids are only compared when the cached user list is
                                // non-empty. Each server staff id absent from it goes to
                                // removeMember with 0 as the kid argument.
                                if (groupUser != null && groupUser.userList != null && groupUser.userList.size() > 0) {
                                    boolean removed = true;
                                    for (User cachedUser : groupUser.userList) {
                                        if (user.id == cachedUser.id) {
                                            removed = false;
                                            break;
                                        }
                                    }
                                    if (removed) {
                                        new GroupUserDao(getActivity()).removeMember(0, user.id, groupId);
                                    }
                                }
                            }
                        } else {
                            // A missing or empty server staff list removes every cached user of
                            // the group instead.
                            new GroupUserDao(getActivity()).removeUsers(groupId);
                        }
                        if (groupMember.kidList != null && groupMember.kidList.size() > 0) {
                            for (Kid kid : groupMember.kidList) {
                                if (groupUser != null && groupUser.kidList != null && groupUser.kidList.size() > 0) {
                                    boolean removed = true;
                                    for (Kid cachedKid : groupUser.kidList) {
                                        if (kid.id == cachedKid.id) {
                                            removed = false;
                                            break;
                                        }
                                    }
                                    if (removed) {
                                        // Kids follow the same rule as staff, with the kid id
                                        // first and 0 as the user argument.
                                        new GroupUserDao(getActivity()).removeMember(kid.id, 0, groupId);
                                    }
                                }
                            }
                        } else {
                            new GroupUserDao(getActivity()).removeKids(groupId);
                        }
                        // Saving happens after the removals, then loadMembers rebuilds the grid
                        // from the updated cache.
                        new GroupUserDao(getActivity()).saveMember(groupId, groupMember);
                        loadMembers();
                    }
                } else if (action == 2) {
                    ToastUtils.showToast(getActivity(), R.string.z_toast_del_success);
                } else if(action == 3){
                	// Each fetched user is saved so loadMembers can now resolve pairs it skipped;
                	// an empty list leaves the grid as it was.
                	List<User> fetchedUsers = (List<User>) result.t;
                	if(fetchedUsers != null && fetchedUsers.size() > 0) {
                		for(User user : fetchedUsers) {
                			new UserTable(getActivity()).saveUser(user);
                		}
                		loadMembers();
                	}
                }
                break;

            case 2:
            case 3:
            case 4:
                ToastUtils.showNetworkError(getActivity());
                break;

            default:
                if (action == 2) {
                    ToastUtils.showToast(getActivity(), R.string.z_toast_del_fail);
                }
                break;
        }
    }

    /**
     * 向服务器请求最新的群成员资料
     */
    private void fetchRemote() {
        // Cached members are drawn before any network call.
        loadMembers();
        if (groupId > 0) {
        	// The spinner appears only for a near-empty cache: 0 or 1 rows shows it, a cached
        	// group of 5 refreshes silently.
        	if(members.size() < 2) {
        		DialogHelper.showLoading(hostActivity);
        	}
            // The group type stored locally is sent along with the request.
            final int groupType = new GroupDao(hostActivity).getType(groupId);
            GroupService.getGroupMembers(getActivity(), groupId, groupType, new ZBaseService.ICallBack<GroupMember>() {
                @Override
                public void onRequestDone(ZResult<GroupMember> result) {
                    handleResult(result, 1);
                }
            });
        } else if(!TextUtils.isEmpty(priGroupId) && memberIds != null){
        	// The spinner appears only when some stored pair has no displayed member, meaning that
        	// user is not cached yet. A chat with no stored pairs has no one to fetch.
        	boolean memberMissing = false;
        	for(long[] pair : memberIds) {
        		if(pair == null || pair.length != 2)
        			continue;
        		boolean hasMember = false;
        		for(ShareData item : members) {
        			if(item.id == pair[0] && item.type == pair[1]) {
        				hasMember = true;
        				break;
        			}
        		}
        		if(!hasMember) {
        			memberMissing = true;
        			break;
        		}
        	}
        	if(memberMissing) {
        		DialogHelper.showLoading(hostActivity);
        	}
        	// Every pair is requested, cached or not, so existing entries are refreshed too; the
        	// reply is handled as action 3.
        	UserApi.getUserInfoListByUserIds(getActivity(), memberIds, new ZBaseService.ICallBack<List<User>>(){
				@Override
				public void onRequestDone(ZResult<List<User>> result) {
					handleResult(result, 3);
				}
        	});
        }
    }

    /**
     * Reached from onItemClick when a removal would leave the user alone. Confirming deletes the
     * chat and closes the host activity on success; the cancel button has no listener.
     */
    private void showDeleteDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity);
        confirmDialog.setMessage(R.string.me_del_chat_record);

        confirmDialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (new LatelyChatDao(getActivity()).deleteChat(groupId, priGroupId)) {
                    ToastUtils.showToast(hostActivity, R.string.z_toast_del_success);
                    hostActivity.finish();
                } else {
                    ToastUtils.showToast(getActivity(), R.string.z_toast_exit_fail);
                }
            }
        });
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    private void initViews(final View view) {
        // getLong yields 0 when the key is absent, which falls into the private path.
        groupId = getArguments().getLong("groupId");
        if(groupId < 1) {
        	priGroupId = getArguments().getString("pri_groupId");
        	String receiverIds = new LatelyChatDao(getActivity()).getReceiverIds(priGroupId);
        	if(!TextUtils.isEmpty(receiverIds)) {
        		// A missing or empty receiver string leaves memberIds null, so loadMembers shows
        		// only the current user.
        		memberIds = JsonUtils.fromJson(receiverIds, new TypeToken<List<long[]>>(){});
        	}
        }
        // With neither id the method returns before the title, grid or fetch are set up.
        if(groupId < 1 && TextUtils.isEmpty(priGroupId))
        	return;
        showBackButton(view);
        setTitleText(getString(R.string.z_ui_title_chat_room_info), view);

        gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);

        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        //有groupId的群不能删除
        if(groupId > 0)
        	view.findViewById(R.id.btn_del).setVisibility(View.GONE);
        else
        	view.findViewById(R.id.btn_del).setOnClickListener(this);

        // Must come last because loadMembers calls setAdapter on gridView, which is assigned just
        // above.
        fetchRemote();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((ChildActivity)hostActivity).userIdArrays.clear();
        ((ChildActivity)hostActivity).groupIdArrays.clear();
        View view = inflater.inflate(R.layout.z_fragment_chat_room_info, null);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_clear:
        	// Only the messages are deleted; the chat entry and its members stay.
        	if(new MessageChatDao(getActivity()).deleteByGroup(groupId, priGroupId))
        		ToastUtils.showToast(getActivity(), R.string.z_toast_clear_success);
        	else
        		ToastUtils.showToast(getActivity(), R.string.z_toast_clear_fail);
        	break;
        case R.id.btn_del:
        	// Unlike showDeleteDialog, this deletes the chat without asking and closes the screen
        	// on success.
        	if(new LatelyChatDao(getActivity()).deleteChat(groupId, priGroupId)) {
        		ToastUtils.showToast(hostActivity, R.string.z_toast_del_success);
                hostActivity.finish();
        	} else
        		ToastUtils.showToast(getActivity(), R.string.z_toast_exit_fail);
            break;
        default:
            break;
        }
    }
    
    
    /**
     * Rebuilds memberIds from members after a removal. Example: rows me (7, 1), Ann (3, 1), Bob
     * (4, 0) give pairs [[7,1],[3,1],[4,0]] and the name "Ann,Bob".
     */
    private void saveMembers() {
    	if(memberIds == null)
			memberIds = new ArrayList<long[]>();
    	memberIds.clear();
		String groupName = "";
		for(ShareData member : members) {
			long[] pair = new long[2];
			pair[0] = member.id;
			pair[1] = member.type;
			memberIds.add(pair);
			// A row is left out of the name only when it has the current user's id and type 1.
			if(member.id != LoginCache.getCurrentUserId(hostActivity) || member.type != 1)
				groupName += member.title + ",";
		}
		String receiverIds = JsonUtils.toJson(memberIds);
		new MessageChatDao(getActivity()).updateReceiverIds(priGroupId, receiverIds);
		if(groupName.length() > 0) {
			groupName = groupName.substring(0, groupName.length()-1);
			new LatelyChatDao(getActivity()).updateGroupName(priGroupId, groupName);
		}
		// Redraws the grid and closes the spinner shown by onItemClick.
		adapter.notifyDataSetChanged();
		DialogHelper.dismissLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to size-1 are member rows, size is the add tile and size+1 the tile that
        // starts select mode.
        if (adapter == null) {
            return;
        }

        if (adapter.isSelectMode()) {
            // 选择模式，则取出成员
            if (position == 0) {
                // 0号位表示当前用户，不能删除
                ToastUtils.showToast(getActivity(), R.string.z_toast_chat_room_del_error_no_me);
            } else if (position < members.size()) {
                // Two rows means the user plus one other, so removing would leave the user alone;
                // deleting the chat is offered instead.
                if(members.size() == 2) {
                	showDeleteDialog();
                	return;
                }
                DialogHelper.showLoading(hostActivity);
                // The row is removed first because saveMembers rebuilds the pairs and name from
                // members.
                members.remove(position);
                saveMembers();
            } else {
            	// A tap beyond the member rows leaves select mode.
            	adapter.setSelectMode(false);
            }
        } else {
            // 常规模式
            if(position >= members.size()) {
            	if(position == members.size()) {
            		// 添加群成员
            		((ChildActivity)hostActivity).userIdArrays.addAll(memberIds);
            		Bundle args = new Bundle();
            		args.putString("pri_groupId", priGroupId);
            		((StateCallback)hostActivity).onStateChanged(args, 609, true, false);
            	} else if(position == members.size()+1) {
                    if (!adapter.isSelectMode()) {
                    	adapter.setSelectMode(true);
                    }
                }
            }
        }
    }
}
