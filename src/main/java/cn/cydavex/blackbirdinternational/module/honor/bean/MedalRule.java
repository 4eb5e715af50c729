package cn.cydavex.blackbirdinternational.module.honor.bean;

/**
 * The condition of one medal grade. For a distance medal (type 1) the params are the distance, the
 * average speed and the maximum hours; for a climbing medal (type 2) the climb, the VAM and the
 * maximum hours. Level is the medal id and diffi its difficulty.
 */
public class MedalRule {

    /**
     * Its meaning depends on type: the distance for type 1 and the climb for type 2. Read type
     * first.
     */
    private int firstParam;
    /**
     * The average speed for type 1, the VAM for type 2.
     */
    private int secondParam;
    /**
     * The maximum hours for both types. It is whole hours, since the params are ints.
     */
    private int thirdParam;
    private int type;
    /**
     * The medal id, despite the name. The difficulty is kept in diffi.
     */
    private int level;
    private int diffi;

    public int getFirstParam() {
        return firstParam;
    }

    public void setFirstParam(int firstParam) {
        this.firstParam = firstParam;
    }

    public int getSecondParam() {
        return secondParam;
    }

    public void setSecondParam(int secondParam) {
        this.secondParam = secondParam;
    }

    public int getThirdParam() {
        return thirdParam;
    }

    public void setThirdParam(int thirdParam) {
        this.thirdParam = thirdParam;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDiffi() {
        return diffi;
    }

    public void setDiffi(int diffi) {
        this.diffi = diffi;
    }

    @Override
    public String toString() {
        // Lists every field, for logging.
        return "MedalRule{" +
                "firstParam=" + firstParam +
                ", secondParam=" + secondParam +
                ", thirdParam=" + thirdParam +
                ", type=" + type +
                ", level=" + level +
                ", diffi=" + diffi +
                '}';
    }
}
