/*
 * Carries call statistics: four integer counters and an answer rate held as a String, each read
 * and written through a getter/setter pair with no checks.
 */
package com.s.video.entity;

public class CallStatisticInfo {
    private int partyTime;
    private int activeCalls;
    private int callDuration;
    private int validCalls;

    /**
     * Stored as text, not a number: it holds whatever string the setter received, so parse it
     * before any arithmetic.
     */
    private String answerRate;



    public int getActiveCalls() {
        return activeCalls;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setActiveCalls(int activeCalls) {
        this.activeCalls = activeCalls;
    }

    public String getAnswerRate() {
        return answerRate;
    }

    public void setAnswerRate(String answerRate) {
        this.answerRate = answerRate;
    }

    public int getValidCalls() {
        return validCalls;
    }

    public void setValidCalls(int validCalls) {
        this.validCalls = validCalls;
    }

    public int getPartyTime() {
        return partyTime;
    }

    public void setPartyTime(int partyTime) {
        this.partyTime = partyTime;
    }
}
