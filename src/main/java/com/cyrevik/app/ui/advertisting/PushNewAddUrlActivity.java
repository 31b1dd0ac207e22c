package com.cyrevik.app.ui.advertisting;

import android.net.Uri;
import android.os.Bundle;

import com.cyrevik.app.utils.StringUtils;

/**
 * The link screen of an ad being edited: PushAddUrlActivity opened with the ad's current link
 * ("link_content", "link_text", "link_img"). The current picture is kept as imageUrl, with an
 * empty imgpath, until another picture is picked.
 */
public class PushNewAddUrlActivity extends PushAddUrlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urlInput.setText(getIntent().getStringExtra("link_content"));
        contentInput.setText(getIntent().getStringExtra("link_text"));
        String image = getIntent().getStringExtra("link_img");
        if (!StringUtils.isEmpty(image)) {
            addUrl.setImageUrl(image);
            addUrl.setImgpath("");
            linkImage.setImageURI(Uri.parse(image));
        }
    }
}
