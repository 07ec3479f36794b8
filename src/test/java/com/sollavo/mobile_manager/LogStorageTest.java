/*
 * Checks log storage by reading it back through its list adapter: entries() opens the adapter,
 * maps each row ID to a full LogEntry and closes it again. The storage is reached through Logger's
 * static accessor, so tests clear it first to get exact counts. The timestamps they pass set the
 * order in which entries come back.
 */
package com.sollavo.mobile_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.avg.mobile_manager.R;
import com.sollavo.mobile_manager.gcm.exception.RegistrationException;
import com.sollavo.mobile_manager.logging.LogEntry;
import com.sollavo.mobile_manager.logging.LogStorage;
import com.sollavo.mobile_manager.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStorageTest {

    private static List<LogEntry> entries() {
        LogStorage storage = Logger.getStorage();
        // The adapter gives row IDs only, getEntry loads each entry in full, and closeAdapter
        // follows once reading is done.
        ListAdapter adapter = storage.createAdapter(Host.app(), null);
        List<LogEntry> result = new ArrayList<LogEntry>();
        for (int i = 0; i < adapter.getCount(); i++)
            result.add(storage.getEntry(adapter.getItemId(i)));
        storage.closeAdapter();
        return result;
    }

    private static void log(long time, String body) {
        Logger.newBuilder().withTimestamp(new Date(time)).withBody(body).send();
    }

    private static String text(int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, 'x');
        return new String(chars);
    }

    @Test
    public void entriesAreReadBackNewestFirst() {
        Logger.getStorage().clearAll();
        log(2000, "second");
        // Logged second but with the older timestamp, so the read-back order comes from
        // timestamps, not insertion.
        log(1000, "first  \r\n  line two");
        // Stamped with the current time, so it is the newest of the three.
        Logger.logAgentError("third");

        List<LogEntry> entries = entries();
        assertEquals(3, entries.size());
        assertEquals("third", entries.get(0).getBody());
        assertEquals(LogEntry.EntryLevel.Error, entries.get(0).getLevel());
        assertEquals("second", entries.get(1).getBody());
        // Trailing spaces, the CRLF and the leading spaces around the line break all collapse into
        // a single \n.
        assertEquals("first\nline two", entries.get(2).getBody());
    }

    @Test
    public void fullDatabaseIsTrimmedAndHugeBodiesAreCut() {
        Logger.getStorage().clearAll();
        // A 600000-character body is kept as its first 500000 characters plus a trimming note.
        log(0, text(600000));
        assertEquals(text(500000) + "\n...Trimmed due to large size", entries().get(0).getBody());

        // Each body starts with its index, so startsWith("60x") singles out entry 60. Sixty bodies
        // of about 20000 characters are more than the database keeps.
        for (int i = 1; i <= 60; i++)
            log(i, i + text(20000));
        List<LogEntry> entries = entries();
        assertTrue(entries.size() < 50);
        assertTrue(entries.get(0).getBody().startsWith("60x"));
        // The kept entries are an unbroken run of the newest: with 45 left, for example, the
        // oldest must have timestamp 16. The huge entry at time 0 is gone as well.
        assertEquals(61 - entries.size(), entries.get(entries.size() - 1).getTimestamp().getTime());
        // After trimming, the database file is at most 1 MiB.
        assertTrue(Host.app().getDatabasePath("logs.db").length() <= 1024 * 1024);

        // full with fewer than ten entries: the oldest still goes
        Logger.getStorage().clearAll();
        log(61, text(400000));
        log(62, text(400000));
        // Three 400000-character bodies overflow the limit, and the newest still comes back first.
        log(63, "63" + text(400000));
        assertTrue(entries().get(0).getBody().startsWith("63x"));
    }

    @Test
    public void gcmErrorEntryCarriesItsText() {
        Logger.logException(new RegistrationException(null, "SERVICE_NOT_AVAILABLE"));
        LogEntry entry = entries().get(0);
        assertEquals(LogEntry.EntrySource.GCM, entry.getSource());
        // The body is the log_gcm_error string followed directly by the exception's text.
        assertEquals(Host.app().getString(R.string.log_gcm_error) + "SERVICE_NOT_AVAILABLE", entry.getBody());
    }
}
