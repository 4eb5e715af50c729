/*
 * Describes one display page of the device: its index, a status bit mask, a main-page value and
 * the list of item codes shown on it.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

import java.util.List;

public class DeviceUIPage {

    int PageIndex;

    int PageStatus;  //页面开关，bit左至右 “速度，ED，踏频，心率”

    int MainPageStatus; // 主页显示

    // 页面各条目代码
    List<Integer> pageItemCodeList;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageStatus() {
        return PageStatus;
    }

    public void setPageStatus(int pageStatus) {
        PageStatus = pageStatus;
    }

    public int getMainPageStatus() {
        return MainPageStatus;
    }

    public void setMainPageStatus(int mainPageStatus) {
        MainPageStatus = mainPageStatus;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this page.
     */
    public List<Integer> getPageItemCodeList() {
        return pageItemCodeList;
    }

    /**
     * Returns the code at position in, or 0 when no list has been set. An index outside the list
     * still throws from List.get, for example in = 4 on a three-item list.
     */
    public int getPageItemCode(int in) {
        if (pageItemCodeList != null) {
            return pageItemCodeList.get(in);
        }
        return 0;
    }

    /**
     * Keeps the given reference, which may be null, so getPageItemCode then returns 0.
     */
    public void setPageItemCodeList(List<Integer> pageItemCodeList) {
        this.pageItemCodeList = pageItemCodeList;
    }
}
