/*
 * Writes a FIT file holding a file-id message and one activity message per timestamp, then checks
 * what HistoryResultParser.parse makes of its bytes. The parser must produce one HistoryActivity
 * per activity, in order, with the time offset, display time and date worked out by FitUtil; a
 * file without activities must give an empty list.
 */
package com.melnevel.fitwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.melnevel.fitwrapper.parser.HistoryResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.List;

/** A bike computer's history list is a FIT file with one activity message a ride. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HistoryResultParserTest {

    /**
     * The timestamps are FIT-epoch seconds, the unit DateTime takes.
     */
    private static byte[] historyFile(long... timestamps) throws Exception {
        java.io.File f = java.io.File.createTempFile("history", ".fit");
        FileEncoder encoder = new FileEncoder(f, Fit.ProtocolVersion.V1_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(File.ACTIVITY);
        encoder.write(id);
        for (long t : timestamps) {
            ActivityMesg a = new ActivityMesg();
            a.setTimestamp(new DateTime(t));
            // The local time is set 28800 seconds (eight hours) after UTC, which is the offset the
            // parser is expected to report.
            a.setLocalTimestamp(t + 28800);
            a.setTotalTimerTime(3600f);
            encoder.write(a);
        }
        // The bytes are read only after close, which completes the file.
        encoder.close();
        return Files.readAllBytes(f.toPath());
    }

    @Test
    public void oneHistoryEntryPerActivityInDecodeOrder() throws Exception {
        // The second ride comes exactly one day (86400 s) after the first.
        long first = 1000000000L, second = 1000086400L;
        List<HistoryActivity> list = new HistoryResultParser().parse(historyFile(first, second));
        assertEquals(2, list.size());
        assertEquals(28800, list.get(0).getTimeOffset());
        // the local time less eight hours, shown in UTC+8: the ride's UTC instant read in Shanghai
        assertEquals(FitUtil.convertFitTimeToString(first, "yyyy-MM-dd HH:mm:ss"), list.get(0).getDisplayTime());
        assertEquals(FitUtil.getDateFromFit(second), list.get(1).getDateTime());
    }

    @Test
    public void aFileWithoutActivitiesGivesAnEmptyList() throws Exception {
        // With no timestamps the file holds only the file-id message.
        assertTrue(new HistoryResultParser().parse(historyFile()).isEmpty());
    }
}
