/*
 * Posts content to a social-network target through the plugin layer, and builds the pop-up menu
 * from which the user picks that target. showShareMenu collects targets from plugins that support
 * posting, and optionally inviting, orders them and hands the menu to PopupOptions. Tapping an
 * item either posts an invite notification or calls share. share logs a click event and chooses
 * how to attach an image from the target's "image.path.type" property. It then calls
 * KTSNS.postStatus with one callback that reports success or failure, may request a share reward,
 * and forwards to options.callback.
 */
package com.elmetia.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.lanvotec.cache.ImageCache;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestListener;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.KTPlugin;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapLoadListener;
import com.elmetia.analytics.EventTracker;
import com.elmetia.core.AppContext;
import com.elmetia.core.CoreFlags;
import com.elmetia.core.CoreManager;
import com.elmetia.core.ImageConfig;
import com.elmetia.core.RegionProvider;
import com.elmetia.core.UserManager;
import com.elmetia.core.api.RequestApi;
import com.elmetia.core.ui.PopupOptions;
import com.elmetia.loader.ImageLoaderHolder;
import com.elmetia.model.AnalyticsConfig;
import com.elmetia.model.RewardModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlUtils;
import com.elmetia.tools.ToastUtils;
import com.elmetia.widget.menu.ItemDialog;
import com.elmetia.widget.menu.ItemMenu;
import com.elmetia.widget.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class SnsShareHelper {
    
    /**
     * sns is the plugin name used for the KTSNS calls and the error text; snsDisplayName is logged
     * with both events and passed through to postStatus. The method returns at once, and the
     * result arrives through options.callback, in some image modes only after an asynchronous
     * bitmap load.
     */
    public static void share(final String sns, final String snsDisplayName, final Object shareImage, final ShareOptions options){

        final String text = options.content;//分享文本
        CoreManager.setSharing(true);
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("sns", snsDisplayName);

        int photoFlag = 0;
        String photoUrl = null;
        if(shareImage instanceof  byte[]){
            byte[] data = (byte[])shareImage;
        }
        
        // Logs the click under the "sns" key before any plugin call; a success logs a second event
        // with the same key.
        EventTracker.logEvent(AppContext.getContext(), options.clickEvent, parameters);

        // The cast throws ClassCastException if the app context is not an Activity; the activity
        // serves every plugin call and the resource strings in the failure toast.
        final Activity activity = (Activity) AppContext.getContext();
        
        // This one callback is passed to every postStatus branch below, so success and failure
        // handling is the same whatever image mode was used.
        final KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback() {
            
            @Override
            public void onExecutionSuccess(Object obj) {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("sns", snsDisplayName);
                EventTracker.logEvent(AppContext.getContext(), options.successEvent, parameters);
                ToastUtils.show(R.string.share_success);
                if(options.rewardEnabled){
                    // The reward request does not wait: options.callback runs right after it is
                    // sent, and its outcome changes neither the toast nor the caller's callback.
                    RequestApi.requestShareReward(options.rewardEvent, new KTNetRequestListener() {
                        
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean success, Object successObj,
                                Object failureObj) {
                            if(success){
                                RewardModel model = (RewardModel) successObj;
                                // The user is refreshed only when the server marks the share as
                                // rewarded; a failed request is just logged.
                                if(model.rewarded){
                                	UserManager.getInstance().refresh();
                                }
                            }else{
                            	KTLog.d("KTSNSUtils", "request reward to sns share fail");
                            }
                        }
                    });
                }
                
                if(options.callback != null){
                    options.callback.onExecutionSuccess(obj);
                }
                
            }
            
            @Override
            public void onExecutionFailure(KTPluginError obj) {
                // Codes 11001, 11008 and 11009 each get their own message, and 11005 and any other
                // code get the generic failure toast. For 11001 the target's localized name is
                // filled into the resource format after ToastUtils.convertFormat.
                switch(obj.code){
                case 11001:
                    String format = activity.getString(R.string.share_sns_error_format);
                    ToastUtils.show(String.format(ToastUtils.convertFormat(format), KTSNS.localizedName(activity, sns, null)));
                    break;
                case 11005:
                    ToastUtils.show(R.string.share_failed);
                    break;
                case 11008:
                    ToastUtils.show(R.string.share_error_content);
                    break;
                case 11009:
                    ToastUtils.show(R.string.share_error_permission);
                    break;
                default:
                    ToastUtils.show(R.string.share_failed);
                    break;
                }
                
                if(options.callback != null){
                    options.callback.onExecutionFailure(obj);
                }
            }
            
        };
        
        
        
        //一些默认参数
        final String title = AnalyticsConfig.shareTitle;
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the configured share
        // URL.
        String link = (TextUtils.isEmpty(options.url)) ? AnalyticsConfig.shareUrl : options.url;
        // Both properties are read per target. typeTag picks between a photo and the app icon, and
        // pathTag picks whether postStatus gets a URL, a local file path or a Bitmap.
        String typeTag = (String)KTSNS.getProperty(activity, sns, "image.type");
        String pathTag = (String)KTSNS.getProperty(activity, sns, "image.path.type"); //path or data or url
        
        
        // The app icon URL is the default image in every mode, and it is resized to a square of
        // ImageConfig.iconSize before use.
        String imageUrl = AnalyticsConfig.appIconUrl;
        if(!TextUtils.isEmpty(pathTag)){
            if("url".equals(pathTag)){
                if("photo".equals(typeTag) && photoFlag != 0){
                    photoUrl = ImageUrlUtils.buildUrl(photoUrl, ImageConfig.photoWidth, ImageConfig.photoHeight);
                    
                    KTSNS.postStatus(activity, sns, snsDisplayName, title, text, photoUrl, link, callback);
                }else{
                    if(!TextUtils.isEmpty(imageUrl)){//分享app icon
                        imageUrl = ImageUrlUtils.buildUrl(imageUrl, ImageConfig.iconSize, ImageConfig.iconSize);
                        KTLog.d("KTSNSUtils", "appIconUrl ="+imageUrl);
                        KTSNS.postStatus(activity, sns, snsDisplayName, title, text, imageUrl, link, callback);
                    }else{//没有app icon，不带图片分享
                        KTSNS.postStatus(activity, sns, snsDisplayName, title, text, null, link, callback);
                    }
                }
                
                
            }else if("path".equals(pathTag)){
                if("photo".equals(typeTag) && photoFlag != 0){
                    // If the resized photo is not in the image cache, nothing is posted and
                    // neither callback runs.
                    String imagePath = ImageCache.getCachedPath(ImageUrlUtils.buildUrl(photoUrl, ImageConfig.photoWidth, ImageConfig.photoHeight));
                    if(imagePath != null){
                        KTSNS.postStatus(activity, sns, snsDisplayName, title, text, imagePath,link, callback);
                    }
                }else{
                    String url = ImageUrlUtils.buildUrl(imageUrl, ImageConfig.iconSize, ImageConfig.iconSize);
                    // A cached icon is posted at once; otherwise the icon is downloaded first and
                    // the post happens in the loader callback.
                    String imagePath = ImageCache.getCachedPath(url);
                    if(!TextUtils.isEmpty(imagePath)){//app icon已缓存，分享app icon
                        KTSNS.postStatus(activity, sns, snsDisplayName, title, text, imagePath, link, callback);
                    }else{
                        final String linkUrl = link;
                        //需要取回图片
                        ImageLoaderHolder.getBitmapLoader().load(ImageUrlUtils.buildUrl(imageUrl, ImageConfig.iconSize, ImageConfig.iconSize), new BitmapLoadListener() {
                             
                             @Override
                             public void onLoaded(Bitmap bitmap) {
                                 String path = null;
                                 if(bitmap != null){
                                     // The cached path is read up to three times, with a 500 ms
                                     // sleep after each miss, so three misses block this callback
                                     // for about 1.5 s. A null bitmap skips the loop.
                                     for(int i = 0; i < 3; i++){//重试3次
                                         path = ImageCache.getCachedPath(ImageUrlUtils.buildUrl(AnalyticsConfig.appIconUrl, ImageConfig.iconSize, ImageConfig.iconSize));
                                         if(!TextUtils.isEmpty(path)){
                                             break;
                                         }
                                         try {
                                             Thread.sleep(500);
                                         } catch (Exception e) {
                                             // ignored, retry
                                         }
                                     }
                                 }
                                 // If no path turns up, or the load returned no bitmap, the status
                                 // is still posted with a null image path.
                                 KTSNS.postStatus(activity, sns, snsDisplayName, title, text, path, linkUrl, callback);
                             }
                             
                             @Override
                             public void onStart() {
                                 
                             }
                         });
                    }
                }

            }else if("data".equals(pathTag)){
                // Data mode hands postStatus a Bitmap, so the image is always loaded first and the
                // post happens inside onLoaded.
                final String linkUrl = link;
                if("photo".equals(typeTag) && photoFlag != 0){
                    String url = ImageUrlUtils.buildUrl(photoUrl, ImageConfig.photoWidth, ImageConfig.photoHeight);
                    //需要取回图片
                    ImageLoaderHolder.getBitmapLoader().load(url, new BitmapLoadListener() {
                        
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if(bitmap == null){
                                // A failed load falls back to the app's own icon from SysUtils.
                                bitmap = SysUtils.loadAppIcon(activity);
                            }
                            KTSNS.postStatus(activity, sns, snsDisplayName, title, text, bitmap, linkUrl, callback);
                        }
                        
                        @Override
                        public void onStart() {
                            
                        }
                    });
                }else{
                    //取回app icon
                    imageUrl = ImageUrlUtils.buildUrl(imageUrl, ImageConfig.iconSize, ImageConfig.iconSize);
                    // As in the photo case, but it loads the resized icon URL, and a failed load
                    // again falls back to the app's own icon.
                    ImageLoaderHolder.getBitmapLoader().load(imageUrl, new BitmapLoadListener() {
                        
                        @Override
                        public void onLoaded(Bitmap bitmap) {
                            if(bitmap == null){
                                bitmap = SysUtils.loadAppIcon(activity);
                            }
                            KTSNS.postStatus(activity, sns, snsDisplayName, title, text, bitmap, linkUrl, callback);
                        }
                        
                        @Override
                        public void onStart() {
                            
                        }
                    });
                }
            }
        }else{
            //image path type is empty
            if(photoFlag != 0){
                String imagePath = ImageCache.getCachedPath(ImageUrlUtils.buildUrl(photoUrl, ImageConfig.photoWidth, ImageConfig.photoHeight));
                if(imagePath != null){
                    KTSNS.postStatus(activity, sns, snsDisplayName, title, text, imagePath,link, callback);
                }
            }else{
                // With no image mode declared and no photo, the status is posted without an image.
                KTSNS.postStatus(activity, sns, snsDisplayName, title, text, null,link, callback);
            }
        }
     
        
    }
    
    
    
    
    /**
     * Menu entries are keyed by share target, not by plugin. One plugin can expose several targets
     * through shareableTargets, and pluginNames maps each target back to its plugin name. Item ids
     * are positions in keys, which the click listener uses to find the target again.
     */
    public static void showShareMenu(final Context context, final ShareOptions options, PopupOptions.MenuOptions menuOptions) {
        final Activity activity = (Activity)AppContext.getContext();
        
        // Region 0 selects the "China" plugin set, and any other value selects "International".
        boolean isChina = (RegionProvider.getRegion() == 0);
        final ArrayList<KTPlugin> snsPluginArray = KTSNS.pluginsWithActionSupported(context, "postStatus", isChina?"China":"International");
        final HashMap<String, String> pluginNames = new HashMap<String, String>();
        final ArrayList<String> keys = new ArrayList<String>();
        ArrayList<Integer> priorityList = new ArrayList<Integer>();
        String[] snsArray = null;
        // Posting targets come first, in plugin order and then target order, each with its
        // plugin's priority. A target repeated across plugins is added to keys twice, and
        // pluginNames keeps the later plugin.
        for(KTPlugin plugin : snsPluginArray){
            String sns = plugin.getName(context);
            int priority = plugin.getPriority(context);
            snsArray = KTSNS.shareableTargets(context, plugin.getName(context));
            for(int i = 0; i < snsArray.length; i++){
                pluginNames.put(snsArray[i], sns);
                keys.add(snsArray[i]);
                priorityList.add(priority);
            }
        }
        
        if(options.inviteFriends){
            final ArrayList<KTPlugin> invitePluginArray = KTSNS.pluginsWithActionSupported(context, "requestFriends", isChina?"China":"International");
            
            for(KTPlugin plugin : invitePluginArray){
                String sns = plugin.getName(context);
                int priority = plugin.getPriority(context);
                snsArray = KTSNS.shareableTargets(context, plugin.getName(context));
                for(int i = 0; i < snsArray.length; i++){
                    // Invite targets already listed as posting targets are skipped, so they keep
                    // their posting plugin.
                    if(!pluginNames.containsKey(snsArray[i])){
                        pluginNames.put(snsArray[i], sns);
                        
                        final int priorityCount = keys.size();
                        // A new invite target goes just before the first entry whose priority is
                        // less than or equal to its own. For example, priorities [5, 3] plus a new
                        // 4 give [5, 4, 3], and a new 3 lands before the old 3.
                        for(int count = 0; count < priorityCount; count++){
                        	int keyPriority = priorityList.get(count);
                            if(keyPriority <= priority){
                                keys.add(count, snsArray[i]);
                                priorityList.add(count, priority);
                                break;
                            }
                        }
                        // An unchanged size means every entry had a higher priority, so the target
                        // is appended at the end.
                        if(priorityCount == keys.size()){
                            keys.add(snsArray[i]);
                            priorityList.add(priority);
                        }
                    }
                }
            }
        }
        boolean actionSupported = false;//是否有支持分享的平台或可邀请好友
        // The menu is shown when any posting plugin exists, or whenever invites are requested,
        // whatever the invite lookup found.
        if((snsPluginArray != null && !snsPluginArray.isEmpty()) || options.inviteFriends){
            actionSupported = true;
        }

        if(actionSupported){
            ///setup menu item view
            final ItemMenu menu = new ItemMenu(context);
            // The menu and the click listener are stored on the caller's menuOptions, which
            // PopupOptions.show then reads.
            menuOptions.menu = menu;
            int i = 0;
            
            for(String sns : keys){
                String name = pluginNames.get(sns);
                MenuItemImpl menuItem = new MenuItemImpl(context);

                Drawable drawable = KTSNS.localizedIcon(activity, name, "medium", sns);
                menuItem.setIcon(drawable);
                        
                String title = KTSNS.localizedName(activity, name, sns);
                menuItem.setTitle(title);
                // The id equals the item's index in keys, which is the link the click handler
                // relies on; reordering keys after this loop would break the lookup.
                menuItem.setItemId(i);
                menu.addItem(menuItem);
                i++;
            }
            
            ///setup menu view click
            menuOptions.itemClickListener = new ItemDialog.ItemClickListener() {
                
                @Override
                public void onItemClick(ItemDialog item, MenuItem menuItem) {
                    String sns = keys.get(menuItem.getItemId());
                    String name = pluginNames.get(sns);
                    // A tap becomes a friend invite only if friends are enabled globally, this
                    // menu asked for invites and the plugin supports requestFriends. Otherwise the
                    // target is shared with options.imageUrl.
                    if(CoreFlags.friendsEnabled && options.inviteFriends && KTSNS.isActionSupported(AppContext.getContext(), name, "requestFriends")){
                        Notification notification = new Notification("kt.friend.snsinv");
                        notification.object = name;
                        NotificationCenter.postNotification(notification);
                    }else{
                        // The plugin name goes in as sns and the target key as snsDisplayName.
                        share(name, sns, options.imageUrl, options);
                    }
                }
                
                @Override
                public void onDismiss(ItemDialog item) {
                    
                }
            };
            PopupOptions.show(activity, menuOptions);
        }
        
        
    }
}
