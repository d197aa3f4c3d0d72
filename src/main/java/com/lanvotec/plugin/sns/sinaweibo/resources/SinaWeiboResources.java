/*
 * Resolves Android resource ids at runtime by name instead of through generated R constants, and
 * keeps each one in a public static int. The ints are grouped into nested classes by resource
 * type. Every field starts at 0 and is filled only when loadResourceIds runs, so that method must
 * be called with a Context before any id is read. Lookups use the package name of that Context, so
 * the resources must exist in that package under exactly these names. A name that is not found
 * yields 0, which Android never uses as a valid resource id.
 */
package com.lanvotec.plugin.sns.sinaweibo.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * 封装获取SinaWeiboResources中资源的类
 * 
 *
 */
public class SinaWeiboResources {
    /**
     * Ids of array resources, to be read with calls such as Resources.getStringArray; the class
     * stores ids, not the arrays.
     */
    public static final class ArrayIds {
        public static int errorDeviceIds;
        public static int shareableTargets;
    }

    /**
     * Color resource ids, not ARGB values; each one still has to be resolved through Resources to
     * get a color.
     */
    public static final class ColorIds {
        public static int dialogButtonColor;
        public static int dialogLoadingTextColor;
        public static int messageColor;
    }

    /**
     * Dimension resource ids, not sizes; getDimension or getDimensionPixelSize turns one into
     * pixels for the current screen density.
     */
    public static final class DimenIds {

        public static int horizontalMargin;
        public static int verticalMargin;
        public static int dialogListViewHeight;
        public static int dialogListViewItemHeight;
        public static int pullViewFontSize;
        public static int smallSpacing;
        public static int spacing;
        public static int spacingBig;
        public static int spacingSuperBig;
    }

    /**
     * Drawable ids. snsButtonClose shares its resource name with ViewIds.snsButtonCloseId, and the
     * two resolve separately because getIdentifier also matches on the type.
     */
    public static final class DrawableIds {

        public static int pullRefreshArrow;
        public static int sinaShareIcon;
        public static int snsButtonClose;
        public static int snsButtonCloseNormal;
        public static int snsButtonClosePressed;
        public static int snsLoading;
        public static int snsLoadingBg;
        public static int snsNull;
    }

    /**
     * Ids of integer resources, not the limits themselves:
     * Resources.getInteger(IntegerIds.maxImageWidth) returns the configured width.
     */
    public static final class IntegerIds {
        public static int maxImageHeight;
        public static int maxImageWidth;
        public static int sinaWeiboPropPriority;
    }

    /**
     * Layout ids to pass to LayoutInflater.inflate; a value still at 0 there fails with
     * Resources.NotFoundException.
     */
    public static final class LayoutIds {
        public static int pullRefreshHead;
        public static int snsLoadingLayout;
        public static int snsLoadingBgLayout;
        public static int nativeAuth;
    }

    /**
     * String ids for error texts, suggestions, property values and dialog labels, read with
     * getString once resolved.
     */
    public static final class StringIds {
        public static int errorNecessaryPermissionDescriptionNotSet;
        public static int errorNecessaryPermissionNotSet;
        public static int errorNetworkNotInline;
        public static int errorNetworkSet;
        public static int errorNetworkUnavailable;

        public static int errorDescriptionGetDbParamsFail;
        public static int errorDescriptionMissActivity;
        public static int errorDescriptionTargetNull;
        public static int errorFailureReasonGetDbParamsFail;
        public static int errorFailureReasonMissActivity;
        public static int errorFailureReasonTargetNull;
        public static int errorImageSizeOut;
        public static int errorMissParams;
        public static int errorSinaShareSupportType;

        public static int propCategory;
        public static int propDisableFeatures;
        public static int propName;
        public static int propRegion;
        public static int propShareTypeImage;
        public static int propShareTypeImagePath;
        public static int propVersion;
        public static int suggestionCompressImage;
        public static int suggestionMissActivity;
        public static int suggestionSetNecessaryPermission;
        public static int suggestionUnknown;
        public static int propFriendsHintVisibility;
        public static int snsNameSinaWeibo;
        public static int snsErrorAppUnavailable;
        public static int snsErrorInstallApp;
        public static int snsErrorNotInstallApp;
        public static int dialogWaiting;
    }

    /**
     * View ids for findViewById within inflated layouts and dialogs.
     */
    public static final class ViewIds {
        public static int dialogContentView;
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
        public static int pullRefreshImage;
        public static int pullRefreshProgress;
        public static int authParentView;
        public static int snsButtonCloseId;
        public static int snsLoadingAnim;
        public static int snsLoadingHint;
        public static int snsScrollView;
        public static int snsWebView;
    }

    /**
     * Overwrites every field on each call, so it can be called again and the latest call wins.
     * Doing the by-name lookups here lets later code read a plain int field.
     */
    public static void loadResourceIds(Context context) {
        // Resources and the package name come from the same Context, so identifiers are searched
        // in that application's package.
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        // errorDeviceIds is looked up under a name equal to its field name, unlike the longer
        // names around it; if that resource is absent the field stays 0.
        ArrayIds.errorDeviceIds = resources.getIdentifier("errorDeviceIds", "array", packageName);
        ArrayIds.shareableTargets = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_shareable_targets", "array", packageName);

        // A missing color leaves 0 in its field. Passing 0 to Resources.getColor throws
        // Resources.NotFoundException, so a renamed resource fails at its first use, not here.
        ColorIds.dialogButtonColor = resources.getIdentifier("elmetia_plugin_dialog_button_color", "color", packageName);
        ColorIds.dialogLoadingTextColor = resources.getIdentifier("elmetia_plugin_sns_dialog_loading_text_color", "color", packageName);
        ColorIds.messageColor = resources.getIdentifier("elmetia_plugin_sns_message_color", "color", packageName);

        // The first two names are plain activity margin names, so they resolve to whatever the
        // host package defines under those names.
        DimenIds.horizontalMargin = resources.getIdentifier("activity_horizontal_margin", "dimen", packageName);
        DimenIds.verticalMargin = resources.getIdentifier("activity_vertical_margin", "dimen", packageName);
        DimenIds.dialogListViewHeight = resources.getIdentifier("lanvotec_dialog_listview_height", "dimen", packageName);
        DimenIds.dialogListViewItemHeight = resources.getIdentifier("lanvotec_dialog_listview_item_height", "dimen", packageName);
        DimenIds.pullViewFontSize = resources.getIdentifier("lanvotec_foundation_pull_view_font_size", "dimen", packageName);
        DimenIds.smallSpacing = resources.getIdentifier("lanvotec_foundation_small", "dimen", packageName);
        DimenIds.spacing = resources.getIdentifier("lanvotec_foundation_spacing", "dimen", packageName);
        DimenIds.spacingBig = resources.getIdentifier("lanvotec_foundation_spacing_big", "dimen", packageName);
        DimenIds.spacingSuperBig = resources.getIdentifier("lanvotec_foundation_spacing_superbig", "dimen", packageName);

        // Each assignment is independent of the others, so lines can be reordered or removed one
        // at a time without affecting the rest.
        DrawableIds.pullRefreshArrow = resources.getIdentifier("lanvotec_pull_refreshview_arrow", "drawable", packageName);
        DrawableIds.sinaShareIcon = resources.getIdentifier("lanvotec_sns_icon_sharesdk_sina_m", "drawable", packageName);
        DrawableIds.snsButtonClose = resources.getIdentifier("elmetia_plugin_sns_button_close", "drawable", packageName);
        DrawableIds.snsButtonCloseNormal = resources.getIdentifier("elmetia_plugin_sns_button_close_normal", "drawable", packageName);
        DrawableIds.snsButtonClosePressed = resources.getIdentifier("elmetia_plugin_sns_button_close_pressed", "drawable", packageName);
        DrawableIds.snsLoading = resources.getIdentifier("elmetia_plugin_sns_loading", "drawable", packageName);
        DrawableIds.snsLoadingBg = resources.getIdentifier("elmetia_plugin_sns_loading_bg", "drawable", packageName);
        DrawableIds.snsNull = resources.getIdentifier("elmetia_plugin_sns_null", "drawable", packageName);

        // The "id" type matches view ids declared with @+id or in an ids resource, which is what
        // findViewById expects.
        ViewIds.dialogContentView = resources.getIdentifier("lanvotec_dialog_contentview", "id", packageName);
        ViewIds.dialogMessage = resources.getIdentifier("lanvotec_dialog_message", "id", packageName);
        ViewIds.dialogNegativeButton = resources.getIdentifier("lanvotec_dialog_negative_button", "id", packageName);
        ViewIds.dialogPositiveButton = resources.getIdentifier("lanvotec_dialog_positive_button", "id", packageName);
        ViewIds.dialogTitle = resources.getIdentifier("lanvotec_dialog_title", "id", packageName);
        ViewIds.dialogTitleContainer = resources.getIdentifier("lanvotec_dialog_title_container", "id", packageName);
        ViewIds.menuDialogCancel = resources.getIdentifier("lanvotec_menu_dialog_cancel", "id", packageName);
        ViewIds.menuDialogItemButton = resources.getIdentifier("lanvotec_menu_dialog_item_button", "id", packageName);
        ViewIds.menuDialogItemIcon = resources.getIdentifier("lanvotec_menu_dialog_item_icon", "id", packageName);
        ViewIds.menuDialogItemList = resources.getIdentifier("lanvotec_menu_dialog_item_list", "id", packageName);
        ViewIds.menuDialogItemText = resources.getIdentifier("lanvotec_menu_dialog_item_text", "id", packageName);
        ViewIds.menuDialogTitle = resources.getIdentifier("lanvotec_menu_dialog_title", "id", packageName);
        ViewIds.pullRefreshImage = resources.getIdentifier("lanvotec_pull_refreshview_image", "id", packageName);
        ViewIds.pullRefreshProgress = resources.getIdentifier("lanvotec_pull_refreshview_progress", "id", packageName);
        ViewIds.authParentView = resources.getIdentifier("elmetia_plugin_auth_parentview", "id", packageName);
        // Same name as the close-button drawable above, but the "id" type makes getIdentifier
        // return a different number.
        ViewIds.snsButtonCloseId = resources.getIdentifier("elmetia_plugin_sns_button_close", "id", packageName);
        ViewIds.snsLoadingAnim = resources.getIdentifier("elmetia_plugin_sns_loading_anim", "id", packageName);
        ViewIds.snsLoadingHint = resources.getIdentifier("elmetia_plugin_sns_loading_hint", "id", packageName);
        ViewIds.snsScrollView = resources.getIdentifier("elmetia_plugin_sns_scrollview", "id", packageName);
        ViewIds.snsWebView = resources.getIdentifier("elmetia_plugin_sns_webview", "id", packageName);

        // These keep the resource ids only; the actual limits come later from Resources.getInteger
        // with these ids.
        IntegerIds.maxImageHeight = resources.getIdentifier("lanvotec_foundation_max_imageheight", "integer", packageName);
        IntegerIds.maxImageWidth = resources.getIdentifier("lanvotec_foundation_max_imagewidth", "integer", packageName);
        IntegerIds.sinaWeiboPropPriority = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_priority", "integer", packageName);

        // The two sns loading layouts reuse the names of the loading drawables; the "layout" type
        // argument selects the layout files instead.
        LayoutIds.pullRefreshHead = resources.getIdentifier("lanvotec_pull_refreshview_head", "layout", packageName);
        LayoutIds.snsLoadingLayout = resources.getIdentifier("elmetia_plugin_sns_loading", "layout", packageName);
        LayoutIds.snsLoadingBgLayout = resources.getIdentifier("elmetia_plugin_sns_loading_bg", "layout", packageName);
        LayoutIds.nativeAuth = resources.getIdentifier("elmetia_plugin_sns_native_auth", "layout", packageName);

        // A failed string lookup leaves only its own field at 0 and does not stop the lookups that
        // follow.
        StringIds.errorNecessaryPermissionDescriptionNotSet = resources.getIdentifier("lanvotec_sharesdk_error_sinaweibo_necessary_description_perssion_not_set", "string", packageName);
        StringIds.errorNecessaryPermissionNotSet = resources.getIdentifier("lanvotec_sharesdk_error_sinaweibo_necessary_perssion_not_set", "string", packageName);
        StringIds.errorNetworkNotInline = resources.getIdentifier("lanvotec_sharesdk_error_sinaweibo_network_not_inline", "string", packageName);
        StringIds.errorNetworkSet = resources.getIdentifier("lanvotec_sharesdk_error_sinaweibo_network_set", "string", packageName);
        StringIds.errorNetworkUnavailable = resources.getIdentifier("lanvotec_sharesdk_error_sinaweibo_network_unavailable", "string", packageName);
        StringIds.errorDescriptionGetDbParamsFail = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_description_getdb_params_fail", "string", packageName);
        StringIds.errorDescriptionMissActivity = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_description_miss_activity", "string", packageName);
        StringIds.errorDescriptionTargetNull = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_description_target_null", "string", packageName);
        StringIds.errorFailureReasonGetDbParamsFail = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_failureReason_getdb_params_fail", "string", packageName);
        StringIds.errorFailureReasonMissActivity = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_failureReason_miss_activity", "string", packageName);
        StringIds.errorFailureReasonTargetNull = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_failureReason_target_null", "string", packageName);
        StringIds.errorImageSizeOut = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_imagesize_out", "string", packageName);
        StringIds.errorMissParams = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_miss_params", "string", packageName);
        StringIds.errorSinaShareSupportType = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_error_sinashare_support_type", "string", packageName);
        StringIds.propCategory = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_category", "string", packageName);
        StringIds.propDisableFeatures = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_disable_features", "string", packageName);
        StringIds.propName = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_name", "string", packageName);
        StringIds.propRegion = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_region", "string", packageName);
        StringIds.propShareTypeImage = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_sharetype_image", "string", packageName);
        StringIds.propShareTypeImagePath = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_sharetype_imagepath", "string", packageName);
        StringIds.propVersion = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_prop_version", "string", packageName);
        StringIds.suggestionCompressImage = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_suggestion_compress_image", "string", packageName);
        StringIds.suggestionMissActivity = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_suggestion_miss_activity", "string", packageName);
        StringIds.suggestionSetNecessaryPermission = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_suggestion_set_necessary_perssion", "string", packageName);
        // getIdentifier matches names literally, so this lookup resolves only while the resource
        // keeps the exact spelling used here, unknow included.
        StringIds.suggestionUnknown = resources.getIdentifier("lanvotec_sharesdk_sinaweibo_suggestion_unknow", "string", packageName);
        StringIds.propFriendsHintVisibility = resources.getIdentifier("lanvotec_sinaweibo_prop_friends_hint_visibility", "string", packageName);
        StringIds.snsNameSinaWeibo = resources.getIdentifier("lanvotec_sns_name_sharesdk_sinaweibo", "string", packageName);
        StringIds.snsErrorAppUnavailable = resources.getIdentifier("lanvotec_sns_sharesdk_error_sinaweibo_error_app_unavailable", "string", packageName);
        StringIds.snsErrorInstallApp = resources.getIdentifier("lanvotec_sns_sharesdk_error_sinaweibo_error_install_app", "string", packageName);
        StringIds.snsErrorNotInstallApp = resources.getIdentifier("lanvotec_sns_sharesdk_error_sinaweibo_error_not_install_app", "string", packageName);
        StringIds.dialogWaiting = resources.getIdentifier("elmetia_plugin_sns_dialog_waiting", "string", packageName);
    }
}
