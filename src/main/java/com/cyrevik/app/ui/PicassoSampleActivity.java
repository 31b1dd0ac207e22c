/*
 * Full-screen, zoomable image gallery. onCreate sets the layout and the status bar colour, then
 * initViewPager reads the image list and the starting index from the launching Intent and gives
 * them to a pager adapter. The adapter builds one PhotoView per page and has Glide load that
 * page's image into it. When the image arrives, the adapter refreshes the zoom attacher. The list
 * field is shared between the activity and the inner adapter, so it must be set before the adapter
 * is attached.
 */
package com.cyrevik.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cyrevik.app.R;
import com.cyrevik.app.activity.BaseActivity;
import com.cyrevik.app.bean.ImgBean;
import com.cyrevik.app.utils.StatusBarUtil;
import com.cyrevik.app.widget.photoview.HackyViewPager;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PicassoSampleActivity extends BaseActivity {


    ViewPager viewPager;
    /**
     * This viewer's own list; the adapter, an inner class, reads it.
     */
    private List<ImgBean> images ;

    private void initViewPager() {
        Intent intent = getIntent();
        // The start index arrives as a string extra, not an int, and is parsed below; for example,
        // "2" opens on the third image.
        String position = intent.getStringExtra("position");
        // Unchecked cast of the serializable extra; the adapter takes its page count and every
        // page's image source from this list.
        images = (List<ImgBean>)intent.getSerializableExtra("imgs");
        viewPager = (HackyViewPager) findViewById(R.id.iv_photoss);
        // The adapter is attached before setCurrentItem, so the pager knows how many pages exist
        // when it jumps to the index.
        viewPager.setAdapter(new PicassoSampleActivity.PhotoPagerAdapter());
        viewPager.setCurrentItem(Integer.parseInt(position));
    }

    /**
     * ViewPager的适配器
     */
    class PhotoPagerAdapter extends PagerAdapter {



        @Override
        public int getCount() {

            // The page count follows the list size, so an empty list gives zero pages.
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView for every page; the attacher wraps it to give it pinch zoom.
            final PhotoView photoView = new PhotoView(container.getContext());

            final PhotoViewAttacher attacher =new PhotoViewAttacher(photoView);

            Glide.with(container.getContext())
                    .load(images.get(position).getImg())
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            attacher.update(); //图片加载完成后刷新缩放状态
                            // Returning false lets Glide still put the drawable into the PhotoView
                            // itself.
                            return false;
                        }
                    })
                    .into(photoView);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The view itself serves as the page key, which isViewFromObject compares by identity.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        StatusBarUtil.setStatusBarColor(this, R.color.black);
        // Runs after setContentView because it looks up the pager in that layout.
        initViewPager();
    }



}
