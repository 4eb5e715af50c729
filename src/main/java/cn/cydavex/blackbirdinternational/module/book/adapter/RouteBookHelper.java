/*
 * Loads, saves, lists and deletes route books kept as files in the app's book directory. Two
 * formats are handled: legacy .rbk text files with one comma-separated point per line, and XML
 * .rbx files that dom4j parses from disk, a string or a URL into RouteBook objects. Saving writes
 * RouteBook.toRbxString() to a file named after the book's alias or name. The Context overload
 * also stores a SimpleRouteBook JSON summary and track map through ShareUtil, keyed by the
 * sanitized alias, and findSimpleRouteBooksToList later reads those summaries back instead of
 * parsing every file. Deleting through the Context overload removes that summary too, and
 * convertRbkToRbx chains load, save and delete to move a legacy file to the XML format.
 */
package cn.cydavex.blackbirdinternational.module.book.adapter;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.book.bean.SimpleRouteBook;
import cn.cydavex.blackbirdinternational.util.Gps;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PositionUtil;
import cn.cydavex.blackbirdinternational.util.RouteBookUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Description：路书文件相关操作 <br>
 */
public class RouteBookHelper {

    private static final String TAG = "RouteBookHelper";

    /**
     * 创建不加载外部实体的 SAXReader
     */
    private static SAXReader createSafeReader() {
        // Turns off external general entities, external parameter entities and external DTD
        // loading before any document is read; every dom4j reader in this class is built here. If
        // the underlying parser rejects a feature, the SAXException is logged and the reader is
        // still returned, with the features set before the failure applied and the rest left at
        // their defaults.
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            LogUtil.e(TAG, "SAXReader feature error:", e);
        }
        return reader;
    }

    /**
     * 从磁盘文件中获取路,没有指定 alias,默认就是 rbk文件名
     * @param bookPath 新版本路书采用 rbx后缀
     * @return 路书
     */
    public synchronized static RouteBook getRouteBookFromDisk(String bookPath) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // 需要加载的路书文件
        String mBookPath;
        // Names that already contain .rbk or .rbx are joined to the book directory as they are;
        // any other name is treated as a legacy book and gets .rbk appended, so "ride" resolves to
        // the book directory plus ride.rbk. The directory string is concatenated directly, so it
        // must already end with a separator.
        if (bookPath.contains(".rbk") || bookPath.contains(".rbx")) {
            mBookPath = mBookDir + bookPath;
        } else {
            mBookPath = mBookDir + bookPath + ".rbk";
        }
        // .rbx names leave the legacy reader and go through the dom4j parser; because the test
        // uses contains, a name with .rbx anywhere in it takes this path.
        if (bookPath.contains(".rbx")) {
            return getRbxRouteBookFromDisk(mBookPath);
        }
        // The method is synchronized on the class, as is getRouteBookFromDisk2, so the two legacy
        // readers are serialized with each other, including the rbx delegation above; no other
        // method here takes that lock.
        File bookFile = new File(mBookPath);
        // 定义一个进行处理后的路书轨迹
        StringBuffer trackBuffer = new StringBuffer();
        // A missing legacy file is logged and gives null; findRouteBooksToList adds that null to
        // its list as is.
        if (bookFile.exists()) {
            // 定义一个 RouteBook对象
            RouteBook routeBook = new RouteBook();
            BufferedReader reader = null;
            try {
                // 解析路书
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(bookFile)));

                // Each line is read as lat,lng in integer form scaled by 1,000,000:
                // "1500000,2500000" becomes "1.5,2.5,0;". The altitude is always written as 0
                // here, and points are joined with ";" in file order.
                String line = reader.readLine();
                while (line != null) {
                    // A line with fewer than two fields or a non-numeric value throws; the empty
                    // catch ends the loop there, and the book is still returned with the points
                    // read before it.
                    String[] tempSplit = line.trim().split(",");
                    // 这里需要获取合适的海拔
                    double lat = Double.valueOf(tempSplit[0]) / 1000000.0;
                    double lng = Double.valueOf(tempSplit[1]) / 1000000.0;
                    trackBuffer
                            .append(lat + "," + lng + ",0;");
                    line = reader.readLine();
                }
            } catch (Exception e) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException es) {
                        es.printStackTrace();
                    }
                }
            }
            // getFileName already drops the last extension, so "ride.rbk" yields "ride". Legacy
            // files carry no metadata, so timeFrame 60, distance 0 and WGS-84 are fixed values,
            // the same defaults the XML parser uses when those elements are absent.
            routeBook.setName(getFileName(bookPath).replace(".rbk",""));
            routeBook.setTracks(trackBuffer.toString());
            routeBook.setTimeFrame(60);
            routeBook.setDistance(0);
            routeBook.setCodingType("WGS-84");
            return routeBook;
        } else {
            LogUtil.e(TAG, bookPath + " is not exist");
            return null;
        }
    }

    /**
     * 从磁盘文件中获取路,没有指定 alias,默认就是 rbk文件名
     * @param bookPath 新版本路书采用 rbx后缀
     * @return 路书
     */
    public synchronized static RouteBook getRouteBookFromDisk2(String bookPath) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // 需要加载的路书文件
        String mBookPath;
        // Same path resolution and lock as getRouteBookFromDisk; only the per-line handling below
        // differs.
        if (bookPath.contains(".rbk") || bookPath.contains(".rbx")) {
            mBookPath = mBookDir + bookPath;
        } else {
            mBookPath = mBookDir + bookPath + ".rbk";
        }
        if (bookPath.contains(".rbx")) {
            return getRbxRouteBookFromDisk(mBookPath);
        }
        File bookFile = new File(mBookPath);
        // 定义一个进行处理后的路书轨迹
        StringBuffer trackBuffer = new StringBuffer();
        if (bookFile.exists()) {
            // 定义一个 RouteBook对象
            RouteBook routeBook = new RouteBook();
            BufferedReader reader = null;
            try {
                // 解析路书
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(bookFile)));

                String line = reader.readLine();
                while (line != null) {
                    // A third field is kept as the altitude: "1500000,2500000,12.5" becomes
                    // "1.5,2.5,12.5;". String.split drops trailing empty strings, so
                    // "1500000,2500000," has length 2 and takes the ",0;" branch, while the
                    // isEmpty check covers an empty field followed by more text, such as "1,2,,x".
                    // The third field is copied as text without being parsed as a number.
                    String[] tempSplit = line.trim().split(",");
                    // 这里需要获取合适的海拔
                    double lat = Double.valueOf(tempSplit[0]) / 1000000.0;
                    double lng = Double.valueOf(tempSplit[1]) / 1000000.0;
                    if (tempSplit.length > 2) {
                        if (!StringUtil.isEmpty(tempSplit[2])) {
                            trackBuffer
                                    .append(lat + "," + lng + "," + tempSplit[2] + ";");
                        } else {
                            trackBuffer
                                    .append(lat + "," + lng + ",0;");
                        }
                    } else {
                        trackBuffer
                                .append(lat + "," + lng + ",0;");
                    }
                    line = reader.readLine();
                }
            } catch (Exception e) {

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException es) {
                        es.printStackTrace();
                    }
                }
            }
            routeBook.setName(getFileName(bookPath).replace(".rbk",""));
            routeBook.setTracks(trackBuffer.toString());
            routeBook.setTimeFrame(60);
            routeBook.setDistance(0);
            routeBook.setCodingType("WGS-84");
            return routeBook;
        } else {
            LogUtil.e(TAG, bookPath + " is not exist");
            return null;
        }
    }

    /**
     * Description：从磁盘文件中获取新版本的路书<br>
     * @param bookPath 新版本路书使用 rbx后缀
     * @return RouteBook
     */
    public static RouteBook getRbxRouteBookFromDisk(String bookPath) {
        // Takes a full path, not a name relative to the book directory. A missing file or a
        // DocumentException gives null; problems inside the document are handled by
        // parsingRoutebookFromDoc, which also returns null.
        File file = new File(bookPath);
        if (!file.exists()) {
            return null;
        }
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(file);
        } catch (DocumentException e) {
           LogUtil.e(TAG,"read文件异常:",e);
            return null;
        }
        if (document != null) {
            return parsingRoutebookFromDoc(document);
        }
        return null;
    }

    /**
     * Description：从 字符串文本 中获取新版本的路书<br>
     * @param bookString 新版本路书使用 rbx后缀
     * @return RouteBook
     */
    public static RouteBook getRbxRouteBookFromString(String bookString) {
        // The text is encoded as UTF-8 bytes and parsed from memory. Every exception is caught,
        // including a NullPointerException from a null bookString, and ends in null; field
        // defaults come from the one-argument parsingRoutebookFromDoc.
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(new ByteArrayInputStream(bookString.getBytes("utf-8")));
        } catch (Exception e) {
            LogUtil.e(TAG,"解析xml异常:",e);
        }
        if (document != null) {
            return parsingRoutebookFromDoc(document);
        }
        return null;
    }

    /**
     * Description：从 字符串文本 中获取新版本的路书 <br>
     * @param bookString 新版本路书使用 rbx后缀
     * @param alias 路书别名
     * @return RouteBook
     */
    public static RouteBook getRbxRouteBookFromString(String bookString, String alias) {

        // Same parsing as the one-argument version, but hands alias to the two-argument
        // parsingRoutebookFromDoc, which uses it in place of any alias element and applies
        // different defaults for missing fields.
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(new ByteArrayInputStream(bookString.getBytes("utf-8")));
        } catch (Exception e) {
            LogUtil.e(TAG,"解析xml异常:",e);
        }
        if (document != null) {
            return parsingRoutebookFromDoc(document, alias);
        }
        return null;
    }

    /**
     * Description：获取远程服务器上的新版本路书 <br>
     * @param remoteUrl 资源标记url
     * @return 新版本的路书结构
     */
    public static RouteBook getRbxRouteBookFromUrl(String remoteUrl) {
        // An unparseable URL string returns null before any reader is built. SAXReader.read(URL)
        // opens the connection and parses the stream within this call, so it blocks for the whole
        // download; any exception there is logged and gives null.
        URL xmlUrl;
        try {
            xmlUrl = new URL(remoteUrl);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG,"url error:",e);
            return null;
        }
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(xmlUrl);
        } catch (Exception e) {
            LogUtil.e(TAG,"解析xml异常:",e);
        }
        if (document != null) {
            return parsingRoutebookFromDoc(document);
        }
        return null;
    }

    /**
     * Description：将新版本的路书解析到对象中 <br>
     * @param doc Document
     * @return RouteBook
     */
    public static RouteBook parsingRoutebookFromDoc(Document doc) {
        // Fields are copied from direct children of the root element. element(name) returns the
        // first child with that name, or null, so repeated children after the first are ignored.
        // Missing top-level elements fall back to empty strings, distance 0, timeFrame 60 and
        // WGS-84.
        RouteBook routebook = new RouteBook();
        try {
            Element element = doc.getRootElement();

            Element track = element.element("track");// 轨迹
            if (track != null) {
                routebook.setTracks(track.getTextTrim());
            } else {
                routebook.setTracks("");
            }
            Element name = element.element("name");// 路书名字
            if (name != null) {
                routebook.setName(name.getTextTrim());
            } else {
                routebook.setName("");
            }
            Element distance = element.element("distance");// 距离
            if (distance != null) {
                // distance and timeFrame must be plain integers; text such as "12.5" throws
                // NumberFormatException, which the outer catch turns into a null result for the
                // whole book.
                routebook.setDistance(Long.parseLong(distance.getTextTrim()));
            } else {
                routebook.setDistance(0);
            }
            Element timeFrame = element.element("timeFrame");// 间隔
            if (timeFrame != null) {
                routebook.setTimeFrame(Integer.parseInt(timeFrame.getTextTrim()));
            } else {
                routebook.setTimeFrame(60);
            }
            //坐标类型
            Element codingType = element.element("codingType");
            if (codingType != null) {
                routebook.setCodingType(codingType.getTextTrim());
            } else {
                routebook.setCodingType("WGS-84");
            }
            //路书版本
            Element version = element.element("version");
            if (version != null) {
                // A version of 2 or lower, like a missing version element, is normalised to 3 with
                // every metadata field cleared to an empty string or 0. Only exactly 3 reads the
                // metadata elements. A higher number such as 4 matches neither branch, so version
                // and metadata keep whatever a new RouteBook holds.
                if (Integer.parseInt(version.getTextTrim()) <= 2) {
                    // 兼容老版本
                    routebook.setVersion(3);
                    routebook.setAccountId("");
                    routebook.setAlias("");
                    routebook.setBookUrl("");
                    routebook.setCreateTime("");
                    routebook.setDownloadTimes(0);
                    routebook.setDuration("");
                    routebook.setNickname("");
                    routebook.setRampHeight("");
                    routebook.setRefRecordId("");
                    routebook.setLastDownloadTime("");
                    routebook.setRoutebookId("");
                } else if (Integer.parseInt(version.getTextTrim()) == 3) {
                    // 根据自己的版本解析
                    routebook.setVersion(3);
                    // The alias comes from the document here; the two-argument overload ignores
                    // this element and uses its argument instead.
                    Element alias = element.element("alias"); // 路书本地别名
                    if (alias != null) {
                        routebook.setAlias(alias.getTextTrim());
                    } else {
                        routebook.setAlias("");
                    }
                    //路书ID
                    Element routebookId = element.element("routebookId");
                    if (routebookId != null) {
                        routebook.setRoutebookId(routebookId.getTextTrim());
                    } else {
                        routebook.setRoutebookId("");
                    }
                    Element duration = element.element("duration");
                    if (duration != null) {
                        routebook.setDuration(duration.getTextTrim());
                    } else {
                        routebook.setDuration("");
                    }
                    Element rampHeight = element.element("rampHeight");// 上升高度
                    if (rampHeight != null) {
                        routebook.setRampHeight(rampHeight.getTextTrim());
                    } else {
                        routebook.setRampHeight("");
                    }
                    Element refRecordIds = element.element("refRecordId");// 记录id
                    if (refRecordIds != null) {
                        routebook.setRefRecordId(refRecordIds.getTextTrim());
                    } else {
                        routebook.setRefRecordId("");
                    }
                    Element creater = element.element("creater");// 路书创建者
                    if (creater != null) {
                        // accountId and nickname are nested under creater, not the root; a missing
                        // creater clears both.
                        Element accountId = creater.element("accountId");// account_id
                        if (accountId != null) {
                            routebook.setAccountId(accountId.getTextTrim());
                        } else {
                            routebook.setAccountId("");
                        }
                        Element createrNickname = creater.element("nickname");
                        if (createrNickname != null) {
                            routebook.setNickname(createrNickname.getTextTrim());
                        } else {
                            routebook.setNickname("");
                        }
                    } else {
                        routebook.setAccountId("");
                        routebook.setNickname("");
                    }
                    Element createTime = element.element("createTime");// 路书创建时间
                    if (createTime != null) {
                        routebook.setCreateTime(createTime.getTextTrim());
                    } else {
                        routebook.setCreateTime("");
                    }
                    Element smallVersion = element.element("smallVersion");// 路书兼容版本
                    if (smallVersion != null) {
                        // A smallVersion of 0 or below is stored as 1, so "0" gives 1 and "2"
                        // gives 2; when the element is absent, setSmallVersion is not called at
                        // all.
                        int num = Integer.parseInt(smallVersion.getTextTrim());
                        if (num > 0) {
                            routebook.setSmallVersion(num);
                        } else {
                            routebook.setSmallVersion(1);
                        }
                    }
                    // Each child of place becomes one RouteBookNode in document order. Every child
                    // must contain latlng, description, type, ele and url; if one is missing,
                    // element(...) returns null, getTextTrim throws, and the whole book parse
                    // returns null rather than skipping that node. type must be an integer and ele
                    // a decimal.
                    Element place = element.element("place");// 节点
                    List<RouteBookNode> routebookNodeList = new ArrayList<RouteBookNode>();
                    if (place != null) {
                        for (Iterator it = place.elementIterator(); it.hasNext(); ) {
                            Element nodes = (Element) it.next();
                            RouteBookNode routebookNode;
                            if (nodes != null) {
                                routebookNode = new RouteBookNode();
                                // 节点中的属性
                                routebookNode.setLatlng(
                                        nodes.element("latlng").getTextTrim());
                                routebookNode.setDescription(
                                        nodes.element("description").getTextTrim());
                                routebookNode.setType(Integer.parseInt(
                                        nodes.element("type").getTextTrim()));
                                routebookNode.setEle(Double.parseDouble(
                                        nodes.element("ele").getTextTrim()));
                                routebookNode.setUrl(
                                        nodes.element("url").getTextTrim());
                                routebookNodeList.add(routebookNode);
                            }
                        }
                        // An empty place element gives an empty list, while no place element gives
                        // a null list, so callers must handle both.
                        routebook.setRoutebookNodeList(routebookNodeList);
                    } else {
                        routebook.setRoutebookNodeList(null);
                    }
                }
            } else {
                // 兼容老版本
                routebook.setVersion(3);
                routebook.setAccountId("");
                routebook.setAlias("");
                routebook.setBookUrl("");
                routebook.setCreateTime("");
                routebook.setDownloadTimes(0);
                routebook.setDuration("");
                routebook.setNickname("");
                routebook.setRampHeight("");
                routebook.setRefRecordId("");
                routebook.setLastDownloadTime("");
                routebook.setRoutebookId("");
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"解析xml文件异常:",e);
            return null;
        }
        if (routebook.getCodingType() == null) {
            routebook.setCodingType("WGS-84");
        }
        return routebook;
    }

    public static String getBaiduLatLng(String codingType , String  latlng){
        // GCJ-02 and BD-09 input is converted to WGS-84 through PositionUtil; any other codingType
        // string, WGS-84 included, returns the same numbers. latlng must be "lat,lng" with at
        // least two numeric parts, and codingType must be non-null because equals is called on it.
        // Example: ("WGS-84", "1.5,2.5") returns "1.5,2.5".
        LogUtil.i(TAG, "转换前codingType"+codingType+"，latlng="+latlng);
        String[] tempSplit = latlng.split(",");
        // mLatLng is used only in the pass-through branch; the converted values are built from the
        // PositionUtil results. Going through LatLng puts the output in that class's normalised
        // form, so a longitude of 190 comes back as -170.
        LatLng mLatLng = new LatLng(Double.parseDouble(tempSplit[0]), Double.parseDouble(tempSplit[1]));
        LatLng baiduLatLng = null;
        if (codingType.equals("GCJ-02")) {
            // GCJ-02 坐标转换为 WGS-84
            Gps gps = PositionUtil.gcj_To_Gps84(Double.parseDouble(tempSplit[0]), Double.parseDouble(tempSplit[1]));
            baiduLatLng = new LatLng(gps.getWgLat(), gps.getWgLon());
        } else if (codingType.equals("BD-09")) {
            // BD-09 坐标转换为 WGS-84
            Gps gps = PositionUtil.bd09_To_Gps84(Double.parseDouble(tempSplit[0]), Double.parseDouble(tempSplit[1]));
            baiduLatLng = new LatLng(gps.getWgLat(), gps.getWgLon());
        } else {
            baiduLatLng = mLatLng;
        }
        LogUtil.i(TAG, "转换后latlng="+baiduLatLng.latitude+","+baiduLatLng.longitude);
        // 返回转换后的坐标
        return  baiduLatLng.latitude+","+baiduLatLng.longitude;
    }

    /**
     * Parses like the one-argument version, with these differences. The alias comes from the
     * argument for version 3. codingType is left unset when missing and gets WGS-84 only at the
     * end. A missing creater or createTime leaves those fields untouched instead of clearing them.
     * smallVersion is set only when positive. Each node also needs an integer id child. A document
     * without a version element gets version 1 with no metadata cleared.
     */
    public static RouteBook parsingRoutebookFromDoc(Document doc, String alias) {
        RouteBook routebook = new RouteBook();
        try {
            Element element = doc.getRootElement();

            Element track = element.element("track");// 轨迹
            if (track != null) {
                routebook.setTracks(track.getTextTrim());
            } else {
                routebook.setTracks("");
            }
            Element name = element.element("name");// 路书名字
            if (name != null) {
                routebook.setName(name.getTextTrim());
            } else {
                routebook.setName("");
            }
            Element distance = element.element("distance");// 距离
            if (distance != null) {
                routebook.setDistance(Long.parseLong(distance.getTextTrim()));
            } else {
                routebook.setDistance(0);
            }
            Element timeFrame = element.element("timeFrame");// 间隔
            if (timeFrame != null) {
                routebook.setTimeFrame(Integer.parseInt(timeFrame.getTextTrim()));
            } else {
                routebook.setTimeFrame(60);
            }
            //坐标类型
            Element codingType = element.element("codingType");
            if(codingType!=null){
                routebook.setCodingType(codingType.getTextTrim());
            }
            //路书版本
            Element version = element.element("version");
            if (version != null) {
                if (Integer.parseInt(version.getTextTrim()) <= 2) {
                    // 兼容老版本
                    routebook.setVersion(3);
                    routebook.setAccountId("");
                    routebook.setAlias("");
                    routebook.setBookUrl("");
                    routebook.setCreateTime("");
                    routebook.setDownloadTimes(0);
                    routebook.setDuration("");
                    routebook.setNickname("");
                    routebook.setRampHeight("");
                    routebook.setRefRecordId("");
                    routebook.setLastDownloadTime("");
                    routebook.setRoutebookId("");
                } else if (Integer.parseInt(version.getTextTrim()) == 3) {
                    // 根据自己的版本解析
                    routebook.setVersion(3);
                    // The caller's alias is passed to setAlias unchanged; this overload never
                    // reads the document's alias element.
                    routebook.setAlias(alias);
                    //路书ID
                    Element routebookId = element.element("routebookId");
                    if (routebookId != null) {
                        routebook.setRoutebookId(routebookId.getTextTrim());
                    } else {
                        routebook.setRoutebookId("");
                    }
                    Element duration = element.element("duration");
                    if (duration != null) {
                        routebook.setDuration(duration.getTextTrim());
                    } else {
                        routebook.setDuration("");
                    }

                    Element rampHeight = element.element("rampHeight");// 上升高度
                    if (rampHeight != null) {
                        routebook.setRampHeight(rampHeight.getTextTrim());
                    } else {
                        routebook.setRampHeight("");
                    }
                    Element refRecordIds = element.element("refRecordId");// 记录id
                    if (refRecordIds != null) {
                        routebook.setRefRecordId(refRecordIds.getTextTrim());
                    } else {
                        routebook.setRefRecordId("");
                    }
                    Element creater = element.element("creater");// 路书创建者
                    if (creater != null) {
                        Element accountId = creater.element("accountId");// account_id
                        if (accountId != null) {
                            routebook.setAccountId(accountId.getTextTrim());
                        } else {
                            routebook.setAccountId("");
                        }
                        Element createrNickname = creater.element("nickname");
                        if (createrNickname != null) {
                            routebook.setNickname(createrNickname.getTextTrim());
                        } else {
                            routebook.setNickname("");
                        }
                    }
                    Element createTime = element.element("createTime");// 路书创建时间
                    if (createTime != null) {
                        routebook.setCreateTime(createTime.getTextTrim());
                    }
                    Element smallVersion = element.element("smallVersion");// 路书兼容版本
                    if (smallVersion != null) {
                        int num = Integer.parseInt(smallVersion.getTextTrim());
                        if (num > 0) {
                            routebook.setSmallVersion(num);
                        }
                    }

                    Element place = element.element("place");// 节点
                    List<RouteBookNode> routebookNodeList = new ArrayList<RouteBookNode>();
                    if (place != null) {
                        for (Iterator it = place.elementIterator(); it.hasNext(); ) {
                            Element nodes = (Element) it.next();
                            RouteBookNode routebookNode;
                            if (nodes != null) {
                                routebookNode = new RouteBookNode();
                                // 节点中的属性
                                LogUtil.v(TAG, "-----" + nodes.element("latlng").getTextTrim());
                                routebookNode.setLatlng(
                                        nodes.element("latlng").getTextTrim());
                                routebookNode.setDescription(
                                        nodes.element("description").getTextTrim());
                                routebookNode.setType(Integer.parseInt(
                                        nodes.element("type").getTextTrim()));
                                routebookNode.setEle(Double.parseDouble(
                                        nodes.element("ele").getTextTrim()));
                                routebookNode.setUrl(
                                        nodes.element("url").getTextTrim());
                                // Nodes here also need an id child with an integer value;
                                // parsingRoutebookNodeFromDoc and the one-argument overload do not
                                // read it.
                                routebookNode.setId(Integer.parseInt(
                                        nodes.element("id").getTextTrim()));
                                routebookNodeList.add(routebookNode);
                            }
                        }
                        routebook.setRoutebookNodeList(routebookNodeList);
                    } else {
                        routebook.setRoutebookNodeList(null);
                    }
                }
            } else {
                // Without a version element, this overload marks the book as version 1 and leaves
                // every metadata field unset. The one-argument parser normalises the same document
                // to version 3.
                routebook.setVersion(1);
            }
        } catch (Exception e) {
            LogUtil.e(TAG,"解析xml文件异常:",e);
            return null;
        }
        // codingType is assigned above only when the element exists, so this is where this
        // overload can supply the WGS-84 default.
        if (routebook.getCodingType() == null)
        {
            routebook.setCodingType("WGS-84");
        }
        return routebook;
    }

    /**
     * 解析新版本的xml文件提取轨迹
     */
    public static String parsingRoutebookTracksFromDoc(Document doc) {
        // 根元素
        Element element = doc.getRootElement();
        // 轨迹
        Element track = element.element("track");
        // Returns null, not an empty string, when there is no track element, unlike the "" default
        // in parsingRoutebookFromDoc; doc must be non-null.
        if (track != null) {
            return track.getTextTrim();
        }
        return null;
    }

    /**
     * 解析新版本的xml文件提取路书节点
     */
    public static List<RouteBookNode> parsingRoutebookNodeFromDoc(Document doc) {
        // 根元素
        Element element = doc.getRootElement();
        // Same per-node rules as parsingRoutebookFromDoc, without id, but with no try/catch: a
        // missing child element or a non-numeric type or ele throws out to the caller instead of
        // producing null. Returns null when there is no place element and an empty list for an
        // empty one.
        Element place = element.element("place");// 节点
        List<RouteBookNode> routebookNodeList = new ArrayList<RouteBookNode>();
        if (place != null) {
            for (Iterator it = place.elementIterator(); it.hasNext();) {
                Element nodes = (Element) it.next();
                RouteBookNode routebookNode;
                if (nodes != null) {
                    routebookNode = new RouteBookNode();
                    // 节点中的属性
                    routebookNode.setLatlng(nodes.element("latlng").getTextTrim());
                    routebookNode.setDescription(nodes.element("description").getTextTrim());
                    routebookNode.setType(Integer.parseInt(nodes.element("type").getTextTrim()));
                    routebookNode.setEle(Double.parseDouble(nodes.element("ele").getTextTrim()));
                    routebookNode.setUrl(nodes.element("url").getTextTrim());
                    routebookNodeList.add(routebookNode);
                }
            }
            return routebookNodeList;
        }
        return null;
    }

    /**
     * 从文件解析路书的轨迹
     * @param path 文件路径
     */
    public static String getTracksFromDisk(String path) {
        // A read failure, including a missing file, is printed and gives null, as does a document
        // without a track element.
        File routebookFile = new File(path);
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(routebookFile);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        if (document != null) {
            return parsingRoutebookTracksFromDoc(document);
        }
        return null;
    }

    /**
     * 从文件解析路书节点
     * @param path 文件路径
     */
    public static List<RouteBookNode> getRoutebookNodeFromDisk(String path) {
        // Read errors are swallowed and give null, but exceptions thrown by
        // parsingRoutebookNodeFromDoc are not caught here and reach the caller.
        File mRbxFile = new File(path);
        Document document = null;
        // 使用dom4j来解析路书
        SAXReader reader = createSafeReader();
        try {
            document = reader.read(mRbxFile);
        } catch (DocumentException e) {
        }
        if (document != null) {
            return parsingRoutebookNodeFromDoc(document);
        }
        return null;
    }

    /**
     * 自定义key，保存新版本路书 rbx文件 <br>
     * @param routeBook RouteBook对象
     * @return 是否保存成功
     */
    public static boolean saveRbxRouteBook(RouteBook routeBook) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // routeBook must be non-null, since toString is called on it before anything else.
        LogUtil.v("TAG", routeBook.toString());
        // 需要加载的路书文件
        File bookDirFile = new File(mBookDir);
        if (!bookDirFile.exists()) {
            bookDirFile.mkdirs();
        }
        // 过滤掉路书别名中的路径分隔符
        String routebookAlias = String.valueOf(routeBook.getAlias() != null ? routeBook.getAlias() : routeBook.getName()).replace("/", "-");
        routebookAlias = routebookAlias.replace("\\", "-");
        File bookFile = new File(mBookDir + routebookAlias + ".rbx");
        // 如果文件存在就删除
        if (bookFile.exists()) {
            bookFile.delete();
        }
        BufferedWriter writer = null;
        try {
            bookFile.createNewFile();
            // OutputStreamWriter without a charset uses the platform default encoding. The method
            // returns false only for an IOException, and the writer is flushed and closed in
            // finally either way.
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(bookFile))
            );
            writer.write(routeBook.toRbxString());
            writer.flush();
        } catch (IOException e) {
           LogUtil.e(TAG, "IO Exception", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                   LogUtil.e(TAG, "IO Exception", e);
                }
            }
        }
        return true;
    }

    /**
     * 自定义key，保存新版本路书 rbx文件
     * 选定路书之后保证别名不为空，可以防止用户在选择了无别名的路书时，再次误操作清除别名
     *
     * @param routeBook RouteBook对象
     * @return 是否保存成功
     */
    public static boolean saveRbxRouteBook(RouteBook routeBook, Context context) {
        // Before writing, this overload fills a null or empty alias on the passed RouteBook
        // itself: the name if it is non-empty, otherwise the route_book_black_bird string
        // resource. The caller's object keeps the chosen alias after the call.
        if (routeBook == null) {
            return false;
        }
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        LogUtil.v("TAG", routeBook.toString());
        // 需要加载的路书文件
        File bookDirFile = new File(mBookDir);
        if (!bookDirFile.exists()) {
            bookDirFile.mkdirs();
        }
        if (routeBook.getAlias() != null) {
            if ("".equals(routeBook.getAlias())) {
                if (routeBook.getName() != null && !"".equals(routeBook.getName())) {
                    routeBook.setAlias(routeBook.getName());
                } else {
                    routeBook.setAlias(context.getString(R.string.route_book_black_bird));
                }
            }
        } else {
            routeBook.setAlias(context.getString(R.string.route_book_black_bird));
        }
        // 过滤掉路书别名中文件系统的特殊字符
        String routebookAlias = routeBook.getAlias().replace("/", "-");
        routebookAlias = routebookAlias.replace("\\", "-");
        routebookAlias = routebookAlias.replace("?", "-");
        routebookAlias = routebookAlias.replace("\"", "-");
        routebookAlias = routebookAlias.replace("<", "-");
        routebookAlias = routebookAlias.replace(">", "-");
        routebookAlias = routebookAlias.replace("|", "-");
        routebookAlias = routebookAlias.replace(":", "-");
        routebookAlias = routebookAlias.replace("*", "-");

        File bookFile = new File(mBookDir + routebookAlias + ".rbx");
        // 如果文件存在就删除
        if (bookFile.exists()) {
            bookFile.delete();
            // 每次删除是也要删除上次存储的SharePreferences,随后重新添加
            ShareUtil.deleteOneSimpleRouteBook(context, routebookAlias);
        }
        BufferedWriter writer = null;
        try {
            bookFile.createNewFile();
            writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(bookFile))
            );
            // This first flush runs on an empty buffer. The content is written next, and the file
            // is flushed and closed in finally, after the ShareUtil calls below have already run.
            writer.flush();
            writer.write(routeBook.toRbxString());
            // 将此条路书的简要路书保存到 SharePreferences中去,key为此条路书的别名，value为SimpleRoutebook的一个json串
            SimpleRouteBook mSimpleRouteBook = new SimpleRouteBook();
            mSimpleRouteBook.setSimpleRouteBookId(routeBook.getRoutebookId());
            mSimpleRouteBook.setSimpleRouteBookRefRecordId(routeBook.getRefRecordId());
            mSimpleRouteBook.setSimpleRouteBookLocalAlias(routebookAlias);
            mSimpleRouteBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(routebookAlias));
            mSimpleRouteBook.setSimpleRouteBookName(routeBook.getName());
            mSimpleRouteBook.setSimpleRouteBookNickname(routeBook.getNickname());
            if (routeBook.getBookUrl() == null) {
                mSimpleRouteBook.setSimpleRouteBookUrl("");
            } else {
                mSimpleRouteBook.setSimpleRouteBookUrl(routeBook.getBookUrl());
            }
            mSimpleRouteBook.setSimpleRouteBookDownload("no");
            if (routeBook.getTrackMap() == null) {
                mSimpleRouteBook.setSimpleRouteBookTrackmap("");
            } else {
                mSimpleRouteBook.setSimpleRouteBookTrackmap(routeBook.getTrackMap());
            }
            mSimpleRouteBook.setSimpleRouteBookDistance(String.valueOf(routeBook.getDistance()));
            // 保存到SharePreferences中去
            ShareUtil.saveSimpleRouteBook(context, routebookAlias, mSimpleRouteBook.toJson());
            // 同时保存轨迹到SharePreferences中去
            if (!StringUtil.isEmpty(routeBook.getTrackMap()))
                ShareUtil.saveSimpleRBTrackMap(context, routebookAlias, routeBook.getTrackMap());
        } catch (IOException e) {
            LogUtil.e(TAG, "IO Exception", e);
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "IO Exception", e);
                }
            }
        }
        return true;
    }

    /**
     * 获取路书目录下的路书文件名
     * @return 路书列表
     */
    public static String[] findRouteBooks() {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // Matches names that contain .rbk or .rbx anywhere, so "a.rbx.bak" is listed too.
        // File.list returns null when the directory does not exist or cannot be read, and that
        // null is passed on.
        File bookDir = new File(mBookDir);
        // 限制后缀名为 rbk 或 rbx 的路书文件可以识别
        String[] routeBooks = bookDir.list((dir, name) -> name.contains(".rbk") || name.contains(".rbx"));
        return routeBooks;
    }


    /**
     * 根据文件名获取路书文件的完整路径，无后缀时默认 rbx
     */
    public static String getRouteBookPathFromFilename(String fileName) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // Unlike getRouteBookFromDisk, which appends .rbk to a bare name, this appends .rbx:
        // "ride" gives the book directory plus ride.rbx.
        if (fileName.contains(".rbk") || fileName.contains(".rbx")) {
            return mBookDir +fileName;
        } else {
            return mBookDir +fileName + ".rbx";
        }
    }

    /**
     * 获取所有的路书列表
     */
    public static List<RouteBook> findRouteBooksToList() {
        // 先创建一个 ArrayList 集合
        List<RouteBook> routeBookList = new ArrayList<>();
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        File bookDir = new File(mBookDir);
        // 限制后缀名为 rbk 或 rbx 的路书文件可以识别
        String[] routeBooks = bookDir.list((dir, name) -> name.contains(".rbk") || name.contains(".rbx"));
        // A missing directory gives an empty list. Otherwise every matched name is loaded in full,
        // and a file that is missing or fails to parse adds a null entry, so the list length
        // equals the number of listed files.
        if (routeBooks == null) {
            return routeBookList;
        }

        for (int i = 0; i < routeBooks.length; i++) {
            // 将获取到的路书加入到集合中去
            routeBookList.add(RouteBookHelper.getRouteBookFromDisk(routeBooks[i]));
        }
        return routeBookList;
    }

    /**
     * 将getRouteBookFromDisk(fileName)的RouteBook对象做一个简单的优化，使其List列表变得轻便，对应用内存的压力得到极大的缓和
     *
     * @param mContext Context
     * @return List<SimpleRouteBook>
     */
    public static List<SimpleRouteBook> findSimpleRouteBooksToList(Context mContext) {
        // 先创建一个 ArrayList 集合
        List<SimpleRouteBook> mSimpleRouteBookList = new ArrayList<>();
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        File bookDir = new File(mBookDir);
        // 限制后缀名为 rbk 或 rbx 的路书文件可以识别
        String[] routeBooks = bookDir.list((dir, name) -> name.contains(".rbk") || name.contains(".rbx"));
        mSimpleRouteBookList.clear();
        // A null listing also clears the cache flag, so once the directory exists the next call
        // rebuilds from the files.
        if (routeBooks == null) {
            ShareUtil.saveIsSimpleRouteBook(mContext, false);
            return mSimpleRouteBookList;
        }

        // 这里判断用户是否是第一次安装了
        if (ShareUtil.getIsSimpleRouteBook(mContext)) {
            // 文件存在，直接读取
            LogUtil.v("SimpleRoutebooks文件存在");
            List<String> jsonList = ShareUtil.getSimpleRouteBook(mContext);
            for (int i = 0; i < jsonList.size(); i++) {
                try {
                    // Each entry must contain all nine keys read below; getString throws
                    // JSONException for a missing one, and only that entry is skipped. Sort
                    // letters are recomputed from localAlias rather than read from the JSON.
                    JSONObject jsonObject = new JSONObject(jsonList.get(i));
                    SimpleRouteBook mSimpleRouteBook = new SimpleRouteBook();
                    mSimpleRouteBook.setSimpleRouteBookId(jsonObject.getString("routebookId"));
                    mSimpleRouteBook.setSimpleRouteBookRefRecordId(jsonObject.getString("refRecordId"));
                    mSimpleRouteBook.setSimpleRouteBookUrl(jsonObject.getString("bookUrl"));
                    mSimpleRouteBook.setSimpleRouteBookLocalAlias(jsonObject.getString("localAlias"));
                    mSimpleRouteBook.setSimpleRouteBookName(jsonObject.getString("routebookName"));
                    mSimpleRouteBook.setSimpleRouteBookNickname(jsonObject.getString("nickname"));
                    mSimpleRouteBook.setSimpleRouteBookDownload(jsonObject.getString("download"));
                    mSimpleRouteBook.setSimpleRouteBookTrackmap(jsonObject.getString("trackMap"));
                    mSimpleRouteBook.setSimpleRouteBookDistance(jsonObject.getString("distance"));
                    mSimpleRouteBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(jsonObject.getString("localAlias")));
                    mSimpleRouteBookList.add(mSimpleRouteBook);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 不存在，从文件中读取
            LogUtil.v("SimpleRoutebooks文件--不--存在，打开路书rbx文件");
            // Without the cache, every listed file is parsed in full. Each kept summary is also
            // saved through ShareUtil under its local alias, so later calls can take the cache
            // branch.
            for (int i = 0; i < routeBooks.length; i++) {
                // 将获取到的路书加入到集合中去
                RouteBook mRouteBook = getRouteBookFromDisk(routeBooks[i]);
                if (mRouteBook != null) {
                    SimpleRouteBook mSimpleRouteBook = new SimpleRouteBook();

                    // 这里为兼容以前的别名，若别名为空值则使用路书文件名作为别名
                    if (mRouteBook.getAlias() != null && "".equals(mRouteBook.getAlias())) {
                        mSimpleRouteBook.setSimpleRouteBookLocalAlias(getFileName(routeBooks[i]));
                    }

                    // 这里是当保存的路书别名名字和文件名字一致时，若用新的方法保存路书会导致本地别名无法获取，因此出此下策
                    if (mRouteBook.getAlias() != null && !"".equals(mRouteBook.getAlias())) {
                        if (mRouteBook.getAlias().equals(getFileName(routeBooks[i]))) {
                            mSimpleRouteBook.setSimpleRouteBookLocalAlias(mRouteBook.getAlias());
                        } else {
                            mSimpleRouteBook.setSimpleRouteBookLocalAlias("");
                        }
                    }
                    mSimpleRouteBook.setSimpleRouteBookId(mRouteBook.getRoutebookId());
                    mSimpleRouteBook.setSimpleRouteBookRefRecordId(mRouteBook.getRefRecordId());
                    mSimpleRouteBook.setSimpleRouteBookUrl(mRouteBook.getBookUrl());
                    mSimpleRouteBook.setSimpleRouteBookName(mRouteBook.getName());
                    mSimpleRouteBook.setSimpleRouteBookNickname(mRouteBook.getNickname());
                    mSimpleRouteBook.setSimpleRouteBookDownload("no");
                    mSimpleRouteBook.setSimpleRouteBookDistance(String.valueOf(mRouteBook.getDistance()));
                    // The track map is looked up by file name without extension, the same key the
                    // Context overload of saveRbxRouteBook uses when it names the file from the
                    // sanitized alias.
                    mSimpleRouteBook.setSimpleRouteBookTrackmap(ShareUtil.getSimpleRBTrackMap(mContext, RouteBookHelper.getFileName(routeBooks[i])));
                    LogUtil.v("TAG", mSimpleRouteBook.toJson());
                    // SortLetter一定要放在最后，因为要根据路书名字的首字母归类，若没有名字则丢弃该路书
                    String localAlias = mSimpleRouteBook.getSimpleRouteBookLocalAlias();
                    // Only books with a non-empty local alias are added and cached; the rest are
                    // left out of both the result and the stored summaries.
                    if (localAlias != null && !"".equals(localAlias)) {
                        mSimpleRouteBook.setSimpleRouteBookSortLetters(RouteBookUtil.nameToLetter(mSimpleRouteBook.getSimpleRouteBookLocalAlias()));
                        mSimpleRouteBookList.add(mSimpleRouteBook);
                        // 数据准备好了之后要存到SharePreferences中去
                        ShareUtil.saveSimpleRouteBook(mContext, mSimpleRouteBook.getSimpleRouteBookLocalAlias(), mSimpleRouteBook.toJson());
                    }
                }
            }

            // 当routeBooks.length==0的时候直接表名是第一次安装,其余时候均为非第一次安装
            if (routeBooks.length == 0) {
                ShareUtil.saveIsSimpleRouteBook(mContext, false);
            } else {
                ShareUtil.saveIsSimpleRouteBook(mContext, true);
            }
        }
        return mSimpleRouteBookList;
    }

    /**
     * 删除指定路书
     *
     * @param routeName 路书文件名
     * @return boolean
     */
    public static boolean delRouteBook(String routeName) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // 需要删除的文件
        String mBookPath = mBookDir + routeName;
        // routeName is joined to the book directory as is, so it must include its extension; the
        // result is File.delete's, false when nothing was deleted.
        File routeFile = new File(mBookPath);
        return routeFile.delete();
    }

    /**
     * 删除指定路书，同时移除SharePreferences中的简要路书
     *
     * @param routeName 路书文件名
     * @return boolean
     */
    public static boolean delRouteBook(Context mContext, String routeName) {
        // 路书文件目录
        String mBookDir = Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK);
        // 需要删除的文件
        String mBookPath = mBookDir + routeName;
        // The summary key is the file name without extension, so "ride.rbx" removes the "ride"
        // entry. It is removed before the file, whether or not the file deletion succeeds, and the
        // removal result is only logged.
        File routeFile = new File(mBookPath);

        // 删除之后一定不要在忘记移除SharePreferences中的路书,同时判断是否移除成功
        LogUtil.i("TAG", "是否移除成功？" + ShareUtil.deleteOneSimpleRouteBook(mContext, getFileName(routeName)));
        return routeFile.delete();
    }

    /**
     * 获取文件名称，从文件路径中截取
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileName(String filePath) {
        // Returns the text between the last / and the last dot, so "books/ride.rbk" gives "ride"
        // and "a.b.rbx" gives "a.b". With no /, the start is index 0. With no dot, or a dot only
        // at index 0, everything after the slash is returned, so ".rbx" gives ".rbx".
        int startIndex = filePath.lastIndexOf("/");
        int endIndex = filePath.lastIndexOf(".");
        if (endIndex > 0) {
            return filePath.substring(startIndex + 1, endIndex);
        } else {
            return filePath.substring(startIndex + 1);
        }
    }

    /**
     * 获取带后缀的文件名称，从文件路径中截取
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileNameWithExt(String filePath) {
        // Keeps the extension: "books/ride.rbk" gives "ride.rbk"; with no /, the whole string is
        // returned.
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * 获取路书名称，从文件路径中截取
     *
     * @param filePath 文件路径
     * @return 路书名
     */
    public static String getRoutbookName(String filePath) {
        // getFileName already strips the last extension, so the replaces only remove a .rbk or
        // .rbx left inside the name: "x.rbk.rbx" gives "x.rbk" and then "x".
        return getFileName(filePath).replace(".rbk", "").replace(".rbx", "");
    }

    /**
     * 将.rbk转换为.rbx格式
     *
     * @param mRbkPath 原rbk路径
     * @return 转后rbx路径
     */
    public static String convertRbkToRbx(String mRbkPath) {
        // Any path containing .rbx is returned untouched, without checking the file.
        if (mRbkPath.contains(".rbx")) {
            // 如果已经是rbx文件，不需要转换格式
            return mRbkPath;
        } else {
            // Only the file name is kept, and getRouteBookFromDisk resolves it against the book
            // directory, so the .rbk must exist there. The loaded book is written by the
            // one-argument saveRbxRouteBook, and the .rbk is deleted only after that save reports
            // success.
            String fileName = getFileNameWithExt(mRbkPath);
            RouteBook routeBook = getRouteBookFromDisk(fileName);
            if (saveRbxRouteBook(routeBook)) {
                // 格式转换成功，直接删除原rbk文件
                delRouteBook(fileName);
                // The returned path rebuilds the file name from the book's name with the same /
                // and \ replacements saveRbxRouteBook applies. A failed save returns the original
                // path and leaves the .rbk in place.
                return Constants.getBlackBirdDir(Constants.BlackBirdDirType.BOOK) + routeBook.getName().replace("/", "-").replace("\\", "-") + ".rbx";
            } else {
                return mRbkPath;
            }
        }
    }
}
