package com.elmetia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.GameInfoModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;

/**
 * One list row showing a single banner image for a GameInfoModel. getModel returns that model, or
 * null after release.
 */
public class BannerAdapter extends ListItem {
    protected GameInfoModel banner;

    public BannerAdapter(GameInfoModel card) {
        super();
        banner = card;
        ImageLoaderHolder.init();
        // Every bitmap this loader delivers gets rounded corners (radius 7) before it reaches the
        // view. Only loaded bitmaps pass through here.
        super.imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getBitmapLoader()) {
            @Override
            protected void onBitmapLoaded(View view, Bitmap bitmap) {
                Bitmap roundBitmap = BitmapUtil.getRoundedCornerBitmap(
                        bitmap, 7.0F);
                super.onBitmapLoaded(view, roundBitmap);
            }
        };
        super.imageUtils.setDefaultImage(R.drawable.imagePlaceholder);
    }

    @Override
    public ListItemModel getModel() {
        return banner;
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        // The holder lives in the view tag. A recycled convertView must come from this adapter's
        // layout, or the cast fails.
        if (convertView == null) {
            Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.banner_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, needBeautifyImage);
        bindListeners(holder);
        return convertView;
    }

    static class ViewHolder {

        /**
         * The image view to show the image
         */
        ImageView image;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.image = (ImageView) convertView
                .findViewById(R.id.bannerImage);
        return holder;
    }

    private void bindView(ViewHolder holder, boolean needAdjust) {
        if (banner != null && holder != null) {
            // With a null or empty URL nothing is loaded, so a recycled view keeps showing the
            // previous banner.
            if (banner.imageUrl != null && !"".equals(banner.imageUrl)
                    && holder != null) {
                // The needAdjust flag is passed inverted.
                super.imageUtils.loadImage(
                        ImageUrlUtils.buildUrl(banner.imageUrl,
                                ImageConfig.thumbnailSize, ImageConfig.thumbnailSize),
                        holder.image, !needAdjust);
            }
        }
    }

    private void bindListeners(ViewHolder holder) {
    }

    @Override
    public void release() {
        // Once released, bindView does nothing because of the null check.
        banner = null;
        super.release();
    }
}
