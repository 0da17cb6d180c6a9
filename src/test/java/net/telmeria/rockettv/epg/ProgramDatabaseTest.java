/*
 * Exercises the program database singleton in one pass: it saves a day's programs, reads them back
 * by channel, by time and by range, checks when a day counts as stored, and prunes ended programs.
 * program() builds a Broadcast whose title holds the channel id, which is the key the database
 * queries by. clearPrograms runs first because the singleton's data persists across calls.
 */
package net.telmeria.rockettv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.telmeria.rockettv.model.Broadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProgramDatabaseTest {

    private static final long HOUR = 3600_000L;

    private static Broadcast program(String id, String channel, long start, long end) {
        Broadcast broadcast = new Broadcast();
        broadcast.setId(id);
        broadcast.setTitle(channel);
        broadcast.setStartTime(start);
        broadcast.setEndTime(end);
        return broadcast;
    }

    @Test
    public void aSavedDayIsReplacedQueriedByChannelAndTimeAndPruned() {
        ProgramDatabase db = ProgramDatabase.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        db.clearPrograms();
        Calendar today = Calendar.getInstance();
        long now = today.getTimeInMillis();
        // Saving the same day again replaces its programs, so old is gone and a is c1's current
        // program.
        db.savePrograms(Arrays.asList(program("old", "c1", now - HOUR, now + HOUR)), today);
        db.savePrograms(Arrays.asList(program("a", "c1", now - HOUR, now + HOUR),
                program("b", "c1", now + HOUR, now + 2 * HOUR), program("x", "c2", now - 3 * HOUR, now - 2 * HOUR)), today);

        assertEquals("a", db.getProgramById("c1").getId());
        // At now + HOUR, a has just ended and b has begun, and the lookup gives b.
        assertEquals("b", db.getProgramAt("c1", now + HOUR).getId());
        // c2's only program ended two hours ago, so nothing airs on c2 now.
        assertNull(db.getProgramById("c2"));
        // Returns true when any listed channel has a program at now, even if the first channel
        // listed has none.
        assertTrue(db.hasPrograms(now, Arrays.asList("c2", "c1")));
        assertFalse(db.hasPrograms(now, Arrays.asList("c2")));
        // The range holds only c1's two programs, ordered by start with a first.
        List<Broadcast> c1 = db.queryPrograms(now, now + 3 * HOUR, Arrays.asList("c1", "c2")).get("c1");
        assertEquals(2, c1.size());
        assertEquals("a", c1.get(0).getId());

        // A day reads as stored once its schedule runs to its end; the day before's late program alone does not count.
        Calendar day = Calendar.getInstance();
        // A fixed midnight keeps the late program's 23-hour offset inside that day whatever the
        // current clock says.
        day.set(2026, Calendar.JANUARY, 10, 0, 0, 0);
        db.savePrograms(Arrays.asList(program("late", "c9", day.getTimeInMillis() + 23 * HOUR, day.getTimeInMillis() + 25 * HOUR)), day);
        assertEquals(1, db.getProgramsForDay(day, Arrays.asList("c9")).get("c9").size());
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertTrue(db.getProgramsForDay(day, Arrays.asList("c9")).isEmpty());

        // x ended two hours before now, so it is removed and c2's range query comes back empty.
        db.deleteProgramsEndedBefore(now);
        assertTrue(db.queryPrograms(now - 4 * HOUR, now, Arrays.asList("c2")).get("c2").isEmpty());
    }
}
