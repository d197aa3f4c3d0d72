/*
 * Resolves resource IDs by name at run time and stores them in static int fields, with one nested
 * class per resource type, so code in this package can use them without a generated R class of its
 * own. loadIds fills every field in one pass through Resources.getIdentifier, looking each name up
 * in the package of the given Context. Until loadIds has run, every field holds its default 0, so
 * it must be called before any field is read. The fields hold resource IDs, not the resources'
 * values.
 */
package com.lanvotec.plugin.chat.taldelor.res;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {

	/**
	 * Each lookup is independent: getIdentifier returns 0 when no resource of that name and type
	 * exists, and that 0 is stored without any error, so a missing resource shows up only later,
	 * when the ID is used, typically as a Resources.NotFoundException. Calling this again
	 * reassigns the same IDs for the same package, so repeat calls leave the fields unchanged.
	 */
	public static void loadIds(Context context) {
		Resources res = context.getResources();
		// The Context's package name, not this class's Java package, decides where names are
		// searched, so these resources must be packaged into the application that the Context
		// belongs to.
		String pkgName = context.getPackageName();
		
		//errorDeviceIds
		Arrays.errorDeviceIds = res.getIdentifier("errorDeviceIds", "array", pkgName);
		//activity_horizontal_margin
		Dimens.activityHorizontalMargin = res.getIdentifier("activity_horizontal_margin", "dimen", pkgName);
		//activity_vertical_margin
		Dimens.activityVerticalMargin = res.getIdentifier("activity_vertical_margin", "dimen", pkgName);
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
	
		//ic_launcher
		Drawables.icLauncher = res.getIdentifier("ic_launcher", "drawable", pkgName);
		//lanvotec_pull_refreshview_arrow
		Drawables.pullRefreshviewArrow = res.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable", pkgName);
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
		//lanvotec_foundation_max_imageheight
		Integers.maxImageHeight = res.getIdentifier("lanvotec_foundation_max_imageheight", "integer", pkgName);
		//lanvotec_foundation_max_imagewidth
		Integers.maxImageWidth = res.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", pkgName);
		//lanvotec_taldelor_prop_priority
		Integers.taldelorPropPriority = res.getIdentifier("lanvotec_taldelor_prop_priority", "integer", pkgName);
		//lanvotec_pull_refreshview_head
		Layouts.pullRefreshviewHead = res.getIdentifier("lanvotec_pull_refreshview_head", "layout", pkgName);
		//app_name
		Strings.appName = res.getIdentifier("app_name", "string", pkgName);
		//lanvotec_taldelor_prop_category
		Strings.propCategory = res.getIdentifier("lanvotec_taldelor_prop_category", "string", pkgName);
		//lanvotec_taldelor_prop_disabled_actions
		Strings.propDisabledActions = res.getIdentifier("lanvotec_taldelor_prop_disabled_actions", "string", pkgName);
		//lanvotec_taldelor_prop_name
		Strings.propName = res.getIdentifier("lanvotec_taldelor_prop_name", "string", pkgName);
		//lanvotec_taldelor_prop_region
		Strings.propRegion = res.getIdentifier("lanvotec_taldelor_prop_region", "string", pkgName);
		//lanvotec_taldelor_prop_version
		Strings.propVersion = res.getIdentifier("lanvotec_taldelor_prop_version", "string", pkgName);
		
	}
	
	/**
	 * Because it is named Arrays, this nested class shadows java.util.Arrays anywhere inside
	 * ResourceIds, so that utility needs its fully qualified name here. Its field is an array
	 * resource ID, for calls such as getStringArray or getIntArray.
	 */
	public static final class Arrays{
		public static int errorDeviceIds;
	}
	
	/**
	 * Dimension IDs: pass one to Resources.getDimensionPixelSize or getDimension to get a size,
	 * since the int itself is an ID and not a pixel count.
	 */
	public static final class Dimens{
		public static int activityHorizontalMargin;
		public static int activityVerticalMargin;
		public static int dialogListviewHeight;
		public static int dialogListviewItemHeight;
		public static int pullViewFontSize;
		public static int foundationSmall;
		public static int foundationSpacing;
		public static int foundationSpacingBig;
		public static int foundationSpacingSuperbig;
	}
	
	/**
	 * Drawable IDs for use with setImageResource or getDrawable.
	 */
	public static final class Drawables{
		public static int icLauncher;
		public static int pullRefreshviewArrow;
	}
	
	/**
	 * View IDs declared in XML, used with findViewById on views inflated from layouts that define
	 * them; a 0 here means the name was not found.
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
	}
	
	/**
	 * These are integer resource IDs, not the integers themselves: the maximum image height comes
	 * from res.getInteger(Integers.maxImageHeight), while reading the field alone yields only its
	 * ID.
	 */
	public static final class Integers{
		public static int maxImageHeight;
		public static int maxImageWidth;
		public static int taldelorPropPriority;
	}
	
	/**
	 * Layout ID to pass to LayoutInflater.inflate.
	 */
	public static final class Layouts{
		public static int pullRefreshviewHead;
	}
	
	/**
	 * String IDs, resolved with Context.getString or Resources.getString so that the text for the
	 * current locale is returned.
	 */
	public static final class Strings{
		public static int appName;
		public static int propCategory;
		public static int propDisabledActions;
		public static int propName;
		public static int propRegion;
		public static int propVersion;
	}
}
