/*
 * Describes one call channel: its id, a token for each side, caller and answerer uids, per-side
 * and overall minute limits, coin-based minutes, free seconds, an optional party, a like flag, a
 * locale and an income breakdown. Only channelId is set by the constructor, and every other field
 * keeps its Java default (null, 0 or false) until its setter runs. The nested MasonryIncomeOutDto
 * is a non-static inner class, so each instance of it is tied to an enclosing ChannelInfo.
 */
package com.s.video.entity;

import com.s.video.library.entity.PartyInfo;

public class ChannelInfo {
    private String channelId;
    private String callerToken;
    private String answerToken;
    /**
     * Integer path code with no set of values defined here; it is 0 until setCallPath is called.
     */
    private int callPath;

    /**
     * Caller and answerer each get their own limit, stored apart from the overall maxMinutes, and
     * nothing in this class keeps the three consistent.
     */
    private long callerMaxMinutes;
    private long answerMaxMinutes;
    private long maxMinutes;
    private int callerUid;
    private int answerUid;
    private long callerCoinsMinutes;
    private long answerCoinsMinutes;
    /**
     * Measured in seconds, while the limits above are in minutes, so convert before comparing: 120
     * free seconds equals 2 minutes.
     */
    private long freeSeconds;
    private PartyInfo partyInfo;
    /**
     * Null until setIncome is called, so callers of getIncome must handle null.
     */
    private MasonryIncomeOutDto income;
    private boolean likeFlag;
    private String locale;

    public MasonryIncomeOutDto getIncome() {
        return income;
    }

    public void setIncome(MasonryIncomeOutDto income) {
        this.income = income;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    /**
     * Non-static inner class: outside ChannelInfo it is built as channelInfo.new
     * MasonryIncomeOutDto(), and each instance holds a reference to that enclosing object.
     */
    public class MasonryIncomeOutDto{

        //1分钟后获得钻石数量
        private long oneMin;
        //2分钟后获得钻石数量
        private long twoMin;
        //3分钟后获得钻石数量
        private long threeMin;
        //免费赠送的钻石
        private long free;

        public long getFree() {
            return free;
        }

        public void setFree(long free) {
            this.free = free;
        }

        public long getOneMin() {
            return oneMin;
        }

        public void setOneMin(long oneMin) {
            this.oneMin = oneMin;
        }

        public long getTwoMin() {
            return twoMin;
        }

        public void setTwoMin(long twoMin) {
            this.twoMin = twoMin;
        }

        public long getThreeMin() {
            return threeMin;
        }

        public void setThreeMin(long threeMin) {
            this.threeMin = threeMin;
        }
    }

    /**
     * The id is the only value required at construction; nothing checks it, so a null argument is
     * stored as null.
     */
    public ChannelInfo(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCallerToken() {
        return callerToken;
    }

    public void setCallerToken(String callerToken) {
        this.callerToken = callerToken;
    }

    public String getAnswerToken() {
        return answerToken;
    }

    public void setAnswerToken(String answerToken) {
        this.answerToken = answerToken;
    }

    public long getCallerMaxMinutes() {
        return callerMaxMinutes;
    }

    public void setCallerMaxMinutes(long callerMaxMinutes) {
        this.callerMaxMinutes = callerMaxMinutes;
    }

    public long getAnswerMaxMinutes() {
        return answerMaxMinutes;
    }

    public void setAnswerMaxMinutes(long answerMaxMinutes) {
        this.answerMaxMinutes = answerMaxMinutes;
    }

    public long getMaxMinutes() {
        return maxMinutes;
    }

    public void setMaxMinutes(long maxMinutes) {
        this.maxMinutes = maxMinutes;
    }

    public int getCallerUid() {
        return callerUid;
    }

    public void setCallerUid(int callerUid) {
        this.callerUid = callerUid;
    }

    public int getAnswerUid() {
        return answerUid;
    }

    public void setAnswerUid(int answerUid) {
        this.answerUid = answerUid;
    }

    public long getCallerCoinsMinutes() {
        return callerCoinsMinutes;
    }

    public void setCallerCoinsMinutes(long callerCoinsMinutes) {
        this.callerCoinsMinutes = callerCoinsMinutes;
    }

    public long getAnswerCoinsMinutes() {
        return answerCoinsMinutes;
    }

    public void setAnswerCoinsMinutes(long answerCoinsMinutes) {
        this.answerCoinsMinutes = answerCoinsMinutes;
    }

    public long getFreeSeconds() {
        return freeSeconds;
    }

    public void setFreeSeconds(long freeSeconds) {
        this.freeSeconds = freeSeconds;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getCallPath() {
        return callPath;
    }

    public void setCallPath(int callPath) {
        this.callPath = callPath;
    }
}
