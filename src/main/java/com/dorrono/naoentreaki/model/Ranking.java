package com.dorrono.naoentreaki.model;

import com.google.gson.annotations.SerializedName;

/**
 * One user's row in the ranking: who it is and the points earned today, this week, this month and
 * in total.
 */
public class Ranking {

    @SerializedName("id")
    private String id;
    @SerializedName("nick")
    private String nick;
    /**
     * Public avatar url, empty when the avatar is not public.
     */
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("totalPosts")
    private int totalPosts;
    @SerializedName("totalReplies")
    private int totalReplies;
    @SerializedName("createdUtc")
    private String createdUtc;
    @SerializedName("score")
    private int score;
    @SerializedName("scoreDay")
    private int scoreDay;
    @SerializedName("scoreWeek")
    private int scoreWeek;
    @SerializedName("scoreMonth")
    private int scoreMonth;

    public String getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public int getTotalReplies() {
        return totalReplies;
    }

    /**
     * @return When the user registered
     */
    public String getCreatedUtc() {
        return createdUtc;
    }

    /**
     * @return The points of all time
     */
    public int getScore() {
        return score;
    }

    public int getScoreDay() {
        return scoreDay;
    }

    public int getScoreWeek() {
        return scoreWeek;
    }

    public int getScoreMonth() {
        return scoreMonth;
    }
}
