/*
 * Fits a straight line y = a + b·x to paired samples by least squares. The constructor copies both
 * arrays and stores their means, getB computes and caches the slope, getA reuses that slope for
 * the intercept, and getResult evaluates the line.
 */
package cn.cydavex.blackbirdinternational.module.record.helper;

/**
 * 一元线性回归算法
 */
public class LinearRegression {

    private double[] x;
    private double[] y;
    private double slope;
    private double avgX;
    private double avgY;

    public LinearRegression(double[] oldX, double[] oldY) {
        slope = 0;
        x = new double[oldX.length];
        y = new double[oldY.length];
        double tempAvgX = 0;
        for (int i = 0; i < oldX.length; i++) {
            x[i] = oldX[i];
            tempAvgX += oldX[i];
        }
        avgX = tempAvgX / x.length;
        double tempAvgY = 0;
        for (int i = 0; i < oldY.length; i++) {
            y[i] = oldY[i];
            tempAvgY += oldY[i];
        }
        avgY = tempAvgY / y.length;
    }

    /**
     * 公式:  b=∑[(xi-ax)*(yi-ay)]/∑[(xi-ax)平方]
     * @return  线性回归的斜率
     */
    public double getB() {
        double son = 0;
        double mom = 0;
        for (int i = 0; i < x.length; i++) {
            son += (x[i] - avgX) * (y[i] - avgY);
            mom += (x[i] - avgX) * (x[i] - avgX);
        }
        // Example: x={1,2,3} and y={2,4,6} give means 2 and 4, son 4, mom 2, slope 2; if all x
        // values are equal, mom is 0.
        slope = son / mom;
        return slope;
    }

    /**
     * 公式:  a=ay-b*ax
     * @return 线性回归的截距
     */
    public double getA() {
        // Zero means the slope has not been computed yet, so a true zero slope is recomputed on
        // every call.
        if (slope == 0) {
            slope = getB();
        }
        return avgY - slope * avgX;
    }

    /**
     * 计算预测值
     * @param xValue  x
     * @return        预测出来的y
     */
    public double getResult(double xValue) {
        double rX = getA();
        return rX + slope * xValue;
    }
}
