package com.lanvotec.plugin.sns;

/**
 * A signed-in account of a social network: who and the token it was granted.
 */
public class KTSNSAccount {
    private String snsId;
    private String userId;
    private String accessToken;
    private String accessTokenSecret;
    private String tokenExitTime;

    public String getSnsId() {
        return snsId;
    }

    public void setSnsId(String snsId) {
        this.snsId = snsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    /** When the token expires (milliseconds since the epoch, as text). */
    public String getTokenExitTime() {
        return tokenExitTime;
    }

    public void setTokenExitTime(String tokenExitTime) {
        this.tokenExitTime = tokenExitTime;
    }
}
