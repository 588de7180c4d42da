/*
 * Checks LayerImpl's static helpers under Robolectric. getMessageText joins the text/plain parts
 * of a message in order and skips other parts. stringFromTimestamp chooses a label by how far back
 * a time lies: just now, a clock time, a weekday, a month-day or a full date. The expected labels
 * are built from the current clock with SimpleDateFormat. Cases that would cross midnight or a
 * year boundary are skipped rather than failed. tearDown clears process-wide static state after
 * each test.
 */
package com.mt.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.layer.sdk.messaging.Message;
import com.layer.sdk.messaging.MessageOptions;
import com.layer.sdk.messaging.MessagePart;
import com.mt.umbrella.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LayerImplTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetProcessState();
    }

    /**
     * Builds a part from a MIME type and text stored as UTF-8 bytes, as the helpers decode it.
     */
    private static MessagePart part(String mime, String data) {
        return new MessagePart(mime, data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void messageTextJoinsTheTextPartsInOrder() {
        Message message = new Message(new MessageOptions(), Arrays.asList(part("text/plain", "Hi "),
                part("image/jpeg", "xx"), part("text/plain", "there")));
        // The "image/jpeg" part's bytes are left out, so "Hi " + "there" gives "Hi there"; the
        // list overload gives the same result.
        assertEquals("Hi there", LayerImpl.getMessageText(message));
        assertEquals("Hi there", LayerImpl.getMessageText(message.getMessageParts()));
        // A null message yields an empty string, not an exception.
        assertEquals("", LayerImpl.getMessageText((Message) null));
        assertEquals("Just now", LayerImpl.getReceivedAtTime(message));
    }

    @Test
    public void timestampsShowJustNowTheTimeTheWeekdayTheDayOrTheDate() {
        long now = System.currentTimeMillis();
        // A time a minute in the future still reads "Just now", so future times fall into that
        // case too.
        assertEquals("Just now", LayerImpl.stringFromTimestamp(now + 60000));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime()),
                LayerImpl.stringFromTimestamp(lastYear.getTimeInMillis()));

        Calendar today = Calendar.getInstance();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.SECOND, -30);
        // Thirty seconds ago may be yesterday just after midnight; then a different label applies,
        // so the clock-time check is skipped.
        if (earlier.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            String time = LayerImpl.stringFromTimestamp(earlier.getTimeInMillis());
            assertEquals(new SimpleDateFormat("hh:mm").format(earlier.getTime()), time);
            // The hour is 12-hour "hh", so it always lies between 01 and 12.
            assertTrue(time.matches("(0\\d|1[0-2]):[0-5]\\d"));
        }
        // daysBack takes 1 and then 9. One day back may or may not share the week. Nine days back
        // never does.
        for (int daysBack = 1; daysBack <= 9; daysBack += 8) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, -daysBack);
            // A date in the previous year expects the full yyyy-MM-dd date, so it is skipped here.
            if (day.get(Calendar.YEAR) != today.get(Calendar.YEAR)) continue;
            // Same week of the year gives the weekday name, e.g. "Monday"; otherwise the month and
            // day, e.g. "03-14".
            String pattern = day.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR) ? "EEEE" : "MM-dd";
            assertEquals(new SimpleDateFormat(pattern).format(day.getTime()), LayerImpl.stringFromTimestamp(day.getTimeInMillis()));
        }
    }
}
