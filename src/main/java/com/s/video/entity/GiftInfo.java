/*
 * Serializable gift description with pricing, display and flag fields. getIconUrl turns the stored
 * image URL into a variant for a given size. Only url is set at construction, and the other fields
 * keep their defaults until set.
 */
package com.s.video.entity;

import com.s.video.library.utils.StringUtils;

import java.io.Serializable;

public class GiftInfo implements Serializable {

    private String anchorUserId;//主播uid
    private int code;
    private String name;
    private String url;
    private int coins;
    private int count;
    private boolean freeFlag;
    private String svgUrl;
    /**
     * Stored as given, but getRebate returns ten times this value.
     */
    private int rebate;
    private int type;
    private boolean showFlag;
    private boolean svipExclusive;//是否为svip专属礼物
    private long originCoins;//原价

    public GiftInfo(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAnchorUserId() {
        return anchorUserId;
    }

    public void setAnchorUserId(String anchorUserId) {
        this.anchorUserId = anchorUserId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public boolean isFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(boolean freeFlag) {
        this.freeFlag = freeFlag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public void setSvgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
    }

    /**
     * Scales by 10 on the way out, so setRebate(8) followed by getRebate() gives 80; the setter
     * and getter are not inverses.
     */
    public int getRebate() {
        return rebate * 10;
    }

    public void setRebate(int rebate) {
        this.rebate = rebate;
    }

    public boolean isShowFlag() {
        return showFlag;
    }

    public void setShowFlag(boolean showFlag) {
        this.showFlag = showFlag;
    }

    public boolean isSvipExclusive() {
        return svipExclusive;
    }

    public void setSvipExclusive(boolean svipExclusive) {
        this.svipExclusive = svipExclusive;
    }

    public long getOriginCoins() {
        return originCoins;
    }

    public void setOriginCoins(long originCoins) {
        this.originCoins = originCoins;
    }

    /**
     * Builds a sized image URL in one of two styles, chosen by whether the url contains
     * "amazonaws". When StringUtils.isEmpty reports the url as empty, it is returned as is.
     */
    public String getIconUrl(int size) {
        if (StringUtils.isEmpty(url))
            return url;
        // Inserts a SIZExSIZE folder before the file name: with size 100, a url of this kind
        // ending in /p/b.png becomes one ending in /p/100x100/b.png.
        if (url.contains("amazonaws")) {
            // lastIndexOf finds the final slash, and photoName keeps that slash, so the rebuilt
            // path adds only one slash before the size folder.
            int index = url.lastIndexOf("/");
            String photoName = url.substring(index);
            String headPath = url.substring(0, index);
            return headPath + "/" + size + "x" + size + photoName;
        } else {
            // Otherwise appends a resize query: with size 100 the suffix is
            // ?x-oss-process=image/resize,m_fixed,h_100,w_100.
            return url + "?x-oss-process=image/resize,m_fixed,h_" + size + ",w_" + size;
        }
    }
}
