/*
 * Checks the route book rules in RouteBookHelper and RouteBookUtil directly, with no screens. It
 * covers parsing rbx XML into a RouteBook with defaults for old or missing fields, turning a
 * node's stored coordinates back into WGS-84, and the letter that indexes a book name.
 */
package cn.cydavex.blackbirdinternational.module.book.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.RouteBookUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Route book rules: the rbx file, node positions for the ride, the letter index. */
@RunWith(RobolectricTestRunner.class)
public class RouteBookHelperTest {

    @Test
    public void version3BookIsReadWithItsNodes() {
        RouteBook book = RouteBookHelper.getRbxRouteBookFromString("<routebook><name>Lake loop</name>"
                + "<distance>12500</distance><codingType>GCJ-02</codingType><version>3</version>"
                + "<alias>mine</alias><creater><accountId>42</accountId><nickname>Ann</nickname></creater>"
                + "<track>30.1,120.1,5;30.2,120.2,6</track>"
                + "<place><node><latlng>30.1,120.1</latlng><description>Turn left</description>"
                + "<type>2</type><ele>90</ele><url></url></node></place></routebook>");
        assertEquals("Lake loop", book.getName());
        assertEquals(12500, book.getDistance());
        // The XML has no timeFrame element, so 60 is the parser's default.
        assertEquals(60, book.getTimeFrame());
        assertEquals("GCJ-02", book.getCodingType());
        // The account id comes from the nested creater element.
        assertEquals("42", book.getAccountId());
        assertEquals(1, book.getRoutebookNodeList().size());
        assertEquals("Turn left", book.getRoutebookNodeList().get(0).getDescription());
        assertEquals(90, book.getRoutebookNodeList().get(0).getEle(), 0);
    }

    @Test
    public void oldVersionIsRaisedTo3AndABrokenNumberGivesNoBook() {
        RouteBook old = RouteBookHelper.getRbxRouteBookFromString("<routebook><name>Old</name><version>2</version></routebook>");
        assertEquals(3, old.getVersion());
        assertEquals("WGS-84", old.getCodingType());
        // A version 2 file is raised to 3, and its missing coding type and alias become WGS-84 and
        // an empty string.
        assertEquals("", old.getAlias());
        // A distance that isn't a number makes the whole parse return null rather than a partial
        // book.
        assertNull(RouteBookHelper.getRbxRouteBookFromString("<routebook><distance>far</distance></routebook>"));
    }

    @Test
    public void nodePositionIsGivenInGpsCoordinates() {
        // The ride compares nodes with raw GPS fixes (WGS-84).
        Gps gcj = PositionUtil.gps84_To_Gcj02(22.54, 114.06);
        // The point is first converted to GCJ-02, so converting back must land within 0.0001
        // degree of the starting WGS-84 point.
        String[] wgs = RouteBookHelper.getBaiduLatLng("GCJ-02", gcj.getWgLat() + "," + gcj.getWgLon()).split(",");
        assertEquals(22.54, Double.parseDouble(wgs[0]), 0.0001);
        assertEquals(114.06, Double.parseDouble(wgs[1]), 0.0001);
        // WGS-84 input comes back as the same string.
        assertEquals("22.54,114.06", RouteBookHelper.getBaiduLatLng("WGS-84", "22.54,114.06"));
    }

    @Test
    public void bookNamesAreIndexedByTheirPinyinInitial() {
        // A name starting with a Chinese character is indexed by its pinyin initial in upper case,
        // and a Latin name by its first letter upper-cased.
        assertEquals("B", RouteBookUtil.nameToLetter("北京环线"));
        assertEquals("S", RouteBookUtil.nameToLetter("sunrise"));
        assertEquals("#", RouteBookUtil.nameToLetter("100km"));
        // Names starting with a digit, and the empty name, fall under #.
        assertEquals("#", RouteBookUtil.nameToLetter(""));
    }
}
