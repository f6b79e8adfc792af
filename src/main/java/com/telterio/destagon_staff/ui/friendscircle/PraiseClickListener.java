/*
 * Toggles the current user's praise on a topic. The tapped TextView updates at once and is rolled
 * back if the server call fails. A tap on an unselected view praises and a tap on a selected one
 * unpraises. The topic's praise list and mePraise change only after the server succeeds.
 */
package com.telterio.destagon_staff.ui.friendscircle;

import android.view.View;
import android.widget.TextView;

import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.cache.LoginCache;
import com.ag.request.TopicService;
import com.ag.server.kg.model.Praise;
import com.ag.server.kg.model.Topic;
import com.ag.server.kg.model.User;

class PraiseClickListener implements View.OnClickListener{

    final FriendsCircleAdapter adapter;
    private int position;
    public PraiseClickListener(FriendsCircleAdapter adapter,int position) {
        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        final Topic topic = adapter.getTopic(position);
        User user = LoginCache.getCurrentUser(adapter.context);
        final TextView textView = (TextView) v;
        if (topic != null && user != null) {
            // Praising is shown before the server answers: with 3 praises, the text shows 4 at
            // once and the view is disabled until the request returns. On failure, the view is
            // deselected and the text reset to 3.
            if (!textView.isSelected()) {//未点赞
                textView.setSelected(true);
                textView.setText(String.valueOf(topic.getPraiseSize() + 1));
                textView.setEnabled(false);
                TopicService.createPraise(adapter.context, topic.getId(), user.id, new ZBaseService.ICallBack<Praise>() {
                    @Override
                    public void onRequestDone(ZResult<Praise> result) {
                        textView.setEnabled(true);
                        if (result.resultCode == 0) {
                            // Recording the new Praise as mePraise lets a later tap remove it by
                            // its id.
                            topic.getPraises().add(result.t);
                            topic.setMePraise(result.t);
                        } else {
                            textView.setSelected(false);
                            textView.setText(String.valueOf(topic.getPraiseSize()));
                            adapter.showError(result);
                        }
                    }
                });
            } else if (topic.getMePraise() != null && topic.getMePraise().getAccountid() >= 0L) {
                textView.setSelected(false);
                textView.setText(String.valueOf(topic.getPraiseSize() - 1));
                textView.setEnabled(false);
                TopicService.removePraise(adapter.context, topic.getId(), topic.getMePraise().getId(), new ZBaseService.ICallBack<String>() {
                    @Override
                    public void onRequestDone(ZResult<String> result) {
                        textView.setEnabled(true);
                        if (result.resultCode == 0) {
                            topic.getPraises().remove(topic.getMePraise());
                            // After a removal, mePraise becomes a Praise built from null and two
                            // -1 values instead of null, so getMePraise() still returns an object
                            // afterwards.
                            topic.setMePraise(new Praise(null, -1L, -1L));
                        } else {
                            textView.setSelected(true);
                            textView.setText(String.valueOf(topic.getPraiseSize()));
                            adapter.showError(result);
                        }
                    }
                });
            }
        }
    }
}
