package com.solraren.cmedia;

import android.view.View;
import android.widget.Button;

import com.solraren.common.CustomToast;

/**
 * Clicks of the detail screen's buttons: play, collect, and the up and down votes. A vote button
 * whose tag is true has already voted.
 */
final class ButtonClickListener implements View.OnClickListener {
    final ActivityItemDetail activity;

    ButtonClickListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (v == activity.playButton) {
            ActivityItemDetail.playDefault(activity);
        } else if (v == activity.collectButton) {
            activity.ensureLoadingHelper();
        } else if (v == activity.likeButton || v == activity.dislikeButton) {
            if ((Boolean) v.getTag()) {
                CustomToast.makeInformationToast(activity, "无需多次操作！！", 300);
                return;
            }
            activity.voteButton = (Button) v;
            if (!ActivityItemDetail.sendVote(activity, activity.mediaInfo.getMediaId(),
                    v == activity.likeButton)) {
                CustomToast.makeInformationToast(activity, "媒体信息错误，请退出重试", 300);
            }
        }
    }
}
