/*
 * Single callback through which a caller is asked to switch to the item at a given position.
 */
package cn.cydavex.blackbirdinternational.module.segment.listener;

public interface ViewPagerListener {
    public void setCurrentItem(int position);
}
