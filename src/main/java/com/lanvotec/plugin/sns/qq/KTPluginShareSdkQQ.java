/*
 * Connects QQ login and QZone sharing, through ShareSDK, to the plugin framework's SNS interface.
 * onCreate initialises QQResources and then records integration errors, which integrationError
 * later returns unchanged. authorize and postStatus first pass checkAvailability. That method
 * checks, in order, for an installed QQ app, a network connection, and the required activities and
 * permissions. It reports a failure through the callback. Authorization, sharing and user lookup
 * are asynchronous: each registers a PlatformActionListener that turns ShareSDK's complete, error
 * and cancel events into dispatchExecutionSuccess or dispatchExecutionFailure. Names, icons,
 * version, priority and other metadata are read from QQResources ids.
 */
package com.lanvotec.plugin.sns.qq;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUser;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.qq.res.QQResources;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KTPluginShareSdkQQ extends KTPluginSnsBase {
    /**
     * Checked by checkRequirements through SysUtils.checkPerssion; all missing entries are
     * reported together in one 11002 error.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            "android.permission.GET_TASKS", "android.permission.INTERNET",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.MANAGE_ACCOUNTS",
            "android.permission.GET_ACCOUNTS"};

    /**
     * Each entry is checked with SysUtils.checkActivity; the names of missing ones are joined with
     * newlines into the error's failure reason.
     */
    private static final String[] REQUIRED_ACTIVITIES = new String[]{
            "com.mob.tools.MobUIShell"};

    private static final String TAG = "KTPluginShareSdkQQ";
    /**
     * Stays null until onCreate runs; it is computed there once and not refreshed by later
     * checkAvailability calls.
     */
    private ArrayList<KTPluginError> integrationErrors;
    /**
     * Built lazily on the first property call, using the context passed at that time; later calls
     * reuse it even with a different context.
     */
    private HashMap<String, Object> propertyCache;

    @Override
    public void onCreate(Context context) {
        QQResources.init(context);
        // Passing a null callback means nothing is dispatched and checkRequirements does not stop
        // after a missing-activity error, so both activity and permission errors can be collected.
        integrationErrors = checkRequirements(context, null);
    }

    @Override
    public boolean authorize(final Context context,
                             HashMap parameters, final KTPluginExecutor.Callback callback) {
        // When it has a callback, checkAvailability already dispatches its own failure, so
        // returning false here adds no second dispatch.
        if (!checkAvailability(context, null, callback)) {
            return false;
        }
        KTLog.d(TAG, "KTPluginShareSdk.authorize");
        // Returning true only means authorization has started; the outcome reaches the callback
        // later through the listener.
        startAuthorize(context, callback);
        return true;
    }

    private void startAuthorize(final Context context, final KTPluginExecutor.Callback callback) {
        final Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
        // Set before authorize() so that this setting applies to the authorization started below.
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable throwable) {
                KTLog.e(TAG, "KTPluginShareSdk.authorize error: " + throwable.getMessage());
                // Errors map to code 11006 and cancellation to 11005, the same codes shareStatus
                // uses.
                KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11006,
                        "", throwable.getMessage(), "", context));
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> objectHashMap) {
                // The callback receives two different types: the raw ShareSDK map when one is
                // supplied, otherwise a KTSNSAccount built from the token data stored in the
                // platform DB.
                if (objectHashMap != null) {
                    KTLog.d(TAG, "KTPluginShareSdk.authorize success !");
                    KTPluginExecutor.dispatchExecutionSuccess(callback, objectHashMap);
                } else {
                    KTPluginExecutor.dispatchExecutionSuccess(callback,
                            parseAccount(context, platform.getDb(), callback));
                }
            }

            @Override
            public void onCancel(Platform plat, int action) {
                KTLog.d(TAG, "KTPluginShareSdk.authorize cancel !");
                KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11005, "", "", "", ""));
            }
        });
        platform.authorize();
    }

    /**
     * The result depends on the kind of input: a PlatformDb fills the account from the stored
     * token, a HashMap is only logged, and null dispatches an error. In every case an account
     * object is returned, never null.
     */
    private KTSNSAccount parseAccount(Context context, Object dataObj, KTPluginExecutor.Callback callback) {
        KTSNSAccount account = new KTSNSAccount();
        if (null != dataObj) {
            // In this branch only the keys are logged, so the returned account has no fields set.
            if (dataObj instanceof HashMap) {
                HashMap<String, Object> data = (HashMap<String, Object>) dataObj;
                KTLog.d(TAG, "parseAccesstoken.daraobj" + data.keySet());
            } else if (dataObj instanceof PlatformDb) {
                try {
                    PlatformDb data = (PlatformDb) dataObj;
                    account.setSnsId(getName(context));
                    account.setUserId(data.getUserId());
                    account.setAccessToken(data.getToken());
                    account.setAccessTokenSecret(data.getTokenSecret());
                    // The expiry time becomes a string through concatenation, e.g. 7776000 becomes
                    // "7776000".
                    account.setTokenExitTime("" + data.getExpiresTime());
                } catch (Exception e) {
                    // An exception leaves any fields set before it in place, so a partly filled
                    // account is still returned.
                    KTLog.e(TAG, "parseAccesstoken error", e);
                }
            }
        } else {
            // The 11002 failure is dispatched only when a callback is given, and the empty account
            // is still returned to the caller.
            String description = context.getString(QQResources.string.account_error_description);
            String failureReason = context.getString(QQResources.string.account_error_reason);
            KTPluginError ktError = new KTPluginError(11002, description, failureReason,
                    "", context);
            if (null != callback) {
                KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
            }
        }
        return account;
    }

    @Override
    public boolean postStatus(Context context, HashMap userInfo, KTPluginExecutor.Callback callback) {
        if (!checkAvailability(context, null, callback)) {
            return false;
        }
        KTLog.d(TAG, "KTPluginShareSdk.postStatus");
        shareStatus(context, userInfo, callback);
        return true;
    }

    /**
     * Builds QQ.ShareParams from the keys "title", "content", "url" and "image", then shares them
     * through the QZone platform rather than the QQ platform.
     */
    private void shareStatus(final Context context, HashMap userInfo, final KTPluginExecutor.Callback callback) {
        final QQ.ShareParams shareParams = new QQ.ShareParams();
        Resources res = context.getResources();
        Object title = userInfo.get("title");
        Object content = userInfo.get("content");
        Object shareUrl = userInfo.get("url");
        Object image = userInfo.get("image");
        // Title and text are set only when all three of title, content and url are present;
        // otherwise the problem is logged and the share still goes ahead.
        if (title != null && content != null && shareUrl != null) {
            shareParams.setTitle((String) title);
            shareParams.setText((String) content);
        } else {
            KTLog.e(TAG, res.getString(QQResources.string.share_params_missing));
        }
        KTLog.d(TAG, "qq share");
        // The title URL is set on both paths, so it can be null.
        shareParams.setTitleUrl((String) shareUrl);

        if (null != image) {
            if (image instanceof String) {
                String strImage = (String) image;
                if (strImage.startsWith("http://") || strImage.startsWith("https://")) {
                    shareParams.setImageUrl(strImage);
                } else {
                    shareParams.setImagePath(strImage);
                }
            } else {
                KTLog.e(TAG, res.getString(QQResources.string.share_image_invalid));
            }
        }
        final Platform platform = ShareSDK.getPlatform(context, QZone.NAME);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform plat, int action, Throwable throwable) {
                KTLog.e(TAG, "KTPluginShareSdk.doPostStatus error: " + throwable.getMessage());
                KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11006, "",
                        throwable.getMessage(), "", context));
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> objectHashMap) {
                // The ShareSDK result map is passed through unchanged and can be null.
                KTPluginExecutor.dispatchExecutionSuccess(callback, objectHashMap);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                KTLog.d(TAG, "KTPluginShareSdk.doPostStatus cancel !");
                KTPluginExecutor.dispatchExecutionFailure(callback, new KTPluginError(11005, "", "", "", ""));
            }
        });

        platform.share(shareParams);
    }

    @Override
    public void requestUserInfo(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        KTLog.d(TAG, "requestUserInfo");
        fetchUserInfo(context, parameters, callback);
    }

    /**
     * Uses the stored platform DB when it already holds a user id. Otherwise it authorizes first
     * and then reads the DB that authorization filled.
     */
    private void fetchUserInfo(final Context context, HashMap params, final KTPluginExecutor.Callback callback) {
        final Platform platform = ShareSDK.getPlatform(context, QQ.NAME);
        PlatformDb db = platform.getDb();
        if ((db == null) || (TextUtils.isEmpty(db.getUserId()))) {
            KTLog.d(TAG, "db null, doAuthorize!");
            // The wrapping callback ignores the authorization result object and builds the user
            // from platform.getDb() after the authorization succeeds.
            startAuthorize(context, new KTPluginExecutor.Callback() {
                @Override
                public void onExecutionSuccess(Object obj) {
                    KTSNSUser user = parseUser(context, platform.getDb());
                    KTPluginExecutor.dispatchExecutionSuccess(callback, user);
                }

                @Override
                public void onExecutionFailure(KTPluginError obj) {
                    KTLog.e(TAG, "doAuthorize fail!");
                    KTPluginExecutor.dispatchExecutionFailure(callback, obj);
                }
            });
        } else {
            // A user is already stored, so the result is built synchronously without any network
            // call.
            KTSNSUser user = parseUser(context, platform.getDb());
            KTPluginExecutor.dispatchExecutionSuccess(callback, user);
            KTLog.d(TAG, "KTPluginShareSdk.authorize success !" + user);
        }
    }

    /**
     * Maps stored PlatformDb profile fields onto a KTSNSUser, taking the icon URL and the gender
     * code from the DB.
     */
    private KTSNSUser parseUser(Context context, PlatformDb data) {
        KTSNSUser user = new KTSNSUser();
        KTLog.d(TAG, data.getUserGender() + "");
        user.setAvatarUrl(data.getUserIcon());
        String headurl = data.getUserIcon();
        int slashIndex = headurl.lastIndexOf("/");
        headurl = headurl.substring(0, slashIndex + 1) + "100";
        user.setLargeAvatarUrl(headurl);
        String sGender = data.getUserGender();
        // Only "m" maps to 1; any other value, including null, maps to 2.
        user.setGender("m".equals(sGender) ? 1 : 2);
        user.setNickname(data.getUserName());
        // Nickname and screen name both take the same stored user name.
        user.setScreenName(data.getUserName());
        user.setSnsType(getName(context));
        user.setUserId(data.getUserId());
        return user;
    }

    @Override
    public void clearAuthorization(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        // Clears the stored authorization by plugin name, then reports success with a null result
        // when a callback is given.
        KTSNSUtils.clearAuthorization(context, getName(context));
        if (null != callback) {
            KTPluginExecutor.dispatchExecutionSuccess(callback, null);
        }
    }

    @Override
    public KTSNSAccount account(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        // Returns the stored account for this plugin name; the parameters and callback are not
        // used.
        return KTSNSUtils.loadAccount(context,
                getName(context));
    }

    @Override
    public String localizedName(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        return context.getResources().getString(QQResources.string.localized_name);
    }

    @Override
    public Drawable localizedIcon(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        // A null context gives null, and no parameters gives the icon. With parameters, the icon
        // is returned only for size "medium" (any case) and an empty target or one equal to the
        // plugin name. For example, size "small" gives null.
        if (null != context) {
            if (null == parameters) {
                return context.getResources().getDrawable(QQResources.drawable.icon);
            } else {
                String size = (String) parameters.get("size");
                String target = (String) parameters.get("target");
                // TextUtils.isEmpty is true for null, so target.equals is reached only for a
                // non-empty target.
                boolean accessable = TextUtils.isEmpty(target) || target.equals(getName(context));
                if (accessable && "medium".equalsIgnoreCase(size)) {
                    return context.getResources().getDrawable(QQResources.drawable.icon);
                }
            }
        }
        return null;
    }

    @Override
    public String region(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        return context.getString(QQResources.string.region);
    }

    @Override
    public String[] shareableTargets(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        // A null context gives null instead of the resource array.
        return null != context ? context.getResources().getStringArray(QQResources.array.shareable_targets) : null;
    }

    @Override
    public String getName(Context context) {
        return context.getString(QQResources.string.plugin_name);
    }

    @Override
    public String getCategory(Context context) {
        return context.getString(QQResources.string.plugin_category);
    }

    @Override
    public int getPriority(Context context) {
        return context.getResources().getInteger(QQResources.integer.priority);
    }

    @Override
    public String getVersion(Context context) {
        return context.getString(QQResources.string.plugin_version);
    }

    @Override
    public Object property(Context context, String key) {
        if (null == propertyCache) {
            propertyCache = new HashMap<String, Object>();
            propertyCache.put("region", "China");
            propertyCache.put("image.type", context.getString(QQResources.string.image_type));
            propertyCache.put("image.path.type", context.getString(QQResources.string.image_path_type));
            propertyCache.put("sns_sdk_type", "ShareSDK");
        }
        // Keys outside the four cached ones return null.
        return propertyCache.get(key);
    }

    @Override
    public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> parameters) {
        return integrationErrors;
    }

    @Override
    public String localizedName(Context context) {
        return localizedName(context, null, null);
    }

    @Override
    public boolean checkAvailability(Context context, HashMap parameters, KTPluginExecutor.Callback callback) {
        // The install and network failures only stop the check when a callback exists. With a null
        // callback, control falls through to checkRequirements, whose result alone decides the
        // return value.
        if (null == context) {
            return false;
        } else if (!isQqInstalled(context) && null != callback) {
            String description = context.getString(QQResources.string.not_installed_description);
            String failureReason = context.getString(QQResources.string.not_installed_reason);
            String recoverySuggestion = context.getString(QQResources.string.not_installed_suggestion);
            KTPluginError ktError = new KTPluginError(11001, description, failureReason,
                    recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
            return false;
        } else if (!SysUtils.isNetworkAvailable(context) && null != callback) {
            String description = context.getString(QQResources.string.network_error_description);
            String failureReason = context.getString(QQResources.string.network_error_reason);
            String recoverySuggestion = context.getString(QQResources.string.network_error_suggestion);
            KTPluginError ktError = new KTPluginError(11009, description,
                    failureReason, recoverySuggestion, context);
            KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
            return false;
        } else {
            // Here, requirement failures are dispatched to the callback by checkRequirements
            // itself.
            ArrayList<KTPluginError> errors = checkRequirements(context, callback);
            return errors.isEmpty();
        }
    }

    private boolean isQqInstalled(Context context) {
        try {
            String packageName = "com.tencent.mobileqq";
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return null != info;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns every requirement error found and dispatches each one to a non-null callback.
     * Passing null just collects the errors, as onCreate does.
     */
    private ArrayList<KTPluginError> checkRequirements(Context context,
                                                       final KTPluginExecutor.Callback callback) {
        ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();
        String missActivitys = "";
        for (String name : REQUIRED_ACTIVITIES) {
            if (!SysUtils.checkActivity(context, name)) {
                missActivitys = missActivitys + name + "\n";
            }
        }
        if (!TextUtils.isEmpty(missActivitys)) {
            String description = context.getString(QQResources.string.missing_activity_description);
            String failureReason = context.getString(QQResources.string.missing_activity_reason);
            String recoverySuggestion = context.getString(QQResources.string.missing_activity_suggestion);
            KTPluginError ktError = new KTPluginError(11002, description,
                    failureReason + missActivitys, recoverySuggestion,
                    context);
            errors.add(ktError);
            // With a callback, the method returns right after the activity error, so permissions
            // are not checked and only one failure is dispatched.
            if (null != callback) {
                KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
                return errors;
            }
        }
        List<String> notSetPermissions = SysUtils.checkPerssion(context,
                REQUIRED_PERMISSIONS);
        if (null != notSetPermissions && !notSetPermissions.isEmpty()) {
            String description = context.getString(QQResources.string.missing_permission_description);
            String failureReason = context.getString(QQResources.string.missing_permission_reason);
            String recoverySuggestion = context.getString(QQResources.string.missing_permission_suggestion);
            // Each missing permission is added to the failure reason on its own line.
            for (String permission : notSetPermissions) {
                failureReason = failureReason + permission + "\n";
            }
            KTPluginError ktError = new KTPluginError(11002, description,
                    failureReason + notSetPermissions, recoverySuggestion,
                    context);
            errors.add(ktError);
            if (null != callback) {
                KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
            }
        }
        return errors;
    }

    @Override
    public String getDisabledActions(Context context) {
        return context.getString(QQResources.string.disabled_actions);
    }

    @Override
    public ArrayList<String> getAbledActions(Context context) {
        ArrayList<String> abledActions = new ArrayList<String>();
        abledActions.add("qq_login");
        abledActions.add("qq_share");

        String disabledActionsStr = getDisabledActions(context);
        if (!TextUtils.isEmpty(disabledActionsStr)) {
            // The setting is comma-separated and split without trimming. "authorize" removes
            // qq_login, "postStatus" removes qq_share, and other entries are ignored. For example,
            // "authorize,postStatus" leaves an empty list.
            String[] disabledActions = disabledActionsStr.split(",");
            for (int i = 0; i < disabledActions.length; i++) {
                if ("authorize".equals(disabledActions[i])) {
                    abledActions.remove("qq_login");
                }
                if ("postStatus".equals(disabledActions[i])) {
                    abledActions.remove("qq_share");
                }
            }
        }
        return abledActions;
    }
}
