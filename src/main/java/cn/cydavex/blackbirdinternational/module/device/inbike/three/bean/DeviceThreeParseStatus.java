package cn.cydavex.blackbirdinternational.module.device.inbike.three.bean;

/**
 * Progress of converting a bike computer file into a record: status 3 while converting, 7 when the
 * file holds no usable ride, with the percent done.
 */
public class DeviceThreeParseStatus {

    /**
     * How far the conversion has got. The double keeps fractions such as 42.5.
     */
    private double percent;
    private int status;

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
