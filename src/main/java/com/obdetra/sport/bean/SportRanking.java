/*
 * Read-only ranking for today: the user's own ranking and step count, plus a list of users'
 * entries.
 */
package com.obdetra.sport.bean;

import java.util.List;

/**
 * 今日运动排行
 */
public class SportRanking {
    private int ranking;
    private int step;
    private List<UserStepsBean> userSteps;

    public int getRanking() {
        return ranking;
    }

    public int getStep() {
        return step;
    }

    public List<UserStepsBean> getUserSteps() {
        return userSteps;
    }

    /**
     * One list entry holding a nickname, a step count and a headImg string.
     */
    public static class UserStepsBean {
        private String nickname;
        private int step;
        private String headImg;

        public String getNickname() {
            return nickname;
        }

        public int getStep() {
            return step;
        }

        public String getHeadImg() {
            return headImg;
        }
    }
}
