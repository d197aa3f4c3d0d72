/*
 * Plain holder for one user's profile from a social network, filled through setters. snsType and
 * screenName have setters only; toString is the only reader of snsType, and nothing here reads
 * screenName.
 */
package com.lanvotec.plugin.sns;

/**
 * A social network's profile of a user.
 */
public class KTSNSUser {
    private String userId;
    private String snsType;
    private String nickname;
    private String screenName;
    /** 1 male, 2 female. */
    private int gender;
    private String avatarUrl;
    private String largeAvatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSnsType(String snsType) {
        this.snsType = snsType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLargeAvatarUrl() {
        return largeAvatarUrl;
    }

    public void setLargeAvatarUrl(String largeAvatarUrl) {
        this.largeAvatarUrl = largeAvatarUrl;
    }

    @Override
    public String toString() {
        // snsType "qq", userId "42" and nickname "nick" give "KTSNSUser qq/42 nick"; null fields
        // print as "null".
        return "KTSNSUser " + snsType + "/" + userId + " " + nickname;
    }
}
