package cn.cydavex.blackbirdinternational.module.record.bean;

/**
 * A point of a track drawing: first longitude (x) and latitude (y), later pixel coordinates. The
 * curve code reads the fields directly.
 */
public class Point {

    /**
     * Public so the curve code can skip the getters; the unit depends on the stage, degrees first
     * and pixels later.
     */
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
