package com.cyrevik.app.ui.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.advertisting.AdverDetailActivity2;
import com.cyrevik.app.ui.car.CarDetailActivity;
import com.cyrevik.app.ui.general.GeneralDetailActivity2;
import com.cyrevik.app.ui.job.JobInfoActivity;
import com.cyrevik.app.ui.secondsell.SecondInfoActivity2;

/**
 * Opens what a reposted forum entry shares, by the share's resource type: "1" local info, "2"
 * carpool, "3" ad, "4" second-hand, "5" job, "6" forum post (the same numbering the share dialogs
 * use), and "0" a forum post too, as the post page's share sets no type. Other types open nothing.
 */
public class ForumShareRouter {

    public static void startActivity(Context context, Forum forum) {
        ShareContent share = forum.getShareBean();
        if (share == null || share.getType() == null) {
            return;
        }
        String id = share.getId();
        Intent intent;
        switch (share.getType()) {
            case "1":
                intent = new Intent(context, GeneralDetailActivity2.class).putExtra("id", id).putExtra("info_type", "4");
                break;
            case "2":
                intent = new Intent(context, CarDetailActivity.class).putExtra("id", id).putExtra("info_type", "2");
                break;
            case "3":
                intent = new Intent(context, AdverDetailActivity2.class).putExtra("id", id).putExtra("info_type", "1");
                break;
            case "4":
                intent = new Intent(context, SecondInfoActivity2.class).putExtra("id", id).putExtra("info_type", "3");
                break;
            case "5":
                intent = new Intent(context, JobInfoActivity.class).putExtra("jobId", id);
                break;
            case "0":
            case "6":
                try {
                    intent = new Intent(context, ForumDetailActivity2.class).putExtra("articleId", Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    return;
                }
                break;
            default:
                return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
