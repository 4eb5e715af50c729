/*
 * A ranking row that has getters only and no setters, so its four values are just carried through
 * this class.
 */
package cn.cydavex.blackbirdinternational.module.rank.bean;

/**
 * One row of a distance ranking.
 */
public class SimpleRank {

    /**
     * The rank position as it is given to this row; it is not computed here.
     */
    private int no;
    private String userPortrait;
    private String userName;
    /**
     * Distance in metres.
     */
    private long distance;

    public int getNo() {
        return no;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public String getUserName() {
        return userName;
    }

    public long getDistance() {
        return distance;
    }
}
