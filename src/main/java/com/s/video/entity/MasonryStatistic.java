/*
 * Holds three diamond counts as plain ints, each read and written through its own getter and
 * setter with no checks, and all of them start at 0 until set.
 */
package com.s.video.entity;

public class MasonryStatistic {

    /**
     * No rule links the three values, so a total smaller than the available count or today's count
     * is accepted as given.
     */
    private int availableDiamonds;
    private int todayCallDiamonds;
    private int totalDiamonds;

    public int getAvailableDiamonds() {
        return availableDiamonds;
    }

    public void setAvailableDiamonds(int availableDiamonds) {
        this.availableDiamonds = availableDiamonds;
    }

    public int getTodayCallDiamonds() {
        return todayCallDiamonds;
    }

    public void setTodayCallDiamonds(int todayCallDiamonds) {
        this.todayCallDiamonds = todayCallDiamonds;
    }

    public int getTotalDiamonds() {
        return totalDiamonds;
    }

    public void setTotalDiamonds(int totalDiamonds) {
        this.totalDiamonds = totalDiamonds;
    }
}
