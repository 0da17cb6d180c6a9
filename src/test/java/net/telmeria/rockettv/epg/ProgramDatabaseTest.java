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
        db.savePrograms(Arrays.asList(program("old", "c1", now - HOUR, now + HOUR)), today);
        db.savePrograms(Arrays.asList(program("a", "c1", now - HOUR, now + HOUR),
                program("b", "c1", now + HOUR, now + 2 * HOUR), program("x", "c2", now - 3 * HOUR, now - 2 * HOUR)), today);

        assertEquals("a", db.getProgramById("c1").getId());
        assertEquals("b", db.getProgramAt("c1", now + HOUR).getId());
        assertNull(db.getProgramById("c2"));
        assertTrue(db.hasPrograms(now, Arrays.asList("c2", "c1")));
        assertFalse(db.hasPrograms(now, Arrays.asList("c2")));
        List<Broadcast> c1 = db.queryPrograms(now, now + 3 * HOUR, Arrays.asList("c1", "c2")).get("c1");
        assertEquals(2, c1.size());
        assertEquals("a", c1.get(0).getId());

        db.deleteProgramsEndedBefore(now);
        assertTrue(db.queryPrograms(now - 4 * HOUR, now, Arrays.asList("c2")).get("c2").isEmpty());
    }
}
