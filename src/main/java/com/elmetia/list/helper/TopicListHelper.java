package com.elmetia.list.helper;

import android.widget.ListView;

import com.elmetia.adapter.AnnouncementItem;
import com.elmetia.adapter.TopicItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.TopicListAdapter;
import com.elmetia.core.ui.ViewListener;
import com.elmetia.model.AnnouncementModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicModel;

import java.util.ArrayList;

/** Shows pages of topics (Topic, or TopicModel holding a topic or an announcement) as rows of a page's list. */
public class TopicListHelper {
    private final ViewListener listener;
    private final ListView listView;

    public TopicListHelper(ViewListener listener, ListView listView) {
        this.listener = listener;
        this.listView = listView;
    }

    /** The first page takes the place of the rows shown, a later one is added under them. */
    public void showTopics(ArrayList<GameModel> models, boolean firstPage) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        for (int i = 0; models != null && i < models.size(); i++) {
            GameModel model = models.get(i) instanceof TopicModel ? ((TopicModel) models.get(i)).data : models.get(i);
            if (model instanceof Topic) {
                items.add(new TopicItem(listener, (Topic) model));
            } else if (model instanceof AnnouncementModel) {
                items.add(new AnnouncementItem((AnnouncementModel) model, listener, i));
            }
        }
        TopicListAdapter adapter = TopicListAdapter.fromListView(listView);
        if (firstPage || adapter == null) {
            new TopicListAdapter(listView.getContext(), listView, items).attach();
        } else {
            adapter.addItems(items);
            adapter.refresh();
        }
    }
}
