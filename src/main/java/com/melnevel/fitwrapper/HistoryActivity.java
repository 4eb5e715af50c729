/*
 * Mutable record for one history entry's times and a size. Each field starts at Java's default
 * (null, 0 or 0.0), and each setter stores its argument unchanged, so callers must fill every
 * field they intend to read.
 */
package com.melnevel.fitwrapper;

import java.util.Date;

public class HistoryActivity {
    private String displayTime;
    /**
     * Set apart from displayTime, localTime and timeOffset, because no setter derives one time
     * field from another.
     */
    private Date dateTime;
    private long localTime;
    private double size;
    private long timeOffset;

    public HistoryActivity() {
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
