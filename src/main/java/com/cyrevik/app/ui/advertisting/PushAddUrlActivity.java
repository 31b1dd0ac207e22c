package com.cyrevik.app.ui.advertisting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cyrevik.app.MYApplication;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.bean.AddUrlBean;
import com.cyrevik.app.utils.StringUtils;

import java.io.File;
import java.util.List;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * Attaches a link to a post or ad being published: the address, a line of text and an optional
 * picture from the gallery. The publish form gets them back as an AddUrlBean under "addurl"
 * (url, content, and the picture's local path as imgpath).
 */
public class PushAddUrlActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_GALLERY = 1003;

    protected EditText urlInput;
    protected EditText contentInput;
    protected ImageView linkImage;
    protected AddUrlBean addUrl = new AddUrlBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushaddurl);
        urlInput = (EditText) findViewById(R.id.et_url);
        contentInput = (EditText) findViewById(R.id.et_content);
        linkImage = (ImageView) findViewById(R.id.iv_img);
        linkImage.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_img:
                GalleryFinal.openGallerySingle(REQUEST_GALLERY, MYApplication.functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        if (resultList != null && resultList.size() > 0) {
                            addUrl.setImgpath(resultList.get(0).getPhotoPath());
                            addUrl.setImageUrl(null);
                            linkImage.setImageURI(Uri.fromFile(new File(addUrl.getImgpath())));
                        }
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {
                        showToast2(errorMsg);
                    }
                });
                break;
            case R.id.btn_sure:
                String url = urlInput.getText().toString().trim();
                if (StringUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    showToast2("请输入以http://或https://开头的链接");
                    return;
                }
                addUrl.setUrl(url);
                addUrl.setContent(contentInput.getText().toString().trim());
                setResult(RESULT_OK, new Intent().putExtra("addurl", addUrl));
                finish();
                break;
        }
    }
}
