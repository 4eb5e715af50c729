/*
 * Plain data holder for one detail row of an exercise record: a type, up to three name/value text
 * pairs, a time string and a count of how many items to show. Every field is a String except the
 * count, and each accessor pair only reads or replaces one field with no checks. Nothing here
 * keeps the count in step with how many pairs are filled, and a fresh instance holds null strings
 * and a count of 0.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

/**
 * @brief 运动详细数据展示
 */
public class RecordDetailDataShow {
    /**
     * 运动类型
     */
    private String type;
    /**
     * 第一项数据的名字
     */
    private String firstDataName;
    /**
     * 第一项数据的值
     */
    private String firstDataValue;
    /**
     * 第二项数据的名字
     */
    private String secondDataName;
    /**
     * 第二项数据的值
     */
    private String secondDataValue;
    /**
     * 第三项数据的名字
     */
    private String thirdDataName;
    /**
     * 第三项数据的值
     */
    private String thirdDataValue;
    /**
     * 时间数值
     */
    private String timeData;
    /**
     * 展示的数据个数
     */
    private int dataNumber;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstDataName() {
        return firstDataName;
    }

    public void setFirstDataName(String firstDataName) {
        this.firstDataName = firstDataName;
    }

    public String getFirstDataValue() {
        return firstDataValue;
    }

    public void setFirstDataValue(String firstDataValue) {
        this.firstDataValue = firstDataValue;
    }

    public String getSecondDataName() {
        return secondDataName;
    }

    public void setSecondDataName(String secondDataName) {
        this.secondDataName = secondDataName;
    }

    public String getSecondDataValue() {
        return secondDataValue;
    }

    public void setSecondDataValue(String secondDataValue) {
        this.secondDataValue = secondDataValue;
    }

    public String getThirdDataName() {
        return thirdDataName;
    }

    public void setThirdDataName(String thirdDataName) {
        this.thirdDataName = thirdDataName;
    }

    public String getThirdDataValue() {
        return thirdDataValue;
    }

    public void setThirdDataValue(String thirdDataValue) {
        this.thirdDataValue = thirdDataValue;
    }

    public String getTimeData() {
        return timeData;
    }

    public void setTimeData(String timeData) {
        this.timeData = timeData;
    }

    public int getDataNumber() {
        return dataNumber;
    }

    /**
     * Accepts any int, including 0 or values above three; the class never compares this number to
     * the filled pairs, so the code that reads it decides what such values mean.
     */
    public void setDataNumber(int dataNumber) {
        this.dataNumber = dataNumber;
    }
}
