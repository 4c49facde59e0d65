/*
 * Checks that each label RoomAttributeCodec lists turns into a code and back unchanged, and what
 * it returns for labels and codes it does not list.
 */
package com.teltedor.measure.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomAttributeCodecTest {

    private final RoomAttributeCodec codec = new RoomAttributeCodec();

    @Test
    public void labelsRoundTripThroughTheirCodes() {
        // Each label must survive parse and then format, so the label and code tables agree in
        // both directions.
        for (String label : new String[] {"平层", "错层", "跃层", "花园洋房"}) {
            assertEquals(label, codec.formatHouseLayout(codec.parseHouseLayout(label)));
        }
        for (String label : new String[] {"经常在家", "经常在外", "经常在家请客"}) {
            assertEquals(label, codec.formatHomeUsage(codec.parseHomeUsage(label)));
        }
        for (String label : new String[] {"现代简约", "新中式", "混搭", "其它"}) {
            assertEquals(label, codec.formatDecorStyle(codec.parseDecorStyle(label)));
        }
        assertEquals("LOFT", codec.formatRoomLayout(codec.parseRoomLayout("LOFT")));
    }

    @Test
    public void unlistedLabelsAndCodes() {
        // An unlisted occupation parses to -1; formatting -1 gives an empty string, while code 7
        // gives null.
        assertEquals(-1, codec.parseOccupation("厨师"));
        assertEquals("", codec.formatOccupation(-1));
        assertNull(codec.formatOccupation(7));
        // Matching is case-sensitive: lower-case "loft" is not the listed "LOFT" and comes back as
        // the fallback label.
        assertEquals("其他", codec.formatRoomLayout(codec.parseRoomLayout("loft")));
    }
}
