/*
 * Read-only model of one day's heart-rate detail: a list of single measurements and a summary of
 * the share of time spent in each of five zones. Both nested classes have getters only.
 */
package com.obdetra.sport.bean;

import java.util.List;

/**
 * 一天的心率详情
 */
public class HeartRateDetailModel {
    private List<HeartRatesBean> heartRates;
    private SportPercentBean sportPercent;

    public List<HeartRatesBean> getHeartRates() {
        return heartRates;
    }

    public SportPercentBean getSportPercent() {
        return sportPercent;
    }

    /**
     * 一次心率测量，type: 1 普通，2 燃脂，3 有氧，4 无氧，5 极限
     */
    public static class HeartRatesBean {
        /**
         * time is a string, and hearRate is the measured value under that field name.
         */
        private String time;
        private int hearRate;
        /**
         * The zone of this measurement, using the 1 to 5 codes listed above.
         */
        private int type;

        public String getTime() {
            return time;
        }

        public int getHearRate() {
            return hearRate;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * 各心率区间所占百分比
     */
    public static class SportPercentBean {
        /**
         * Five int percentages, one per zone, in the same order as HeartRatesBean.type 1 to 5.
         */
        private int normal;
        private int fatLoss;
        private int aerobics;
        private int anaerobicExercise;
        private int extreme;

        public int getNormal() {
            return normal;
        }

        public int getFatLoss() {
            return fatLoss;
        }

        public int getAerobics() {
            return aerobics;
        }

        public int getAnaerobicExercise() {
            return anaerobicExercise;
        }

        public int getExtreme() {
            return extreme;
        }
    }
}
