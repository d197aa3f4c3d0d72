// Stands in for ShareSDK's (cn.sharesdk) Platform: signs in (filling the platform's db with the
// user and a new token) and shares (answering with what was shared), as the person at its screens
// (ShareSDK.user) answers. Answers come later, on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;
    private static final long TOKEN_LIFETIME = 90L * 24 * 3600 * 1000;

    private final PlatformDb db;
    private PlatformActionListener listener;

    protected Platform(Context context) {
        db = new PlatformDb(context, getName());
    }

    public abstract String getName();

    /**
     * The argument is ignored in this stub, unlike ShareSDK, where SSOSetting(true) turns off
     * sign-in through the installed client app and uses web authorization instead.
     */
    public void SSOSetting(boolean disabled) {
        // the sign-in screen is the same with or without the client app here
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * No sign-in screen is shown in this stub; the answer comes from ShareSDK.user, unlike
     * ShareSDK, which runs the platform's own authorization flow.
     */
    public void authorize() {
        answer(new Runnable() {
            @Override
            public void run() {
                String[] user = ShareSDK.user;
                if (user == null) {
                    listener.onCancel(Platform.this, ACTION_AUTHORIZING);
                    return;
                }
                db.put("weibo", user[0]);
                db.put("nickname", user[1]);
                db.put("gender", user[2]);
                db.put("icon", user[3]);
                db.put("token", UUID.randomUUID().toString().replace("-", ""));
                db.put("expiresTime", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME));
                listener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
            }
        });
    }

    public void share(final ShareParams params) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (ShareSDK.user == null) {
                    listener.onCancel(Platform.this, ACTION_SHARE);
                } else if (TextUtils.isEmpty((String) params.values.get("title"))
                        || TextUtils.isEmpty((String) params.values.get("titleUrl"))) {
                    listener.onError(Platform.this, ACTION_SHARE, new Throwable("title and titleUrl are required"));
                } else {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.values));
                }
            }
        });
    }

    private void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }
    }
}
