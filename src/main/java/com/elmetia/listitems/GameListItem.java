/*
 * Shows one GameInfoModel as a thumbnail row, loading its picture through the shared bitmap
 * loader.
 */
package com.elmetia.listitems;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.ListItem;
import com.elmetia.core.ListItemModel;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.GameInfoModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;

/** A game a user plays, shown by its picture in a profile's row of games. */
public class GameListItem extends ListItem {
	private final GameInfoModel game;

	public GameListItem(GameInfoModel game) {
		this.game = game;
		// Pictures use the bitmap loader, not the avatar loader, with imagePlaceholder as the
		// default image.
		imageUtils = new ImageUrlUtils(this, ImageLoaderHolder.getBitmapLoader());
		imageUtils.setDefaultImage(R.drawable.imagePlaceholder);
	}

	@Override
	public View getView(View convertView, boolean needBeautifyImage) {
		if (convertView == null) {
			convertView = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.kt_game_item, null);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.kt_game_item_icon);
		// A picture needs both a loader and a URL. The URL asks for ImageConfig.thumbnailSize in
		// both size arguments.
		if (imageUtils != null && game.imageUrl != null) {
			imageUtils.loadImage(ImageUrlUtils.buildUrl(game.imageUrl, ImageConfig.thumbnailSize, ImageConfig.thumbnailSize),
					icon, !needBeautifyImage);
		} else {
			// Setting the placeholder here keeps a recycled convertView from showing the previous
			// game's picture.
			icon.setImageResource(R.drawable.imagePlaceholder);
		}
		return convertView;
	}

	@Override
	public ListItemModel getModel() {
		return game;
	}
}
