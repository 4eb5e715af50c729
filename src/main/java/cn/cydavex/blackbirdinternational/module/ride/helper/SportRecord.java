/*
 * Keeps one ride's record as an XML file on disk, with a companion text file of track points, and
 * reads such files back into a Record. The constructor either resumes an existing record file,
 * reloading its pace list and clearing its segments, or writes a fresh skeleton through init. The
 * writeStart variants, writeStartLocation and writeSegment each reread the XML, patch some
 * elements and rewrite the whole file through doc2Local. Pace values and track points pile up in
 * memory buffers until writeEndInfo either flushes the points to the track file (needSave false)
 * or merges file and buffer into the record, adds the close value and fingerprint, and releases
 * the buffers (needSave true). Static helpers parse a record, list, delete and expire these files
 * in a directory.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

import android.location.Location;

import cn.cydavex.blackbirdinternational.module.device.bean.SegmentMsg;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Each instance is bound to one record file and its derived track file; after close() the buffers
 * are null, so writePace, writeTrack and writeEndInfo can no longer be used on that instance.
 */
public class SportRecord {
    /**
     * 6 * 24 * 3600 is 518400, computed as int, and the trailing 1000L widens the product to long:
     * 518,400,000 ms.
     */
    private static final long EXPIRED_TIME_WINDOW = 6 * 24 * 3600 * 1000L; // 6天
    private static final String TAG = "SportRecord";
    /**
     * Path of the XML record; every method that patches the record rereads and rewrites this file
     * rather than keeping a Document in memory.
     */
    private String recordFileName;
    /**
     * Derived from recordFileName by getTrackFileNameByRecordFileName; it holds track points
     * flushed by writeEndInfo with needSave false.
     */
    private String trackFileName;
    /**
     * Comma-separated pace values; seeded from the file's pace element when resuming, and copied
     * whole into that element by writeEndData on every writeEndInfo.
     */
    private StringBuffer paceBuffer;
    /**
     * Semicolon-terminated track rows built by writeTrack; cleared only after a successful flush
     * to the track file.
     */
    private StringBuffer trackBuffer;
    /**
     * Used only as the first field of the string hashed into the fingerPrint element.
     */
    private long accountId;
    /**
     * Kept only to be returned by getRecordId; it is not written into the XML.
     */
    private String recordId;

    public SportRecord(String recordId, String recordFileName, int version, long accountId) {
        this.paceBuffer = new StringBuffer();
        this.trackBuffer = new StringBuffer();
        this.recordId = recordId;
        this.recordFileName = recordFileName;
        this.accountId = accountId;
        File recordFile = new File(recordFileName);
        // An existing record is resumed; anything else (missing path or a directory) gets a
        // brand-new skeleton written by init.
        if (recordFile.exists() && recordFile.isFile()) {
            SAXReader reader = new SAXReader();
            Document sportDoc;
            try {
                sportDoc = reader.read(recordFile);
                Element root = sportDoc.getRootElement();
                Element paceElm = root.element("pace");
                if (paceElm != null) {
                    // Reloading the saved pace list lets later writePace calls continue the same
                    // comma-separated sequence instead of starting over.
                    paceBuffer.append(paceElm.getTextTrim());
                }

                // Existing segment parts are dropped and the emptied record is written back, so
                // writeSegment calls in this session build the segment list afresh.
                Element segmentsElm = root.element("segments");
                if (segmentsElm != null) {
                    java.util.List<Element> items = segmentsElm.elements();
                    for (Element element : items) {
                        segmentsElm.remove(element);
                    }
                    this.doc2Local(sportDoc, recordFile);
                }


            } catch (DocumentException e) {
                // A parse failure is only logged: the file is left as it was, the buffers stay
                // empty, and the later read-modify-write methods will return early on the same
                // failure.
                LogUtil.i(TAG, "read sportDoc error");
            }
        } else {
            Document sportDoc = DocumentHelper.createDocument();
            sportDoc.setXMLEncoding("UTF-8");
            this.init(sportDoc, version);
        }

        // The track file name is set whatever branch ran above, including the parse-failure case.
        this.trackFileName = getTrackFileNameByRecordFileName(recordFileName);
        LogUtil.i(TAG, "sportIni over");
    }

    /**
     * Builds the full element layout that every other method looks up by path, then writes it to
     * recordFileName at once, so the file exists before any writeStart call.
     */
    private void init(Document sportDoc, int version) {

        LogUtil.i(TAG, "init Document");
        Element root = sportDoc.addElement("record");
        Element versionElm = root.addElement("version");
        // The version element always gets the fixed text "5"; the version argument goes into
        // trackTimeFrame below instead.
        versionElm.setText("5");
        root.addElement("track");
        Element trackTimeFrameElm = root.addElement("trackTimeFrame");
        trackTimeFrameElm.setText(String.valueOf(version));
        root.addElement("pace");
        root.addElement("segments");
        Element startElm = root.addElement("start");
        startElm.addElement("lat");
        startElm.addElement("lng");
        startElm.addElement("height");
        startElm.addElement("time");
        Element endElm = root.addElement("end");
        endElm.addElement("lat");
        endElm.addElement("lng");
        endElm.addElement("height");
        endElm.addElement("time");
        root.addElement("duration");
        root.addElement("distance");
        root.addElement("maxPace");
        root.addElement("avgPace");
        root.addElement("maxSpeed");
        root.addElement("avgSpeed");
        root.addElement("sumHeight");
        root.addElement("sumHeightDistance");
        root.addElement("sumHeightTime");
        root.addElement("calories");
        root.addElement("score");
        root.addElement("maxTemperature");
        root.addElement("minTemperature");
        root.addElement("avgTemperature");
        root.addElement("source");
        root.addElement("close");
        root.addElement("fingerPrint");
        this.doc2Local(sportDoc, new File(recordFileName));
    }


    /**
     * Dropping both buffers ends the instance's ability to collect data; writeEndInfo calls this
     * after a final save.
     */
    public void close() {
        if (trackBuffer != null) {
            trackBuffer = null;
        }
        if (paceBuffer != null) {
            paceBuffer = null;
        }
    }

    /**
     * Sets only start/time; if the file cannot be parsed the call returns without writing. Like
     * the other patchers, it relies on the element layout from init, since a missing element
     * leaves selectSingleNode returning null.
     */
    public void writeStart(long startTime) {
        File recordFile = new File(recordFileName);
        SAXReader reader = new SAXReader();
        Document document;
        try {
            document = reader.read(recordFile);
        } catch (DocumentException e) {
            return;
        }
        String timeFlag = "record/start/time";
        Element timeElm = (Element) document.selectSingleNode(timeFlag);
        timeElm.setText(String.valueOf(startTime));
        this.doc2Local(document, recordFile);
    }

    /**
     * Sets start lat, lng and height but leaves start/time and the track buffer untouched.
     */
    public void writeStartLocation(Location location) {
        File recordFile = new File(recordFileName);
        SAXReader reader = new SAXReader();
        Document document;
        try {
            document = reader.read(recordFile);
        } catch (DocumentException e) {
            return;
        }
        String latFlag = "record/start/lat";
        Element latElm = (Element) document.selectSingleNode(latFlag);
        // Latitude and longitude go through PublicUtils.doubleRound with 6, and altitude is cast
        // to int, the same formatting writeTrack and writeEndData use.
        latElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLatitude(), 6)));
        String lngFlag = "record/start/lng";
        Element lngElm = (Element) document.selectSingleNode(lngFlag);
        lngElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLongitude(), 6)));
        String heightFlag = "record/start/height";
        Element heightElm = (Element) document.selectSingleNode(heightFlag);
        heightElm.setText(String.valueOf((int) (location.getAltitude())));

        this.doc2Local(document, recordFile);
    }

    /**
     * Sets the start position, stamps start/time with the current clock, and seeds the track with
     * a first point.
     */
    public void writeStart(Location location) {
        File recordFile = new File(recordFileName);
        SAXReader reader = new SAXReader();
        Document document;
        try {
            document = reader.read(recordFile);
        } catch (DocumentException e) {
            return;
        }
        String latFlag = "record/start/lat";
        Element latElm = (Element) document.selectSingleNode(latFlag);
        latElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLatitude(), 6)));
        String lngFlag = "record/start/lng";
        Element lngElm = (Element) document.selectSingleNode(lngFlag);
        lngElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLongitude(), 6)));
        String heightFlag = "record/start/height";
        Element heightElm = (Element) document.selectSingleNode(heightFlag);
        heightElm.setText(String.valueOf((int) (location.getAltitude())));
        String timeFlag = "record/start/time";
        Element timeElm = (Element) document.selectSingleNode(timeFlag);
        // System.currentTimeMillis() is taken here, so start/time reflects when this call ran
        // rather than the fix's own timestamp.
        timeElm.setText(String.valueOf(System.currentTimeMillis()));

        // The seed point has time 0, type 0, distance 0 and -1 for cadence, heart rate and power,
        // so those three columns are left empty; it goes into trackBuffer, not into this XML.
        this.writeTrack(location, 0L, 0, -1, -1, -1, 0L);
        this.doc2Local(document, recordFile);
    }

    /**
     * Same as writeStart(Location) except that the caller supplies the start time instead of the
     * current clock.
     */
    public void writeStart(Location location, long startTime, boolean isStart) {
        File recordFile = new File(recordFileName);
        SAXReader reader = new SAXReader();
        Document document;
        try {
            document = reader.read(recordFile);
        } catch (DocumentException e) {
            return;
        }
        String latFlag = "record/start/lat";
        Element latElm = (Element) document.selectSingleNode(latFlag);
        latElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLatitude(), 6)));
        String lngFlag = "record/start/lng";
        Element lngElm = (Element) document.selectSingleNode(lngFlag);
        lngElm.setText(String.valueOf(PublicUtils.doubleRound(location.getLongitude(), 6)));
        String heightFlag = "record/start/height";
        Element heightElm = (Element) document.selectSingleNode(heightFlag);
        heightElm.setText(String.valueOf((int) (location.getAltitude())));
        String timeFlag = "record/start/time";
        Element timeElm = (Element) document.selectSingleNode(timeFlag);
        timeElm.setText(String.valueOf(startTime));

        this.writeTrack(location, 0L, 0, -1, -1, -1, 0L);
        this.doc2Local(document, recordFile);
    }

    /**
     * Appends one value, with a comma before every value but the first: 300 then 310 gives
     * "300,310". The buffer must not be null, so this cannot follow close().
     */
    public void writePace(long pace) {
        String paceStr;
        if (paceBuffer.length() == 0) {
            paceStr = "" + pace;
        } else {
            paceStr = "," + pace;
        }
        paceBuffer.append(paceStr);
    }

    /**
     * Appends one part element per SegmentMsg under record/segments and rewrites the file;
     * repeated calls keep adding parts, because only the constructor clears them.
     */
    public void writeSegment(java.util.List<SegmentMsg> segmentList) {
        File file = new File(recordFileName);
        SAXReader reader = new SAXReader();
        Document doc;
        try {
            doc = reader.read(file);
        } catch (DocumentException e) {
            return;
        }
        if (doc != null) {
            Element segments = (Element) doc.selectSingleNode("record/segments");
            for (SegmentMsg mySegment : segmentList) {
                Element part = segments.addElement("part");
                part.addElement("id").setText("" + mySegment.getSegmentId());
                part.addElement("segmentCode").setText("" + mySegment.getSegmentCode());
                // Duration and distance are rounded with Math.round before writing, so 12.6 is
                // stored as 13 and 12.4 as 12.
                part.addElement("duration").setText("" + Math.round(mySegment.getTotalTimerTime()));
                part.addElement("distance").setText("" + Math.round(mySegment.getDistance()));
                Element startElm = part.addElement("start");
                startElm.addElement("no").setText("" + mySegment.getStartNo());
                startElm.addElement("time").setText("" + mySegment.getStartTime());
                Element endElm = part.addElement("end");
                endElm.addElement("no").setText("" + mySegment.getEndNo());
                endElm.addElement("time").setText("" + mySegment.getEndTime());
            }
        }
        this.doc2Local(doc, file);
    }

    /**
     * Builds one track row of nine comma-separated fields (lat, lng, altitude, type, cadence,
     * heart rate, power, distance, time) ending in ";". With no location, type 0, cadence -1,
     * heart rate 80, power -1, distance 0 and time 0, the row is ",,,0,,80,,0,0;".
     */
    public void writeTrack(Location location, long time, int trackType, int cadence, int heartrate, int power, long distance) {
        String latLngAlt = "";
        String sep = ",";
        if (location != null) {
            latLngAlt = String.valueOf(PublicUtils.doubleRound(location.getLatitude(), 6)) +
                    sep +
                    String.valueOf(PublicUtils.doubleRound(location.getLongitude(), 6)) +
                    sep +
                    String.valueOf((int) (location.getAltitude()));
        } else {
            // keep the empty lat, lng and altitude columns
            latLngAlt = sep + sep;
        }

        String cadenceStr = "";
        String heartrateStr = "";
        String powerStr = "";
        // A negative cadence, heart rate or power means no reading: the field is left empty but
        // its comma stays, so the column positions never shift.
        if (cadence >= 0) {
            cadenceStr = "" + cadence;
        }
        if (heartrate >= 0) {
            heartrateStr = "" + heartrate;
        }
        if (power >= 0) {
            powerStr = "" + power;
        }

        String trackStr = latLngAlt + sep +
                trackType + sep +
                cadenceStr + sep +
                heartrateStr + sep +
                powerStr + sep +
                distance + sep +
                time + ";";
        trackBuffer.append(trackStr);
    }

    /**
     * Called with needSave false as a checkpoint that spills track points to the track file, and
     * with needSave true as the final save that folds everything into the XML and closes the
     * instance. It is synchronized on the instance, while doc2Local locks on the class.
     */
    public synchronized void writeEndInfo(Location startLocation, Location endLocation, long startTime, long endTime, long duration, long distance,
                                          int maxSpeed, int avgSpeed, int maxPace, int avgPace,
                                          int sumHeight, long sumHeightDistance, long sumHeightTime, int calories, long score,
                                          boolean needSave, int maxTem, int minTem, int avgTem, String source) {
        File recordFile = new File(recordFileName);
        Document sportDoc = null;
        boolean isRecordFileExist = recordFile.exists() && recordFile.isFile();
        if (isRecordFileExist) {
            SAXReader reader = new SAXReader();
            try {
                sportDoc = reader.read(recordFile);
            } catch (DocumentException e) {
                // An unreadable record is deleted and rebuilt below from an empty skeleton, so the
                // end data can still be saved.
                FileUtil.deleteFileByPath(recordFileName);
            }
        }
        if (sportDoc == null) {
            sportDoc = DocumentHelper.createDocument();
            sportDoc.setXMLEncoding("UTF-8");
            // init writes the skeleton to disk immediately and always passes 5 as trackTimeFrame
            // here, whatever value the constructor received.
            init(sportDoc, 5);
        }

        writeEndData(startLocation, endLocation, startTime, endTime, duration, distance, maxSpeed, avgSpeed, maxPace, avgPace, sumHeight, sumHeightDistance, sumHeightTime, calories, score, maxTem, minTem, avgTem, source, sportDoc);


        if (needSave) {
            //save track
            String currentTrack = "";
            try {
                // The final track is the flushed file contents followed by any points still in
                // memory. If the file cannot be read, for example because nothing was flushed yet,
                // only the buffer is used.
                currentTrack = FileUtil.readTextFile(new File(trackFileName));
            } catch (IOException e) {
                LogUtil.e(TAG, "read track file failed");
            }
            if (trackBuffer.length() > 0) currentTrack += trackBuffer.toString();

            Element trackElm = (Element) sportDoc.selectSingleNode("record/track");
            trackElm.setText(currentTrack);

            String endTimeFlag = "record/close";
            Element checkTagElm = (Element) sportDoc.selectSingleNode(endTimeFlag);
            // The close value is the plain numeric sum of start time, distance and score: start
            // 1000, distance 250, score 30 gives "1280". readRecordFromFile treats an empty close
            // as a record that was never finalized.
            checkTagElm.setText(String.valueOf(startTime + distance + score));
            Element fingerPrintElm = (Element) sportDoc.selectSingleNode("record/fingerPrint");
            // The hashed text is comma-joined, for example "7,1000,250,30" for account 7; if
            // StringUtil.encryptMD5 throws, an empty fingerprint is written.
            String msgStr = accountId + "," +
                    startTime + "," +
                    distance + "," +
                    score;
            String finger = "";
            try {
                finger = StringUtil.encryptMD5(msgStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fingerPrintElm.setText(finger);

        } else {
            boolean isSuccess = false;
            if (trackBuffer.length() > 0) {
                File trackFile = new File(trackFileName);
                //save track
                try {
                    // The track file call passes true as its last argument, and the buffer is
                    // cleared only when this call did not throw, so unflushed points stay in
                    // memory for the next checkpoint.
                    FileUtil.writeTextFile(trackFile, trackBuffer.toString(), true);
                    isSuccess = true;
                } catch (IOException e) {
                    LogUtil.e(TAG, "write track failed");
                }
            }
            if (isSuccess) {
                trackBuffer.delete(0, trackBuffer.length());
            }
        }
        // The record is rewritten in both modes, so each checkpoint also stores the latest summary
        // values and pace list.
        doc2Local(sportDoc, recordFile);
        if (needSave) {
            // The buffers are released only after the final document has been written, since the
            // track text above was read from trackBuffer.
            close();
        }
    }

    /**
     * Copies every summary value into its element in the given document without writing to disk;
     * the caller saves the document afterwards.
     */
    private void writeEndData(Location startLocation, Location endLocation, long startTime, long endTime, long duration, long distance, int maxSpeed, int avgSpeed,
                              int maxPace, int avgPace, int sumHeight, long sumHeightDistance, long sumHeightTime, int calories, long score, int maxTem, int minTem, int avgTem,
                              String source, Document sportDoc) {
        Element start_lat_elm = (Element) sportDoc.selectSingleNode("record/start/lat");
        Element start_lng_elm = (Element) sportDoc.selectSingleNode("record/start/lng");
        Element start_height_elm = (Element) sportDoc.selectSingleNode("record/start/height");
        // A null start or end location writes the fixed texts shown for lat, lng and height
        // instead of real coordinates.
        if (startLocation == null) {
            start_lat_elm.setText("39");
            start_lng_elm.setText("116");
            start_height_elm.setText("0");
        } else {
            start_lat_elm.setText(String.valueOf(PublicUtils.doubleRound(startLocation.getLatitude(),
                    6)));
            start_lng_elm.setText(String.valueOf(PublicUtils.doubleRound(startLocation.getLongitude
                    (), 6)));
            start_height_elm.setText(String.valueOf((int) (startLocation.getAltitude())));
        }
        Element start_time_elm = (Element) sportDoc.selectSingleNode("record/start/time");
        start_time_elm.setText(String.valueOf(startTime));

        Element end_lat_elm = (Element) sportDoc.selectSingleNode("record/end/lat");
        Element end_lng_elm = (Element) sportDoc.selectSingleNode("record/end/lng");
        Element end_height_elm = (Element) sportDoc.selectSingleNode("record/end/height");
        if (endLocation == null) {
            end_lat_elm.setText("39");
            end_lng_elm.setText("116");
            end_height_elm.setText("0");
        } else {
            end_lat_elm.setText(String.valueOf(PublicUtils.doubleRound(endLocation.getLatitude(),
                    6)));
            end_lng_elm.setText(String.valueOf(PublicUtils.doubleRound(endLocation.getLongitude(),
                    6)));
            end_height_elm.setText(String.valueOf((int) (endLocation.getAltitude())));
        }
        Element end_time_elm = (Element) sportDoc.selectSingleNode("record/end/time");
        end_time_elm.setText(String.valueOf(endTime));


        Element durationElm = (Element) sportDoc.selectSingleNode("record/duration");
        Element distanceElm = (Element) sportDoc.selectSingleNode("record/distance");
        Element maxSpeedElm = (Element) sportDoc.selectSingleNode("record/maxSpeed");
        Element avgSpeedElm = (Element) sportDoc.selectSingleNode("record/avgSpeed");
        Element maxPaceElm = (Element) sportDoc.selectSingleNode("record/maxPace");
        Element avgPaceElm = (Element) sportDoc.selectSingleNode("record/avgPace");
        Element sumHeightDistanceElm = (Element) sportDoc.selectSingleNode("record/sumHeightDistance");
        Element sumHeightElm = (Element) sportDoc.selectSingleNode("record/sumHeight");
        Element sumHeightTimeElm = (Element) sportDoc.selectSingleNode("record/sumHeightTime");
        Element calorieElm = (Element) sportDoc.selectSingleNode("record/calories");
        Element scoreElm = (Element) sportDoc.selectSingleNode("record/score");
        durationElm.setText(String.valueOf(duration));
        distanceElm.setText(String.valueOf(distance));
        maxSpeedElm.setText(String.valueOf(maxSpeed));
        avgSpeedElm.setText(String.valueOf(avgSpeed));
        maxPaceElm.setText(String.valueOf(maxPace));
        avgPaceElm.setText(String.valueOf(avgPace));
        sumHeightDistanceElm.setText(String.valueOf(sumHeightDistance));
        sumHeightElm.setText(String.valueOf(sumHeight));
        sumHeightTimeElm.setText(String.valueOf(sumHeightTime));
        calorieElm.setText(String.valueOf(calories));
        scoreElm.setText(String.valueOf(score));
        // The three temperature elements and source are tolerated when absent; every other element
        // looked up here must exist.
        Element maxTemperatureElm = (Element) sportDoc.selectSingleNode("record/maxTemperature");
        if (maxTemperatureElm == null) {
            LogUtil.e(TAG, "maxTemperatureElm ========null");
        } else {
            maxTemperatureElm.setText(String.valueOf(maxTem));
            // A sentinel leaves the element empty: -100 for the maximum, and 100 for both the
            // minimum and the average.
            if (maxTem == -100) {
                maxTemperatureElm.setText("");
            }
        }
        Element minTemperatureElm = (Element) sportDoc.selectSingleNode("record/minTemperature");
        if (minTemperatureElm != null) {
            minTemperatureElm.setText(String.valueOf(minTem));
            if (minTem == 100) {
                minTemperatureElm.setText("");
            }
        }

        Element avgTemperatureElm = (Element) sportDoc.selectSingleNode("record/avgTemperature");
        if (avgTemperatureElm != null) {
            avgTemperatureElm.setText(String.valueOf(avgTem));
            if (avgTem == 100) {
                avgTemperatureElm.setText("");
            }
        }
        Element sourceElm = (Element) sportDoc.selectSingleNode("record/source");
        if (sourceElm != null) {
            sourceElm.setText(source);
        }
        Element paceElm = (Element) sportDoc.selectSingleNode("record/pace");
        // The whole pace buffer replaces the element's text each time, so the file always holds
        // the complete list collected so far.
        paceElm.setText(paceBuffer.toString());
    }

    /**
     * Overwrites the file with the document's XML, creating it first if needed. IO errors are
     * logged and never thrown, so a caller cannot tell whether the write happened.
     */
    private synchronized static void doc2Local(Document doc, File file) {
        if (doc == null) {
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        // The XML string is turned into bytes, then copied in 1024-byte chunks that are each
        // decoded as UTF-8 and written through the writer.
        ByteArrayInputStream inputStream = new
                ByteArrayInputStream(doc.asXML().getBytes());
        BufferedWriter bufferedWriter = null;
        try {
            byte[] cache = new byte[1024];
            int cacheLen;
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            while ((cacheLen = inputStream.read(cache)) != -1) {
                bufferedWriter.write(new String(cache, 0, cacheLen, "UTF-8"));
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "读写文件IO异常");
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
                inputStream.close();
            } catch (IOException e1) {
                LogUtil.e(TAG, "文件结束时IO异常");
            }
        }
    }

    /**
     * Returns null only when the path is not an existing file. Any exception during parsing is
     * logged and the partly filled Record is returned, so fields after the failing element keep
     * their defaults.
     */
    public synchronized static Record readRecordFromFile(String recordFileName, boolean needRepair) {
        Record record = new Record();
        try {
            File recordFile = new File(recordFileName);
            if (!recordFile.exists() || !recordFile.isFile()) return null;

            SAXReader reader = new SAXReader();
            Document doc = reader.read(recordFile);
            Element root = doc.getRootElement();
            Element paceElm = root.element("pace");
            if (paceElm != null) {
                record.setPace(paceElm.getTextTrim());
            }
            Element startElm = root.element("start");
            // Empty start lat, lng and height become 0; an empty start time, and most empty
            // summary fields below, are left unset on the Record.
            if (startElm.elementTextTrim("lat").length() > 0)
                record.setStartLat(Float.parseFloat(startElm.elementTextTrim("lat")));
            else record.setStartLat(0F);
            if (startElm.elementTextTrim("lng").length() > 0)
                record.setStartLng(Float.parseFloat(startElm.elementTextTrim("lng")));
            else record.setStartLng(0F);
            if (startElm.elementTextTrim("height").length() > 0)
                record.setStartHeight(Integer.parseInt(startElm.elementTextTrim("height")));
            else record.setStartHeight(0);
            if (startElm.elementTextTrim("time").length() > 0)
                record.setStartTime(Long.parseLong(startElm.elementTextTrim("time")));
            Element durationElm = root.element("duration");
            if (durationElm.getTextTrim().length() > 0)
                record.setDuration(Long.parseLong(durationElm.getTextTrim()));
            Element distanceElm = root.element("distance");
            if (distanceElm.getTextTrim().length() > 0)
                record.setDistance(Long.parseLong(distanceElm.getTextTrim()));

            Element maxPaceElm = root.element("maxPace");
            if (maxPaceElm.getTextTrim().length() > 0)
                record.setMaxPace(Integer.parseInt(maxPaceElm.getTextTrim()));
            else record.setMaxPace(9999);
            Element avgPaceElm = root.element("avgPace");
            if (avgPaceElm.getTextTrim().length() > 0)
                record.setAvgPace(Integer.parseInt(avgPaceElm.getTextTrim()));
            Element maxSpeedElm = root.element("maxSpeed");
            if (maxSpeedElm.getTextTrim().length() > 0)
                record.setMaxSpeed(Integer.parseInt(maxSpeedElm.getTextTrim()));
            Element avgSpeedElm = root.element("avgSpeed");
            if (avgSpeedElm.getTextTrim().length() > 0)
                record.setAvgSpeed(Integer.parseInt(avgSpeedElm.getTextTrim()));

            Element sumHeightElm = root.element("sumHeight");
            if (sumHeightElm.getTextTrim().length() > 0)
                record.setSumHeight(Integer.parseInt(sumHeightElm.getTextTrim()));
            Element sumHeightDistance = root.element("sumHeightDistance");
            if (sumHeightDistance.getTextTrim().length() > 0)
                record.setSumHeightDistance(Long.parseLong(sumHeightDistance.getTextTrim()));
            Element sumHeightTimeElm = root.element("sumHeightTime");
            // Only sumHeightTime is checked for absence; the other summary elements are
            // dereferenced directly, and a missing one ends the parse through the outer catch.
            if (sumHeightTimeElm != null && sumHeightTimeElm.getTextTrim().length() > 0)
                record.setSumHeightTime(Long.parseLong(sumHeightTimeElm.getTextTrim()));
            Element calorieElm = root.element("calories");
            if (calorieElm.getTextTrim().length() > 0)
                record.setCalories(Integer.parseInt(calorieElm.getTextTrim()));
            Element scoreElm = root.element("score");
            if (scoreElm.getTextTrim().length() > 0)
                record.setScore(Integer.parseInt(scoreElm.getTextTrim()));
            Element endElm = root.element("end");
            if (endElm.elementTextTrim("lat").length() > 0)
                record.setEndLat(Float.parseFloat(endElm.elementTextTrim("lat")));
            if (endElm.elementTextTrim("lng").length() > 0)
                record.setEndLng(Float.parseFloat(endElm.elementTextTrim("lng")));
            if (endElm.elementTextTrim("time").length() > 0)
                record.setEndTime(Long.parseLong(endElm.elementTextTrim("time")));

            Element checkTimeElm = root.element("close");
            String checkTag = checkTimeElm.getTextTrim();
            Element trackElm = root.element("track");
            String trackFileName = getTrackFileNameByRecordFileName(recordFileName);
            // An empty close marks a record whose track still lives in the companion track file;
            // that file's text is copied into the track element so the track is returned either
            // way.
            if (checkTag.length() == 0) {
                //兼容旧文件
                String track = "";
                File trackFile = new File(trackFileName);
                if (trackFile.exists()) {
                    try {
                        track = FileUtil.readTextFile(trackFile);
                    } catch (IOException e) {

                    }
                }
                trackElm.setText(track);
                // With needRepair the close value is built from the start time, distance and score
                // read above and saved with the filled-in track. The track file is deleted only
                // when rereading the saved record yields the same close value, so a failed save
                // keeps the original points.
                if (needRepair) {
                    //保存已修复文件
                    checkTag = record.getStartTime() + record.getDistance() + record.getScore() + "";
                    checkTimeElm.setText(checkTag);
                    doc2Local(doc, recordFile);
                    try {
                        if (checkTag.equals(reader.read(recordFile).getRootElement().elementTextTrim("close"))) {
                            FileUtil.deleteFileByPath(trackFileName);
                        }
                    } catch (DocumentException e) {
                        LogUtil.e(TAG, "repaired record not saved");
                    }
                }
            }
            // An empty close gives a check tag of 0; a non-numeric one throws into the outer catch
            // before the track is set.
            record.setCheckTag(checkTag.isEmpty() ? 0 : Long.parseLong(checkTag));
            if (trackElm != null) {
                record.setTrack(trackElm.getTextTrim());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "解析xml文件异常:", e);
        }
        return record;
    }

    /**
     * Replaces every occurrence anywhere in the path, directories included:
     * "/data/sportRecord_12.xml" becomes "/data/track_12.trk".
     */
    private static String getTrackFileNameByRecordFileName(String recordFileName) {
        return recordFileName.replace("sportRecord", "track").replace("xml", "trk");
    }

    /**
     * Matches any name containing "sportRecord", whatever its extension. A missing or unreadable
     * directory yields an empty fixed-size list instead of null.
     */
    public static java.util.List<File> getLogFiles(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles((dir1, name) -> {
            if (name.contains("sportRecord")) {
                return true;
            }
            return false;
        });
        return Arrays.asList(files != null ? files : new File[0]);
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public String getRecordId() {
        return recordId;
    }

    public static void clearLogs(String path) {
        File dir = new File(path);
        // Only names containing "sportRecord" are removed; .trk files stay.
        File[] files = dir.listFiles((dir1, name) -> {
            if (name.contains("sportRecord")) {
                return true;
            }
            return false;
        });
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the record and its derived track file; the delete results are ignored, so a missing
     * file is not an error.
     */
    public static void deleteRecordFile(String recordFileName) {
        File recordFile = new File(recordFileName);
        recordFile.delete();
        String trackFileName = getTrackFileNameByRecordFileName(recordFileName);
        File trackFile = new File(trackFileName);
        trackFile.delete();
    }

    /**
     * 删除目录中修改时间超过6天的文件
     */
    public static void removeExpiredLog(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            // Every entry in the directory is checked, whatever its name, by last-modified age. A
            // file last changed 7 days ago is 604,800,000 ms old, which exceeds 518,400,000, so it
            // is deleted. A non-empty subdirectory is not removed, because File.delete fails on
            // it.
            if (System.currentTimeMillis() - files[i].lastModified() > EXPIRED_TIME_WINDOW) {
                LogUtil.i(TAG, "clear file:" + files[i].getName());
                files[i].delete();
            }
        }
    }
}
