/*
 * Tests IntObjectMap on its own, with no MIDlet running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** IntObjectMap (the image cache's id map) outside the MIDlet. */
public class IntObjectMapTest {
    @Test
    public void putOfAKeyAlreadyThereReplacesItsValue() {
        IntObjectMap map = new IntObjectMap();
        map.put(1, "a");
        map.put(5, "b");
        map.put(9, "c");
        map.put(5, "d");
        // Four puts over three distinct keys leave size 3: the second put of key 5 overwrites in
        // place.
        assertEquals(3, map.size);
        assertEquals("d", map.values[map.indexOfKey(5)]);
    }
}
