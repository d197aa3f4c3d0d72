/*
 * Draws one announcement row among a list's topics: getView inflates elmetia_announcement_item
 * only when no recycled view is given, fills title and content from the AnnouncementModel, and
 * picks one of two background colours by the parity of index. A tap sends ACTION_OPEN with the
 * model's url to the ViewListener given to the constructor.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.model.AnnouncementModel;
import com.elmetia.res.R;

/**
 * An announcement among a list's topics, its place (index) in its page shading it apart from the next; a tap
 * opens its link (ACTION_OPEN, the URL).
 */
public class AnnouncementItem extends ListItem {
    /**
     * Differs from TopicItem.ACTION_OPEN, which is 1.
     */
    public static final int ACTION_OPEN = 4;

    private final AnnouncementModel model;
    private final int index;

    public AnnouncementItem(AnnouncementModel model, ViewListener listener, int index) {
        this.model = model;
        this.index = index;
        setListener(listener);
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        Context context = AppContext.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.elmetia_announcement_item, null);
        }
        // Indexes 0, 2 and 4 get elmetia_announcement_bg, 1 and 3 the alt colour; it is set on
        // every call because a recycled view may carry the other one.
        convertView.setBackgroundResource(index % 2 == 0 ? R.color.elmetia_announcement_bg : R.color.elmetia_announcement_bg_alt);
        ((TextView) convertView.findViewById(R.id.itemTitle)).setText(model.title);
        ((TextView) convertView.findViewById(R.id.itemContent)).setText(model.content);
        // Set again on each bind so a recycled view opens this row's url, not the one from its
        // previous row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(ACTION_OPEN, model.url);
            }
        });
        return convertView;
    }

    @Override
    public ListItemModel getModel() {
        return model;
    }
}
