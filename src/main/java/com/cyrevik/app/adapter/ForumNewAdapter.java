/*
 * Renders each Forum post as one row of item_newforum, a layout that holds several alternative
 * blocks: a header row, a body text, a three-image strip, two side-by-side cover layouts and a
 * four-image block. For each row, convert casts the item to Forum and passes it to bindArticle.
 * bindArticle first hides every block, then shows one or more according to the post's type code
 * ("0" or other), its kind ("text", "article", "share", "video") and how many images it has.
 * Because RecyclerView reuses holders, every bind must rebuild visibility from scratch. The footer
 * fields (visit count, time, user name) are written into all three footer copies, whichever block
 * is showing.
 */
package com.cyrevik.app.adapter;

import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.domain.ShareContent;
import com.cyrevik.app.ui.user.UserInfoCache;
import com.cyrevik.app.utils.CommonUtils;
import com.cyrevik.app.utils.DateUtils2;
import com.cyrevik.app.utils.StringUtils;

import java.util.List;

public class ForumNewAdapter extends BaseQuickAdapter{
    /**
     * Set only in the constructor: 0 when nobody is logged in, otherwise the parsed cached "fxid".
     */
    private int fxUserId = 0;

    /**
     * Every list entry must be a Forum, because convert casts each item to that type.
     */
    public ForumNewAdapter(List data) {
        super(R.layout.item_newforum, data);
        // The cached "fxid" string is parsed only when a user is logged in; a non-numeric value
        // would throw NumberFormatException here.
        if (CommonUtils.checkLogin(mContext)) {
            fxUserId = Integer.parseInt(UserInfoCache.getInstance(mContext).getUserInfo("fxid"));
        }
    }


    /**
     * Hides the optional blocks but leaves the title, location and play icons alone; the branches
     * in bindArticle set those themselves where they need them.
     */
    private void resetViews(ArtlcleHolder holder) {
        holder.titleLayout.setVisibility(View.GONE);
        holder.content.setVisibility(View.GONE);
        holder.centerImgLayout.setVisibility(View.GONE);
        holder.twoImgLayout.setVisibility(View.GONE);
        holder.threeImgLayout.setVisibility(View.GONE);
        holder.fourImgLayout.setVisibility(View.GONE);
    }

    /**
     * 渲染数据和设置事件
     *
     */
    protected void bindArticle(ArtlcleHolder holder, final Forum item) {


        // Reset has to come first because a recycled holder may still show the blocks chosen for
        // the previous post. After it, at most the branches below turn blocks back on, and a kind
        // outside the four handled ones leaves only the header and footers set.
        resetViews(holder);


        // Type "0" shows the header row with the location line; the location hides when the area
        // is empty, so no blank line remains.
        if ("0".equals(item.getType())) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            //显示地址
            if(!StringUtils.isEmpty(item.getArea())){
                holder.location.setText(item.getArea());
                holder.location.setVisibility(View.VISIBLE);
            }else {
                holder.location.setVisibility(View.GONE);
            }

        } else {//隐藏标题
            holder.titleLayout.setVisibility(View.GONE);

        }

        //文本类型
        if (item.getArticleGener().equals("text")) {

            //文章标题文本
            if (!TextUtils.isEmpty(item.getTitle())) {
                // The title shows only when non-empty, so an empty title leaves no gap above the
                // body.
                holder.title.setText(item.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }

            // A text post of type "0" shows its body text; any other type shows the four-image
            // block and keeps the body hidden.
            if ("0".equals(item.getType())) {

                //四图隐藏
                holder.fourImgLayout.setVisibility(View.GONE);
                //显示内容
                if (!TextUtils.isEmpty(item.getContent())) {
                    holder.content.setText(item.getContent());
                    holder.content.setVisibility(View.VISIBLE);
                } else {
                    holder.content.setVisibility(View.GONE);
                }

            } else {
                //四图显示
                holder.fourImgLayout.setVisibility(View.VISIBLE);

                //内容隐藏
                holder.content.setVisibility(View.GONE);
            }

        } else if (item.getArticleGener().equals("article")) {

            // An article without an image list falls back to the single cover from getImageUrl,
            // shown on the right for type "0" and on the left otherwise.
            if (item.getImageList() == null || item.getImageList().size() == 0) {

                //文章标题文本
                holder.title.setVisibility(View.GONE);

                if ("0".equals(item.getType())) {

                    //右标签播放标签隐藏
                    holder.playRight.setVisibility(View.GONE);

                    // The play icon stays hidden because this cover is an article image, not a
                    // video.
                    holder.threeImgLayout.setVisibility(View.VISIBLE);
                    holder.rightImg.setImageURI(Uri.parse(item.getImageUrl()));

                    // Text falls back from title to content to a fixed placeholder sentence; every
                    // side-by-side branch below uses the same chain.
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        holder.rightContent.setText(item.getTitle());
                    } else {
                        if (!TextUtils.isEmpty(item.getContent())) {
                            holder.rightContent.setText(item.getContent());
                        } else {
                            holder.rightContent.setText("发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量");

                        }
                    }

                } else {
                    holder.twoImgLayout.setVisibility(View.VISIBLE);
                    //左标签播放标签隐藏
                    holder.playLeft.setVisibility(View.GONE);

                    holder.leftImg.setImageURI(Uri.parse(item.getImageUrl()));
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        holder.leftContent.setText(item.getTitle());
                    } else {
                        if (!TextUtils.isEmpty(item.getContent())) {
                            holder.leftContent.setText(item.getContent());
                        } else {
                            holder.leftContent.setText("发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量");

                        }
                    }

                }
            } else {
                // With one or two images only the first is used, always in the right-hand layout,
                // whatever the type; for example, with two URLs index 0 shows and index 1 is not
                // displayed.
                if (item.getImageList() != null && item.getImageList().size() < 3) {

                    // Here the list already holds one or two entries, so this test holds.
                    if (item.getImageList() == null || item.getImageList().size() != 0) {

                        //文章标题文本
                        holder.title.setVisibility(View.GONE);
                        //右边文字左右布局
                        holder.threeImgLayout.setVisibility(View.VISIBLE);

                        // Any exception while loading the image or text is printed, and binding
                        // carries on with the footer fields below.
                        try{
                            holder.rightImg.setImageURI(Uri.parse(item.getImageList().get(0)));

                            if(!TextUtils.isEmpty(item.getTitle())){
                                holder.rightContent.setText(item.getTitle());
                            }else {
                                if(!TextUtils.isEmpty(item.getContent())){
                                    holder.rightContent.setText(item.getContent());
                                }else {
                                    holder.rightContent.setText("发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量");

                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                } else {

                    //文章标题文本
                    if (!TextUtils.isEmpty(item.getTitle())) {
                        // With three or more images the title line and the three-image strip show,
                        // plus the four-image block when the type is not "0".
                        holder.title.setText(item.getTitle());
                        holder.title.setVisibility(View.VISIBLE);
                    } else {
                        holder.title.setVisibility(View.GONE);
                    }

                    // The empty branch for type "0" relies on resetViews having already hidden the
                    // four-image block.
                    if ("0".equals(item.getType())) {
                    } else {
                        //四图显示
                        holder.fourImgLayout.setVisibility(View.VISIBLE);
                    }

                    //三图显示
                    holder.centerImgLayout.setVisibility(View.VISIBLE);

                    // Only the first three URLs are shown; entries past index 2 are not displayed.
                    try{
                        //图片设置
                        holder.centerImg1.setImageURI(Uri.parse(item.getImageList().get(0)));
                        holder.centerImg2.setImageURI(Uri.parse(item.getImageList().get(1)));
                        holder.centerImg3.setImageURI(Uri.parse(item.getImageList().get(2)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } else if (item.getArticleGener().equals("share")) {
            //分享
            ShareContent shareBean = item.getShareBean();
            //文章标题文本显示
            if (!TextUtils.isEmpty(item.getTitle())) {
                // The title falls back to the shared content's title. getShareBean must be
                // non-null whenever the post title is empty, since getTitle is then called on it.
                holder.title.setText(item.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(shareBean.getTitle())) {
                holder.title.setText(shareBean.getTitle());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
        } else if (item.getArticleGener().equals("video")) {
            //视频
            holder.title.setVisibility(View.GONE);

            // Videos use the same left/right split as cover-only articles, but the play icon is
            // shown over the cover.
            if ("0".equals(item.getType())) {

                holder.threeImgLayout.setVisibility(View.VISIBLE);

                //显示内容
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder.rightContent.setText(item.getTitle());
                } else {
                    if (!TextUtils.isEmpty(item.getContent())) {
                        holder.rightContent.setText(item.getContent());
                    } else {
                        holder.rightContent.setText("发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量");
                    }
                }

                //设置图片
                holder.rightImg.setImageURI(Uri.parse(item.getImageUrl()));

                //播放标签显示
                holder.playRight.setVisibility(View.VISIBLE);

            } else {

                // For types other than "0" the cover goes to the left-hand layout, with the left
                // play icon shown.
                holder.twoImgLayout.setVisibility(View.VISIBLE);

                //显示内容
                if (!TextUtils.isEmpty(item.getTitle())) {
                    holder.leftContent.setText(item.getTitle());
                } else {
                    if (!TextUtils.isEmpty(item.getContent())) {
                        holder.leftContent.setText(item.getContent());
                    } else {
                        holder.leftContent.setText("发布身边的生活新闻、趣人趣事、美景美食、突发事故，分享传递正能量");


                    }
                }

                //设置图片
                holder.leftImg.setImageURI(Uri.parse(item.getImageUrl()));

                //播放标签显示
                holder.playLeft.setVisibility(View.VISIBLE);

            }
        }


        //头像设置
        holder.avatar.setImageURI(Uri.parse(item.getUserAvatar()));

        //id 和按钮点击设置
        holder.addOnClickListener(R.id.ivAvatar)
                .addOnClickListener(R.id.tvUserName);


        //浏览量
        holder.visitorCount.setText(String.valueOf(item.getVisitCount()));
        //时间
        holder.time.setText(DateUtils2.getShortTime(item.getTime() * 1000L));


        // getTime is multiplied by the long 1000L, so the seconds-to-milliseconds product is
        // computed in long. For example, 3,000,000 s gives 3,000,000,000 ms, which is above
        // Integer.MAX_VALUE (2,147,483,647). The same values go into all three footer copies so
        // the visible block always has them.
        holder.visitorCount3.setText(String.valueOf(item.getVisitCount()));
        //时间
        holder.time3.setText(DateUtils2.getShortTime(item.getTime() * 1000L));

        holder.visitorCount2.setText(String.valueOf(item.getVisitCount()));
        //时间
        holder.time2.setText(DateUtils2.getShortTime(item.getTime() * 1000L));

        //用户名字
        holder.userName.setText(item.getUserName());
        // The user name is copied into every block's name field for the same reason as the footer
        // values.
        holder.writer3.setText(item.getUserName());
        holder.leftUserName.setText(item.getUserName());

    }

    /**
     * BaseQuickAdapter calls this to create holders; returning ArtlcleHolder is what makes the
     * cast in convert valid.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new ArtlcleHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // A list item that is not a Forum throws ClassCastException here.
        bindArticle((ArtlcleHolder) baseViewHolder,(Forum) item);
    }

    /**
     * Caches every view of one row once, so binding never repeats findViewById.
     */
    public static class ArtlcleHolder extends BaseViewHolder{
        /**
         * Focus point (0.5, 0.2) is centred horizontally and 20% down from the top. It tells
         * Fresco which part of the image to keep in view when cropping with focus-crop scaling.
         */
        private PointF focusPoint = new PointF(0.5f, 0.2f);

        //标题
        private RelativeLayout titleLayout;

        //头像
        private SimpleDraweeView avatar;
        //用户名字
        private TextView userName;
        //地址
        private TextView location;
        //时间
        private TextView time;

        //文章标题
        private TextView title;

        //浏览量
        private TextView visitorCount, visitorCount2, visitorCount3;

        //内容
        private TextView content;

        //三图
        private LinearLayout centerImgLayout;
        //左图
        private SimpleDraweeView centerImg1;
        //中图
        private SimpleDraweeView centerImg2;
        //右图
        private SimpleDraweeView centerImg3;

        //两图
        private LinearLayout twoImgLayout;
        //左边图片
        private ImageView playLeft;
        private SimpleDraweeView leftImg;
        //左边内容
        private TextView leftContent;

        //左边用户昵称
        private TextView leftUserName;

        private TextView time2;

        //三图
        private LinearLayout threeImgLayout;
        //右边图片
        private ImageView playRight;
        private SimpleDraweeView rightImg;
        //右边内容
        private TextView rightContent;

        //四图
        private LinearLayout fourImgLayout;

        //用户名字
        private TextView writer3;
        //时间
        private TextView time3;


        /**
         * Each id must exist in item_newforum; a missing image view would make the getHierarchy
         * calls below throw NullPointerException.
         */
        public ArtlcleHolder(View view) {
            super(view);
            //标题
            titleLayout =  (RelativeLayout) view.findViewById(R.id.rl_title);

            //头像
            avatar = (SimpleDraweeView) view.findViewById(R.id.ivAvatar);
            //用户名字
            userName = (TextView) view.findViewById(R.id.tvUserName);
            //地址
            location = (TextView) view.findViewById(R.id.tvLocation);
            //时间
            time = (TextView) view.findViewById(R.id.tvTime);

            //文章标题
            title = (TextView)view.findViewById(R.id.tvTitle);

            //浏览量
            visitorCount = (TextView) view.findViewById(R.id.tvVisitorCount);

            //内容
            content = (TextView) view.findViewById(R.id.tvContent);

            //三图
            centerImgLayout = (LinearLayout) view.findViewById(R.id.llCenterImg);
            //左图
            centerImg1 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg1);
            // All four image views of a holder share this single PointF instance.
            centerImg1.getHierarchy().setActualImageFocusPoint(focusPoint);
            //中图
            centerImg2 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg2);
            centerImg2.getHierarchy().setActualImageFocusPoint(focusPoint);
            //右图
            centerImg3 = (SimpleDraweeView) view.findViewById(R.id.ivCenterImg3);
            centerImg3.getHierarchy().setActualImageFocusPoint(focusPoint);

            //两图
            twoImgLayout = (LinearLayout) view.findViewById(R.id.llTwoImg);
            //左边图片
            playLeft = (ImageView) view.findViewById(R.id.ivPlayLeft);
            // The left cover belongs to the two-image layout used by cover-only articles and
            // videos of non-"0" types.
            leftImg = (SimpleDraweeView) view.findViewById(R.id.ivLeftImg);
            leftImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            //左边内容
            leftContent = (TextView) view.findViewById(R.id.tvContentLeft);


            //左边用户名
            leftUserName = (TextView) view.findViewById(R.id.tv_writs2);

            //左边时间
            time2 = (TextView) view.findViewById(R.id.tvTime2);


            // visitorCount2 and time2 are the footer copies inside the left-cover layout.
            visitorCount2 = (TextView) view.findViewById(R.id.tvVisitorCount2);

            //三图
            threeImgLayout = (LinearLayout) view.findViewById(R.id.llThreImg);
            //右边图片
            playRight = (ImageView) view.findViewById(R.id.ivPlayRight);
            // The right cover belongs to the layout used for type "0" covers and for one- or
            // two-image articles.
            rightImg = (SimpleDraweeView) view.findViewById(R.id.ivRightImg);
            rightImg.getHierarchy().setActualImageFocusPoint(focusPoint);
            //右边内容
            rightContent = (TextView) view.findViewById(R.id.tvContentRight);

            //四图
            fourImgLayout = (LinearLayout) view.findViewById(R.id.llThreFour);


            //用户名字
            writer3 = (TextView) view.findViewById(R.id.tv_writer3);
            //时间
            time3 = (TextView) view.findViewById(R.id.tvTime3);
            //浏览量
            visitorCount3 = (TextView) view.findViewById(R.id.tvVisitorCount3);
        }
    }
}
