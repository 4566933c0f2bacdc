/*
 * Tests Archive's record store with a Robolectric activity in AppContext. One test writes records,
 * replaces one, closes every store with closeAll, and reads them back after reopening. The other
 * checks that a bad id, a missing store and a closed store each throw their own exception.
 */
package app.paging;

import android.app.Activity;

import com.solsatra.android.wrapper.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
    @Before
    public void hostActivity() {
        // AppContext is given a created activity before any Archive is opened.
        AppContext.setActivity(Robolectric.buildActivity(Activity.class).create().get());
    }

    // A game saves, quits (closeAll) and loads its save on the next run.
    @Test
    public void recordsSurviveCloseAndReopen() throws Exception {
        Archive a = Archive.open("/save", true);
        // Offset 1 and count 3 store {1, 2, 3}; ids start at 1.
        assertEquals(1, a.addRecord(new byte[] { 9, 1, 2, 3 }, 1, 3));
        assertEquals(2, a.addRecord(new byte[] { 7 }, 0, 1));
        // setRecord replaces record 2's single byte with two bytes.
        a.setRecord(2, new byte[] { 5, 6 }, 0, 2);
        Archive.closeAll();

        Archive b = Archive.open("/save", false);
        assertEquals(2, b.getNumRecords());
        assertArrayEquals(new byte[] { 1, 2, 3 }, b.getRecord(1));
        byte[] buf = new byte[3];
        // The copy starts at buf[1] and returns the record's length of 2, leaving buf[0] at 0.
        assertEquals(2, b.getRecord(2, buf, 1));
        assertArrayEquals(new byte[] { 0, 5, 6 }, buf);
        IdCursor c = b.enumerateRecords(null, null, false);
        assertEquals(1, c.next());
        assertEquals(2, c.next());
        // After reopening, the next id continues at 3; an empty record is allowed.
        assertEquals(3, b.addRecord(new byte[0], 0, 0));
    }

    @Test
    public void wrongIdMissingStoreAndClosedStoreThrow() throws Exception {
        Archive a = Archive.open("s", true);
        a.addRecord(new byte[] { 1 }, 0, 1);
        try {
            // Id 0 is below the first id 1, so reading it throws CursorIndexException.
            a.getRecord(0);
            fail();
        } catch (CursorIndexException e) {
        }
        try {
            // With create set to false, a store that was never made throws CursorException.
            Archive.open("never made", false);
            fail();
        } catch (CursorException e) {
        }
        Archive.closeAll();
        try {
            // closeAll also closes handles opened before it, so using one throws
            // CursorStateException.
            a.getNumRecords();
            fail();
        } catch (CursorStateException e) {
        }
    }
}
