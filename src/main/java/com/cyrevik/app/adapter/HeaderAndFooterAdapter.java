/*
 * Multi-type list adapter for an article editor whose rows are Forum items: type 1 shows HTML
 * text, type 2 a picture grid and type 3 a local video thumbnail with its duration. Every row also
 * gets delete and add-content controls, and their clicks go to the PicEditListener set through
 * setOnArticleItemListner, with the row's layout position and, for adds, the kind 1, 2 or 3.
 * onCreateViewHolder keeps the RecyclerView so that showAddItem can walk its attached children and
 * collapse the add panels of other rows. Each picture grid is an inner BaseAdapter that removes
 * pictures from the row's own list, then either refreshes the outer row or asks the listener to
 * delete the row once the list is empty.
 */
package com.cyrevik.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.easemob.util.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cyrevik.app.R;
import com.cyrevik.app.domain.Forum;
import com.cyrevik.app.listener.PicDeleteListener;
import com.cyrevik.app.listener.PicEditListener;
import com.cyrevik.app.widget.ExpandGridView;

import java.io.File;
import java.util.List;

public class HeaderAndFooterAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Set only in onCreateViewHolder. Until a holder has been created it is null, and showAddItem
     * would throw.
     */
    private RecyclerView mRecyclerView;
    private PicEditListener articleListener;

    public HeaderAndFooterAdapter(List data) {
        super(data);
        // Each Forum's item type picks one of these layouts, and bindForum switches on the same
        // codes 1 to 3. A row of any other type gets only the shared controls below.
        addItemType(1, R.layout.item_article_text);
        addItemType(2, R.layout.item_article_image);
        addItemType(3, R.layout.item_article_video);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindForum(helper, (Forum) item);
    }

    protected void bindForum(final BaseViewHolder holder, final Forum item) {
        switch (holder.getItemViewType()) {
            case 1:
                holder.addOnClickListener(R.id.tvContent);
                String content = item.getContent();
                setHtmlContent(content, holder);
                break;
            case 2:
                ExpandGridView gridView = (ExpandGridView) holder.getView(R.id.gridview);
                // A new grid adapter on every bind. It gets the article row's holder so a
                // picture delete can reach the outer row.
                PicGridAdapter imagesAdapter = new PicGridAdapter(mContext, item.getSelectePic(), holder.getAdapterPosition());
                // The constructor does not take the row holder, so it is assigned right after. It
                // must be set before any picture delete click, because that click reads its layout
                // position.
                imagesAdapter.rowHolder = holder;
                gridView.setAdapter(imagesAdapter);
                break;
            case 3:
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.ivVideo);
                // The local media path is turned into a file URI so the drawee can load the
                // thumbnail from disk. The duration is cast to int before it is formatted.
                imageView.setImageURI(Uri.fromFile(new File(item.getLocalMedia().getPath())));
                holder.setText(R.id.tv_duration, DateUtils.toTime((int) item.getLocalMedia().getDuration()));
                break;
        }
        // Listeners are set again on every bind and replace those from an earlier bind. Each one
        // reads holder.getLayoutPosition() when the click happens, so it reports where the row is
        // now, not where it was when bound.
        holder.getView(R.id.ivDelete).setOnClickListener(new View.OnClickListener() { //删除
            @Override
            public void onClick(View view) {
                if (articleListener != null) {
                    articleListener.onItemDelete(holder.getLayoutPosition());
                }

            }
        });
        // Order matters here. The listener is told first, then showAddItem collapses every other
        // attached row and skips this one. Last, this row hides its button and opens its reAdd
        // panel.
        holder.getView(R.id.btnAddContent).setOnClickListener(new View.OnClickListener() { //添加内容恢复之前的按钮状态
            @Override
            public void onClick(View view) {
                if (articleListener != null) {
                    articleListener.onHideAddView(holder.getLayoutPosition());
                }
                showAddItem(holder.getLayoutPosition());
                holder.setVisible(R.id.btnAddContent, false).setVisible(R.id.reAdd, true);

            }
        });

        // The row is collapsed first (button shown, panel hidden), then the listener receives kind
        // 1. The picture and video handlers below follow the same steps with kinds 2 and 3.
        holder.getView(R.id.tvAddText).setOnClickListener(new View.OnClickListener() {//添加文本
            @Override
            public void onClick(View view) {
                hideAddButtons(holder);
                if (articleListener != null) {
                    articleListener.onItemAdd(holder.getLayoutPosition(), 1);
                }
            }
        });
        holder.getView(R.id.tvAddPic).setOnClickListener(new View.OnClickListener() {//添加图片
            @Override
            public void onClick(View view) {
                hideAddButtons(holder);
                if (articleListener != null) {
                    articleListener.onItemAdd(holder.getLayoutPosition(), 2);
                }

            }
        });
        holder.getView(R.id.tvAddVideo).setOnClickListener(new View.OnClickListener() {//添加视频
            @Override
            public void onClick(View view) {
                hideAddButtons(holder);
                if (articleListener != null) {
                    articleListener.onItemAdd(holder.getLayoutPosition(), 3);
                }
            }
        });
    }


    /**
     * On API 24 and above the compact HTML mode is used, and older versions use the one-argument
     * fromHtml. Null or empty content is shown as an empty string instead of being parsed.
     */
    private void setHtmlContent(String htmlContent, BaseViewHolder holder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.setText(R.id.tvContent,
                    !TextUtils.isEmpty(htmlContent) ? Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_COMPACT) : "");
        } else {
            holder.setText(R.id.tvContent, !TextUtils.isEmpty(htmlContent) ? Html.fromHtml(htmlContent) : "");
        }
    }

    //图片九格内容
    private class PicGridAdapter extends BaseAdapter {
        public PicDeleteListener picDeleteListener;
        Context context;
        /**
         * Held by reference, so the removals in the delete handler change the list that
         * item.getSelectePic() returned for this Forum.
         */
        List<Uri> pictures;
        LayoutInflater inflater;
        int position;
        BaseViewHolder rowHolder;

        public PicGridAdapter(Context context, List<Uri> pictures, int position) {
            this.context = context;
            this.pictures = pictures;
            this.position = position;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public Uri getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder holder = null;

            // A recycled grid cell already carries its PicViewHolder as a tag. A new cell is
            // inflated and tagged so that later calls can reuse it.
            if (convertView != null) {
                holder = (PicViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.item_gridview_forum, null);
                holder = new PicViewHolder(convertView);
                convertView.setTag(holder);
            }

            final Uri uri = getItem(position);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.picImage.setImageURI(uri);

            // The position captured is the cell's index at the time getView ran. If only one
            // picture is left, removing it empties the grid and the listener is asked to delete
            // the whole article row. Otherwise the grid refreshes and the outer adapter's
            // notifyItemChanged rebinds the row, which builds a new grid adapter. For example,
            // deleting index 1 of 3 pictures leaves 2 and rebinds the row, while deleting the last
            // of 1 leaves 0 and reports the row's position.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pictures.size() == 1) {
                        pictures.remove(position);
                        notifyDataSetChanged();
                        if (articleListener != null) {
                            articleListener.onItemDelete(rowHolder.getLayoutPosition());
                        }
                    } else {
                        pictures.remove(position);
                        notifyDataSetChanged();
                        notifyItemChanged(rowHolder.getLayoutPosition());
                    }

                }
            });
            return convertView;
        }

        public void setPicDeleteListener(PicDeleteListener picDeleteListener) {
            this.picDeleteListener = picDeleteListener;
        }

        public class PicViewHolder {
            SimpleDraweeView picImage;
            ImageView deleteView;

            public PicViewHolder(View convertView) {
                picImage = (SimpleDraweeView) convertView.findViewById(R.id.sdv_image);
                deleteView = (ImageView) convertView.findViewById(R.id.picDelete);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent passed to onCreateViewHolder is taken to be the RecyclerView. It is stored
        // for showAddItem.
        mRecyclerView = (RecyclerView) parent;
        return super.onCreateViewHolder(parent, viewType);
    }


    //activity和adapter反应
    public void setOnArticleItemListner(PicEditListener listner) {
        this.articleListener = listner;
    }


    /**
     * 添加完内容之后显示隐藏的添加按钮
     *
     * @param position view布局的下标
     */
    public void showAddItem(int position) {
        // Walks all visible child views. The child at the clicked layout position
        // is skipped. Others get their add button back and their panel hidden. Rows without these
        // views are passed over.
        int count = mRecyclerView.getChildCount();
        // Only children attached right now are reached. Rows scrolled out of view are not changed
        // here.
        for (int index = 0; index < count; index++) {
            View view = mRecyclerView.getChildAt(index);
            if (mRecyclerView.getChildLayoutPosition(view) != position) {
                TextView btn = (TextView) view.findViewById(R.id.btnAddContent);
                RelativeLayout re = (RelativeLayout) view.findViewById(R.id.reAdd);
                if (btn != null)
                    btn.setVisibility(View.VISIBLE);
                if (re != null)
                    re.setVisibility(View.GONE);
            }
        }
    }

    /**
     * <p>Description:点击后隐藏点击添加</p>
     */
    private void hideAddButtons(BaseViewHolder holder) {
        // Puts the row in its collapsed state, with the add button visible and the reAdd panel
        // gone. This is the reverse of what the btnAddContent click sets.
        holder.setVisible(R.id.btnAddContent, true).setVisible(R.id.reAdd, false);
    }
}
