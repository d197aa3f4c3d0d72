/*
 * Looks up, by name and at run time, the arrays, colors, dimensions, drawables, view IDs, integers
 * and layouts this package uses, and caches each resolved ID in a static int field of a nested
 * class for its resource type. loadIds resolves all of them through Resources.getIdentifier
 * against the Context's package, and it must run before any field is read, since unset fields stay
 * 0. Many names match those resolved by the ResourceIds class in the chat package, but each class
 * keeps its own static fields, so loading one leaves the other's fields at 0.
 */
package com.lanvotec.plugin.sns.res;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {

	/**
	 * A name missing from the package gives 0 with no exception at this point; the failure
	 * surfaces only when the stored 0 is later passed to a Resources or View call. Because each
	 * line is independent, one absent resource does not stop the rest from resolving.
	 */
	public static void loadIds(Context context) {
		Resources res = context.getResources();
		// Lookups run against the application package of the given Context, so any Context of the
		// same app yields the same IDs.
		String pkgName = context.getPackageName();
		
		//lanvotec_invalid_deviceids
		Arrays.invalidDeviceIds = res.getIdentifier("lanvotec_invalid_deviceids", "array", pkgName);
		//elmetia_plugin_dialog_button_color
		Colors.dialogButtonColor = res.getIdentifier("elmetia_plugin_dialog_button_color", "color", pkgName);
		//elmetia_plugin_sns_dialog_loading_text_color
		Colors.snsDialogLoadingTextColor = res.getIdentifier("elmetia_plugin_sns_dialog_loading_text_color", "color", pkgName);
		//elmetia_plugin_sns_message_color
		Colors.snsMessageColor = res.getIdentifier("elmetia_plugin_sns_message_color", "color", pkgName);
		//lanvotec_dialog_listview_height
		Dimens.dialogListviewHeight = res.getIdentifier("lanvotec_dialog_listview_height", "dimen", pkgName);
		//lanvotec_dialog_listview_item_height
		Dimens.dialogListviewItemHeight = res.getIdentifier("lanvotec_dialog_listview_item_height", "dimen", pkgName);
		//lanvotec_foundation_pull_view_font_size
		Dimens.pullViewFontSize = res.getIdentifier("lanvotec_foundation_pull_view_font_size", "dimen", pkgName);
	
		//lanvotec_foundation_small
		Dimens.foundationSmall = res.getIdentifier("lanvotec_foundation_small", "dimen", pkgName);
	
		//lanvotec_foundation_spacing
		Dimens.foundationSpacing = res.getIdentifier("lanvotec_foundation_spacing", "dimen", pkgName);
	
		//lanvotec_foundation_spacing_big
		Dimens.foundationSpacingBig = res.getIdentifier("lanvotec_foundation_spacing_big", "dimen", pkgName);
	
		//lanvotec_foundation_spacing_superbig
		Dimens.foundationSpacingSuperbig = res.getIdentifier("lanvotec_foundation_spacing_superbig", "dimen", pkgName);
	
		//lanvotec_pull_refreshview_arrow
		Drawables.pullRefreshviewArrow = res.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable", pkgName);
		//elmetia_plugin_sns_button_close
		Drawables.snsButtonClose = res.getIdentifier("elmetia_plugin_sns_button_close", "drawable", pkgName);
		//elmetia_plugin_sns_button_close_normal
		Drawables.snsButtonCloseNormal = res.getIdentifier("elmetia_plugin_sns_button_close_normal", "drawable", pkgName);
		//elmetia_plugin_sns_button_close_pressed
		Drawables.snsButtonClosePressed = res.getIdentifier("elmetia_plugin_sns_button_close_pressed", "drawable", pkgName);
		//elmetia_plugin_sns_null
		Drawables.snsNull = res.getIdentifier("elmetia_plugin_sns_null", "drawable", pkgName);
		//lanvotec_dialog_contentview
		Ids.dialogContentview = res.getIdentifier("lanvotec_dialog_contentview", "id", pkgName);
		//lanvotec_dialog_message
		Ids.dialogMessage = res.getIdentifier("lanvotec_dialog_message", "id", pkgName);
		//lanvotec_dialog_negative_button
		Ids.dialogNegativeButton = res.getIdentifier("lanvotec_dialog_negative_button", "id", pkgName);
		//lanvotec_dialog_positive_button
		Ids.dialogPositiveButton = res.getIdentifier("lanvotec_dialog_positive_button", "id", pkgName);
		//lanvotec_dialog_title
		Ids.dialogTitle = res.getIdentifier("lanvotec_dialog_title", "id", pkgName);
		//lanvotec_dialog_title_container
		Ids.dialogTitleContainer = res.getIdentifier("lanvotec_dialog_title_container", "id", pkgName);
		//lanvotec_menu_dialog_cancel
		Ids.menuDialogCancel = res.getIdentifier("lanvotec_menu_dialog_cancel", "id", pkgName);
		//lanvotec_menu_dialog_item_button
		Ids.menuDialogItemButton = res.getIdentifier("lanvotec_menu_dialog_item_button", "id", pkgName);
		//lanvotec_menu_dialog_item_icon
		Ids.menuDialogItemIcon = res.getIdentifier("lanvotec_menu_dialog_item_icon", "id", pkgName);
		//lanvotec_menu_dialog_item_list
		Ids.menuDialogItemList = res.getIdentifier("lanvotec_menu_dialog_item_list", "id", pkgName);
		//lanvotec_menu_dialog_item_text
		Ids.menuDialogItemText = res.getIdentifier("lanvotec_menu_dialog_item_text", "id", pkgName);
		//lanvotec_menu_dialog_title
		Ids.menuDialogTitle = res.getIdentifier("lanvotec_menu_dialog_title", "id", pkgName);
		//lanvotec_pull_refreshview_image
		Ids.pullRefreshviewImage = res.getIdentifier("lanvotec_pull_refreshview_image", "id", pkgName);
		//lanvotec_pull_refreshview_progress
		Ids.pullRefreshviewProgress = res.getIdentifier("lanvotec_pull_refreshview_progress", "id", pkgName);
		//elmetia_plugin_auth_parentview
		Ids.authParentview = res.getIdentifier("elmetia_plugin_auth_parentview", "id", pkgName);
		//elmetia_plugin_sns_button_close
		Ids.snsButtonClose = res.getIdentifier("elmetia_plugin_sns_button_close", "id", pkgName);
		//elmetia_plugin_sns_scrollview
		Ids.snsScrollview = res.getIdentifier("elmetia_plugin_sns_scrollview", "id", pkgName);
		//elmetia_plugin_sns_webview
		Ids.snsWebview = res.getIdentifier("elmetia_plugin_sns_webview", "id", pkgName);
		//lanvotec_foundation_max_imageheight
		Integers.maxImageHeight = res.getIdentifier("lanvotec_foundation_max_imageheight", "integer", pkgName);
		//lanvotec_foundation_max_imagewidth
		Integers.maxImageWidth = res.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", pkgName);
		//lanvotec_pull_refreshview_head
		Layouts.pullRefreshviewHead = res.getIdentifier("lanvotec_pull_refreshview_head", "layout", pkgName);
		//elmetia_plugin_sns_native_auth
		Layouts.snsNativeAuth = res.getIdentifier("elmetia_plugin_sns_native_auth", "layout", pkgName);
		
	}
	
	/**
	 * Shadows java.util.Arrays inside ResourceIds; its field is an array resource ID, not an
	 * array, and is read with a call such as getStringArray.
	 */
	public static final class Arrays{
		public static int invalidDeviceIds;
	}
	
	/**
	 * Color IDs: Resources.getColor turns one into an ARGB value, while passing the ID itself
	 * where a color is expected gives a wrong color.
	 */
	public static final class Colors{
		public static int dialogButtonColor;
		public static int snsDialogLoadingTextColor;
		public static int snsMessageColor;
	}
	
	/**
	 * Dimension IDs to convert with getDimensionPixelSize or getDimension; the field itself is
	 * never a size in pixels.
	 */
	public static final class Dimens{
		public static int dialogListviewHeight;
		public static int dialogListviewItemHeight;
		public static int pullViewFontSize;
		public static int foundationSmall;
		public static int foundationSpacing;
		public static int foundationSpacingBig;
		public static int foundationSpacingSuperbig;
	}
	
	/**
	 * Drawable IDs; the close button's normal and pressed images are looked up separately from the
	 * button drawable itself, so each one resolves or fails on its own.
	 */
	public static final class Drawables{
		public static int pullRefreshviewArrow;
		public static int snsButtonClose;
		public static int snsButtonCloseNormal;
		public static int snsButtonClosePressed;
		public static int snsNull;
	}
	
	/**
	 * View IDs for findViewById; the last four are looked up only by this class, not by the chat
	 * package's ResourceIds.
	 */
	public static final class Ids{
		public static int dialogContentview;
		public static int dialogMessage;
		public static int dialogNegativeButton;
		public static int dialogPositiveButton;
		public static int dialogTitle;
		public static int dialogTitleContainer;
		public static int menuDialogCancel;
		public static int menuDialogItemButton;
		public static int menuDialogItemIcon;
		public static int menuDialogItemList;
		public static int menuDialogItemText;
		public static int menuDialogTitle;
		public static int pullRefreshviewImage;
		public static int pullRefreshviewProgress;
		public static int authParentview;
		/**
		 * Shares its resource name with Drawables.snsButtonClose but is a separate lookup of type
		 * id, so the two fields generally hold different values.
		 */
		public static int snsButtonClose;
		public static int snsScrollview;
		public static int snsWebview;
	}
	
	/**
	 * Integer resource IDs; the actual limits come from res.getInteger(Integers.maxImageWidth),
	 * and likewise for the height.
	 */
	public static final class Integers{
		public static int maxImageHeight;
		public static int maxImageWidth;
	}
	
	/**
	 * Layout IDs for LayoutInflater.inflate or setContentView.
	 */
	public static final class Layouts{
		public static int pullRefreshviewHead;
		public static int snsNativeAuth;
	}
}
