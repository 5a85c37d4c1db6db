/*
 * Plain holder for anniversary settings: two flags and an AnniversarySubInfo carrying four item
 * counts. Both types only store and return values through getters and setters, with no checks or
 * derived data. Fields stay false, 0 or null until they are set.
 */
package com.s.video.library.entity;

public class AnniversaryConfigInfo {
    private boolean anniversaryFlag;
    private boolean buyPointProductFlag;
    private AnniversarySubInfo anniversaryPack;

    public boolean isAnniversaryFlag() {
        return anniversaryFlag;
    }

    public void setAnniversaryFlag(boolean anniversaryFlag) {
        this.anniversaryFlag = anniversaryFlag;
    }

    public boolean isBuyPointProductFlag() {
        return buyPointProductFlag;
    }

    public void setBuyPointProductFlag(boolean buyPointProductFlag) {
        this.buyPointProductFlag = buyPointProductFlag;
    }

    /**
     * Returns null until setAnniversaryPack is called.
     */
    public AnniversarySubInfo getAnniversaryPack() {
        return anniversaryPack;
    }

    public void setAnniversaryPack(AnniversarySubInfo anniversaryPack) {
        this.anniversaryPack = anniversaryPack;
    }

    /**
     * The nested type is static and package-private. Code outside com.s.video.library.entity
     * cannot name it, even though getAnniversaryPack is public. Its counts are plain ints that
     * default to 0 and accept any value, negatives included.
     */
    static class AnniversarySubInfo {
        private int balloonNum;
        private int goldenMicNum;
        private int cakeNum;
        private int luxuryBagNum;

        public int getBalloonNum() {
            return balloonNum;
        }

        public void setBalloonNum(int balloonNum) {
            this.balloonNum = balloonNum;
        }

        public int getCakeNum() {
            return cakeNum;
        }

        public void setCakeNum(int cakeNum) {
            this.cakeNum = cakeNum;
        }

        public int getGoldenMicNum() {
            return goldenMicNum;
        }

        public void setGoldenMicNum(int goldenMicNum) {
            this.goldenMicNum = goldenMicNum;
        }

        public int getLuxuryBagNum() {
            return luxuryBagNum;
        }

        public void setLuxuryBagNum(int luxuryBagNum) {
            this.luxuryBagNum = luxuryBagNum;
        }
    }
}
