/*
 * Shows one string as a clickable label row. getView inflates or reuses a row, and bindView sets
 * the text in the textBlack color. Clicking the row's root view sends the text to the listener as
 * event 2. getModel returns null, so no model backs these rows, and onEvent ignores every event.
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
import com.elmetia.res.R;

public class LabelAdapter extends ListItem {
    /**
     * Protected, so subclasses can read or replace the label text.
     */
    protected String text;
    private View.OnClickListener clickListener;

    static class ViewHolder {
        TextView label;
        View rootView;
    }

    public LabelAdapter(ViewListener delegate, String text) {
        setListener(delegate);
        this.text = text;
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        if (convertView == null) {
            Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(R.layout.label_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is cast to this ViewHolder, so a recycled row must come from label_item
            // through this adapter.
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, needBeautifyImage);
        bindListeners(holder);
        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.label = (TextView) convertView.findViewById(R.id.labelText);
        holder.rootView = convertView;
        return holder;
    }

    private void bindView(ViewHolder holder, boolean needBeautifyImage) {
        // A null text leaves the recycled row's previous text and color in place.
        if (text != null && holder != null) {
            Context context = AppContext.getContext();
            holder.label.setText(text + "");
            // The color is set on every bind, so a recycled row ends up textBlack whatever it
            // showed before.
            int blackColor = context.getResources()
                    .getColor(R.color.textBlack);
            holder.label.setTextColor(blackColor);
        }
    }

    private void bindListeners(ViewHolder holder) {
        if (holder != null) {
            holder.rootView.setOnClickListener(getClickListener());
        }
    }

    /**
     * Created on first bind and shared by every later bind. It reads text only when clicked, so
     * after release a click sends event 2 with null.
     */
    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendEvent(2,
                            text);
                }
            };
        }
        return clickListener;
    }

    @Override
    public void release() {
        text = null;
        super.release();
    }

    /**
     * Events from the listener are ignored.
     */
    @Override
    public void onEvent(int action, int type, Object args) {

    }

    @Override
    public ListItemModel getModel() {
        return null;
    }
}
