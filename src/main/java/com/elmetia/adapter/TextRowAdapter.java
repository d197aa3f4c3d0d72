/*
 * Shows one string in a clickable row. getView inflates text_row_item, or reuses a recycled row
 * through its ViewHolder tag. bindView sets the label, and a cached click listener on the root
 * view sends the text as event 1. getModel returns null, so no model backs these rows.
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

public class TextRowAdapter extends ListItem {
    private String text;
    private View.OnClickListener clickListener;

    static class ViewHolder {
        View rootView;
        TextView label;
    }

    public TextRowAdapter(ViewListener delegate, String text, int index) {
        setListener(delegate);
        this.text = text;
    }

    @Override
    public ListItemModel getModel() {
        return null;
    }

    @Override
    public View getView(View convertView, boolean needBeautifyImage) {
        ViewHolder holder = null;
        if (convertView == null) {
            Context context = AppContext.getContext();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.text_row_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is cast to this ViewHolder, so a recycled row must have been built by this
            // adapter.
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, needBeautifyImage);
        bindListeners(holder);
        return convertView;
    }

    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.rootView = convertView;
        holder.label = (TextView) convertView.findViewById(R.id.textRowLabel);
        return holder;
    }

    private void bindView(ViewHolder holder, boolean needBeautifyImage) {
        // A null text leaves the recycled row's earlier label showing.
        if (text != null) {
            holder.label.setText(text);
        }
    }

    private void bindListeners(ViewHolder holder) {
        View.OnClickListener listener = getClickListener();
        holder.rootView.setOnClickListener(listener);
    }

    /**
     * Built on the first bind and reused after that. text is read only when clicked, so after
     * release a click sends event 1 with null.
     */
    private View.OnClickListener getClickListener() {
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent(1, text);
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
}
