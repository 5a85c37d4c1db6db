/*
 * Bundles the values of one sign-in: an id token, an open id, a nickname and an integer identity
 * type. The constructor sets all four together, and the setters can replace any of them later.
 */
package com.s.video.entity;

public class FireBaseInfo {

    private String idToken;
    private String openId;
    private String nickName;
    /**
     * Plain int with no range check; its allowed values are not defined in this class.
     */
    private int identityType;

    public FireBaseInfo(String idToken, String openId, String nickName, int identityType) {
        this.idToken = idToken;
        this.openId = openId;
        this.nickName = nickName;
        this.identityType = identityType;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }
}
