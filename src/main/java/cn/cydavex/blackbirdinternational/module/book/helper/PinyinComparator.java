/*
 * Orders SimpleRouteBook entries by their sort-letter string: "@" entries come first, "#" entries
 * come last, two entries with the same one of these markers compare equal, and all others follow
 * natural String order.
 */
package cn.cydavex.blackbirdinternational.module.book.helper;

import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SimpleRouteBook> {

    @Override
    public int compare(SimpleRouteBook o1, SimpleRouteBook o2) {
        if ((("@").equals(o1.getSimpleRouteBookSortLetters()) || ("#").equals(o1.getSimpleRouteBookSortLetters()))
                && o1.getSimpleRouteBookSortLetters().equals(o2.getSimpleRouteBookSortLetters())) {
            return 0;
        } else if (("@").equals(o1.getSimpleRouteBookSortLetters()) || ("#").equals(o2.getSimpleRouteBookSortLetters())) {
            return -1;
        } else if (("#").equals(o1.getSimpleRouteBookSortLetters()) || ("@").equals(o2.getSimpleRouteBookSortLetters())) {
            return 1;
        } else {
            return o1.getSimpleRouteBookSortLetters().compareTo(o2.getSimpleRouteBookSortLetters());
        }
    }

}
