/*
 * Handles the create-home-contact reply for the fragment's current Work. Code 0 marks it
 * succeeded, deletes its row and the local recording file, and shows a toast. Any other code marks
 * it failed and saves it again. Either way the Work is broadcast under the changeWork action.
 */
package com.telterio.destagon_staff.ui;

import android.content.Intent;

import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.server.kg.model.Work;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tomatotown.app.teacher_phone.R;

import java.io.File;

class WorkSendCallback implements ZBaseService.ICallBack<String> {

	final HomeContactFragment fragment;

	WorkSendCallback(HomeContactFragment homeContactFragment) {
		fragment = homeContactFragment;
	}

	@Override
	public void onRequestDone(ZResult<String> response) {
		DialogHelper.dismissLoading();
		switch (response.resultCode) {
		case 0:
			fragment.work.status = Work.STATUS_SUCCESS;
			// Deletes by the id that saveWork stored; the success status set above reaches others
			// only through the broadcast.
			new WorkTable(fragment.hostActivity).deleteWork(fragment.work.id);
			// 删除已经无用的语音资源
			File audio = new File(
					StorageUtils.getVoiceDirectory(fragment.getActivity()),
					fragment.audioResource);
			if (audio.exists())
				audio.delete();

			ToastUtils.showToast(fragment.hostActivity,
					R.string.hc_create_home_contact);

			break;
		default:
			// Saving with its existing id stores the failed status on the in-progress row that
			// sendHomeContact wrote.
			fragment.work.status = Work.STATUS_FAIL;
			new WorkTable(fragment.hostActivity)
					.saveWork(fragment.work);
			ToastUtils.showToast(fragment.hostActivity,
					R.string.offline_work_send_hint);
		}
		// 发送广播，修改作业提交结果
		Intent intent = new Intent(ActionConstants.changeWork);
		intent.putExtra("work", fragment.work);
		fragment.hostActivity.sendBroadcast(intent);
	}

}
