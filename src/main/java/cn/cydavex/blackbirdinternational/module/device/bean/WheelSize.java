/*
 * Builds the preset list shown for picking a wheel size. Three parallel arrays hold a name, a
 * second label and an integer size for each preset. getWheelSize turns them into fresh WheelSize
 * objects and marks at most one of them as selected through stata.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

import java.util.ArrayList;
import java.util.List;

public class WheelSize {
     String name;
     String param;
     int size;
     /**
      * getWheelSize sets this to 1 for the selected preset and 0 for every other.
      */
     int stata;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getStata() {
        return stata;
    }

    public void setStata(int stata) {
        this.stata = stata;
    }

    @Override
    public String toString() {
        return "WheelSize{" +
                "name='" + name + '\'' +
                ", param='" + param + '\'' +
                ", size=" + size +
                ", stata=" + stata +
                '}';
    }

    /**
     * nameArray, paramArray and sizeArray each hold 56 entries and are read at the same index. An
     * entry added to one must be added to all three at the same place.
     */
    private static final String[] nameArray = {
            "12", "14", "14", "16", "16", "18", "18", "20",
            "20", "22", "22", "24", "24", "24", "24", "24",
            "24", "24", "26", "26", "26", "26", "26", "26",
            "26", "26", "26", "26", "26", "26", "26", "26",
            "26", "26", "27", "27", "27", "27", "29", "29",
            "29", "650", "650", "650", "700", "700", "700", "700",
            "700", "700", "700", "700", "700C", "700", "700",
            "700"
    };

    private static final String[] paramArray = {
            "1.75", "1.50", "1.75", "1.50", "1.75", "1.50", "1.75", "1.75",
            "1-3/8", "1-3/8", "1-1/2", "1", "3/4 Tubular", "1-1/8", "1-1/4", "1.75",
            "2.00", "2.125", "7/8", "1(59)", "1(65)", "1.25", "1-1/8", "1-3/8",
            "1-1/2", "1.40", "1.50", "1.75", "1.95", "2.00", "2.10", "2.125",
            "2.35", "3.00", "1", "1-1/8", "1-1/4", "1-3/8", "2.1", "2.2",
            "2.3", "35A", "38A", "38B", "18C", "19C", "20C", "23C",
            "25C", "28C", "30C", "32C", "Tubular", "35C", "38C", "40C",
    };

    private static final int[] sizeArray = {
            935, 1020, 1055, 1185, 1195, 1340, 1350, 1515, 1615, 1770, 1785, 1753, 1785,
            1795, 1905, 1890, 1925, 1965, 1920, 1913, 1952, 1953, 1970, 2068, 2100,
            2005, 2010, 2023, 2050, 2055, 2068, 2070, 2083, 2170, 2145, 2155, 2161,
            2169, 2288, 2298, 2326, 2090, 2125, 2105, 2070, 2080, 2086, 2096, 2105,
            2136, 2170, 2155, 2130, 2168, 2180, 2200
    };


    /**
     * Loops over nameArray.length and reads the other two arrays at the same index. Example:
     * position 3 gives the fourth preset, name 16, param 1.50, size 1185, with stata 1. A position
     * outside 0..55, such as -1, leaves every stata at 0. Each call returns a new list, so callers
     * may change it.
     */
    public static List<WheelSize> getWheelSize(int position) {
        List<WheelSize> list = new ArrayList<>();
        for (int i = 0; i < nameArray.length; i++) {
            WheelSize wheelSize = new WheelSize();
            wheelSize.setName(nameArray[i]);
            wheelSize.setParam(paramArray[i]);
            wheelSize.setSize(sizeArray[i]);
            if (i == position) {
                wheelSize.setStata(1);
            } else {
                wheelSize.setStata(0);
            }
            list.add(wheelSize);
        }
        return list;
    }
}
