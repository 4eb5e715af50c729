/*
 * Fits a least-squares straight line to a series and evaluates that line at a chosen x. getXc
 * gives the slope, getC gives the intercept, and estimate combines the two as slope·n + intercept.
 * getLineCoefficientValue uses the array indices as x and evaluates the line at the last index,
 * which gives a smoothed value for the newest point.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

/**
 * 最小二乘直线拟合，按拟合直线估算第n个点的值
 */
public class LineCoefficient {

    public static double getLineCoefficientValue(double[] y) {
        //x为索引值
        double[] x = new double[y.length];
        for (int i = 0; i < y.length; i++) {
            x[i] = i;
        }
        // The last index is the evaluation point: for y of length 10, x = 0..9 and n = 9. With a
        // single element the slope's denominator is zero.
        int n = x.length - 1;
        return LineCoefficient.estimate(x, y, n);
    }

    public static double getXc(double[] x, double[] y) {
        double result;
        double length = x.length;
        double sumxy = pSum(x, y);
        double sumx = sum(x);
        double sumy = sum(y);
        double sumxSQ = sqSum(x);
        // Slope = (N·Σxy − Σx·Σy)/(N·Σx² − (Σx)²); for x={0,1,2}, y={1,3,5}: (3·13 − 3·9)/(3·5 −
        // 9) = 12/6 = 2.
        result = (length * sumxy - sumx * sumy) / (length * sumxSQ - Math.pow(sumx, 2));
        return result;
    }

    public static double estimate(double[] x, double[] y, int n) {
        double xc = LineCoefficient.getXc(x, y);
        double c = LineCoefficient.getC(x, y, xc);
        // Value of the fitted line at x = n; with the example fit (slope 2, intercept 1) and n = 2
        // this gives 5.
        return xc * n + c;
    }

    public static double getC(double[] x, double[] y, double xc) {
        int len = x.length;
        double sumxy = sum(y);
        double sumx = sum(x);
        // Intercept = mean(y) − slope·mean(x), although the variable called sumxy holds Σy; for
        // the example above this is 3 − 2·1 = 1.
        return sumxy / len - xc * sumx / len;

    }

    /**
     * Same intercept as the overload above, but it computes the slope itself instead of taking it
     * as an argument.
     */
    public static double getC(double[] x, double[] y) {
        int len = x.length;
        double xc = LineCoefficient.getXc(x, y);
        double sumxy = sum(y);
        double sumx = sum(x);
        return sumxy / len - xc * sumx / len;

    }

    private static double sum(double[] number) {
        double result = 0;
        for (double num : number) {
            result += num;
        }
        return result;
    }

    private static double sqSum(double[] number) {
        double result = 0;
        for (double num : number) {
            result += Math.pow(num, 2);
        }
        return result;
    }

    private static double pSum(double[] x, double x2[]) {
        double result = 0;
        for (int i = 0; i < x.length; i++) {
            result += x[i] * x2[i];
        }
        return result;
    }
    // test here

    public static void main(String[] args) {
        double[] y = {23.0, 44, 32, 56, 33, 34, 55, 65, 45, 55};
        double result = LineCoefficient.getLineCoefficientValue(y);
        System.out.println(result);
    }
}
