/*
 * Plain holder for a serial number, a product time and an sid, with getters, setters and a
 * toString for logging; it does no validation or conversion.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

public class FactoryInfo {
    /**
     * The field names use underscores, so the getters and setters carry them too, as in
     * getSerial_number.
     */
    private long serial_number;
    private long product_time;
    private long sid;

    public long getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(long serial_number) {
        this.serial_number = serial_number;
    }

    public long getProduct_time() {
        return product_time;
    }

    public void setProduct_time(long product_time) {
        this.product_time = product_time;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }


    @Override
    public String toString() {
        return "FactoryInfo{" +
                "serial_number=" + serial_number +
                ", product_time=" + product_time +
                ", sid=" + sid +
                '}';
    }

}
