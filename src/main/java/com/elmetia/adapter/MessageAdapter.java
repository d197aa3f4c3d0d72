package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.Notice;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchFeedbackListener;

/**
 * Notice row with a thumbnail, title, content and time. It shows at most one action button, chosen
 * by the notice type.
 */
public class MessageAdapter extends ListItem {
    protected Notice notice;

    public MessageAdapter(ViewListener delegate, Notice notice) {
        setListener(delegate);
        this.notice = notice;
        // Unlike the other adapters this does not call ImageLoaderHolder.init, so the bitmap
        // loader must already be usable.
        super.imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getBitmapLoader());
        super.imageUtils.setDefaultImage(R.drawable.imagePlaceholder);
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        if (convertView == null) {
            Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        prepareView();
        bindView(holder, needBeautifyImage);
        bindListeners(holder);
        return convertView;
    }

    static class ViewHolder {
        ImageView thumbnail;
        View rootView;
        TextView titleView;
        TextView contentView;
        TextView expandButton;
        TextView timeView;
        TextView rewardButton;
        TextView notifyButton;
        TextView deeplinkButton;
        TextView gotoTopicButton;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        Context context = AppContext.getContext();
        holder.thumbnail = (ImageView) convertView.findViewById(R.id.messageThumbnail);
        holder.titleView = (TextView) convertView.findViewById(R.id.itemTitle);
        holder.contentView = (TextView) convertView.findViewById(R.id.itemContent);
        holder.timeView = (TextView) convertView.findViewById(R.id.itemTime);
        holder.rewardButton = (TextView) convertView.findViewById(R.id.rewardButton);
        holder.notifyButton = (TextView) convertView.findViewById(R.id.notifyButton);
        holder.deeplinkButton = (TextView) convertView.findViewById(R.id.deeplinkButton);
        holder.gotoTopicButton = (TextView) convertView.findViewById(R.id.gotoTopicButton);
        holder.expandButton = (TextView) convertView.findViewById(R.id.expandButton);
        holder.rootView = convertView;
        return holder;
    }

    /**
     * Maps notice.type to a button kind: reward 1, notification with a URL 2, invite 3, deeplink
     * 4, gotopic 5. A notification without a URL, an unknown type or a null type gives 0. bindView
     * and bindListeners both switch on this result, so the two must stay in step.
     */
    private int getType() {
        if ("reward".equals(notice.type)) {
            return 1;
        } else if ("notification".equals(notice.type)) {
            if (!TextUtils.isEmpty(notice.url)) {
                return 2;
            }
        } else if ("invite".equals(notice.type)) {
            return 3;
        } else if ("deeplink".equals(notice.type)) {
            return 4;
        } else if ("gotopic".equals(notice.type)) {
            return 5;
        }
        return 0;
    }

    /**
     * Status "2" makes the reward button show as received and disabled. Any status other than "0"
     * renders the text gray. refresh rebinds the rows to show it.
     */
    private void markAsRead() {
        notice.status = "2";
        getAdapter().refresh();
    }

    /**
     * Maps the ideographic space U+3000 to an ASCII space, and full-width forms U+FF01 to U+FF5E
     * down by 0xFEE0 into ASCII. For example U+FF21 becomes 'A' (0x41). A null query throws.
     */
    public String toHalfWidth(String query) {
        char c[] = query.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    private void bindView(ViewHolder holder, boolean needBeautifyImage) {
        if (notice == null || holder == null) {
            return;
        }
        Context context = AppContext.getContext();
        if (TextUtils.isEmpty(notice.imageUrl)) {
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            super.imageUtils.loadImage(ImageUrlUtils.buildUrl(notice.imageUrl,
                            120, 120), holder.thumbnail,
                    !needBeautifyImage);
            holder.thumbnail.setVisibility(View.VISIBLE);
        }
        // Concatenating with "" turns a null title into the literal text "null".
        holder.titleView.setText(notice.title + "");
        // notice.content must be non-null, since toHalfWidth dereferences it.
        holder.contentView.setText(toHalfWidth(notice.content) + "");

        int blackColor = context.getResources().getColor(R.color.textBlack);
        int grayColor = context.getResources().getColor(R.color.textGray);
        // notice.status must be non-null. "0" shows black text, anything else gray.
        holder.titleView.setTextColor((notice.status.equals("0")) ? blackColor : grayColor);
        holder.contentView.setTextColor((notice.status.equals("0")) ? blackColor : grayColor);
        // The time is in seconds. The 1000L forces long math, so a value near 1.7e9 seconds does
        // not overflow int.
        holder.timeView.setText(Tools.formatTime(context, notice.time * 1000L)
                + "");

        // Collapsed notices are capped at 10 lines, expanded ones use the saved maxLines. The
        // expand button starts hidden, and the pre-draw check decides whether to show it.
        if (!notice.expanded) {
            holder.contentView.setMaxLines(10);
            holder.expandButton.setVisibility(View.GONE);
        } else {
            holder.contentView.setMaxLines(notice.maxLines);
            holder.expandButton.setVisibility(View.GONE);
        }

        // Every case sets all four buttons' visibility, because a recycled view may carry another
        // notice's button.
        switch (getType()) {
            case 1:
                holder.rewardButton.setEnabled(!notice.status.equals("2"));
                if (notice.status.equals("2")) {
                    holder.rewardButton.setText(R.string.rewardReceived);
                } else {
                    holder.rewardButton.setText(R.string.receiveReward);
                }
                holder.rewardButton.setVisibility(View.VISIBLE);
                holder.notifyButton.setVisibility(View.GONE);
                holder.deeplinkButton.setVisibility(View.GONE);
                holder.gotoTopicButton.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                holder.notifyButton.setEnabled(true);
                holder.notifyButton.setVisibility(View.VISIBLE);
                holder.rewardButton.setVisibility(View.GONE);
                holder.deeplinkButton.setVisibility(View.GONE);
                holder.gotoTopicButton.setVisibility(View.GONE);
                break;
            case 4:
                holder.deeplinkButton.setEnabled(true);
                holder.deeplinkButton.setVisibility(View.VISIBLE);
                holder.notifyButton.setVisibility(View.GONE);
                holder.rewardButton.setVisibility(View.GONE);
                holder.gotoTopicButton.setVisibility(View.GONE);
                break;
            case 5:
                holder.notifyButton.setVisibility(View.GONE);
                holder.rewardButton.setVisibility(View.GONE);
                holder.deeplinkButton.setVisibility(View.GONE);
                holder.gotoTopicButton.setVisibility(View.VISIBLE);
                break;
            default:
                holder.notifyButton.setVisibility(View.GONE);
                holder.rewardButton.setVisibility(View.GONE);
                holder.deeplinkButton.setVisibility(View.GONE);
                holder.gotoTopicButton.setVisibility(View.GONE);
                break;
        }

    }

    private void bindListeners(final ViewHolder holder) {
        if (holder == null) {
            return;
        }

        // Click listeners are attached only to the button visible for this type.
        switch (getType()) {
            case 1:
                holder.rewardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(4, notice);
                    }
                });
                holder.rewardButton.setOnTouchListener(new TouchFeedbackListener());
                break;
            case 2:
            case 3:
                holder.notifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(3, notice);
                    }
                });
                holder.notifyButton.setOnTouchListener(new TouchFeedbackListener());
                break;
            case 4:
                holder.deeplinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(5, notice);
                    }
                });
                holder.deeplinkButton.setOnTouchListener(new TouchFeedbackListener());
                break;
            case 5:
                holder.gotoTopicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEvent(7, notice);
                    }
                });
                break;
            default:
                break;
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(0, notice);
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                sendEvent(6, notice);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Line count is only valid after layout, so the check runs in the next pre-draw. It
        // unregisters itself first so it fires only once per bind.
        ViewTreeObserver vto = holder.contentView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.contentView.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                // 10 matches the collapsed cap set in bindView, so reaching it means the text may
                // be cut off.
                if (holder.contentView.getLineCount() >= 10) {
                    if (notice.expanded) {
                        holder.expandButton.setVisibility(View.GONE);
                    }
                    else {
                        holder.expandButton.setVisibility(View.VISIBLE);
                    }
                    holder.expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View arg0) {
                            // Expanding is recorded on the notice, so later rebinds take the
                            // expanded branch and stay open.
                            if (holder.expandButton.getVisibility() == View.VISIBLE) {
                                // expand
                                holder.contentView
                                        .setMaxLines(Integer.MAX_VALUE);
                                holder.expandButton.setVisibility(View.GONE);
                                notice.expanded = true;
                                notice.maxLines = Integer.MAX_VALUE;
                            }
                        }
                    });
                } else {
                    holder.expandButton.setVisibility(View.GONE);
                }
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    @Override
    public ListItemModel getModel() {
        return notice;
    }

    @Override
    public void onEvent(int action, int type, Object args) {
        // Only action 1, mark as read, is handled. Others are ignored.
        switch (action) {
            case 1:
                markAsRead();
                break;
        }
    }

    @Override
    public void release() {
        notice = null;
        super.release();
    }
}
