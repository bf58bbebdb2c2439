package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import org.junit.Test;

/** Rules of single world classes that run outside the MIDlet: the random roll, the layer of a sheet rectangle, a pinned animation. */
public class WorldRuleTest {
    @Test
    public void aCoinFlipGivesBothSides() {
        // Built directly, without the MIDlet.
        GameState state = new GameState();
        boolean[] seen = new boolean[2];
        // With a fair 0/1 roll, 50 rolls miss one side with odds of 2 in 2^50.
        for (int i = 0; i < 50; i++) {
            // A roll outside 0..1 throws on the array index and fails the test.
            seen[state.random(0, 1)] = true;
        }
        assertTrue("heads", seen[0]);
        assertTrue("tails", seen[1]);
    }

    /** Images stacked 10 px high each: a rectangle at y 20 (the bottom of the second) starts in the third. */
    @Test
    public void aRectangleOnALayersBottomBelongsToTheNextLayer() throws Exception {
        // no images, no rectangles, no blocks, no actions
        TileLayer layer = new TileLayer(new MapData(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 0, 0, 0}))),
                new ImageRef[0], 0);
        // Set directly: the six zero bytes make a MapData with no images, rectangles, blocks or
        // actions (u8, short, short, u8).
        layer.layerBottoms = new short[] {10, 20, 30, 40};
        Method findLayer = TileLayer.class.getDeclaredMethod("findLayer", int.class, int.class, int.class);
        findLayer.setAccessible(true);
        // Pairs of {y, layer}: a y equal to a layer's bottom, such as 10 or 20, falls in the next
        // layer.
        int[][] cases = {{0, 0}, {9, 0}, {10, 1}, {19, 1}, {20, 2}, {29, 2}, {30, 3}, {39, 3}};
        for (int[] c : cases) {
            assertEquals("y " + c[0], c[1], findLayer.invoke(layer, c[0], 0, 3));
        }
    }

    /** start() on the first frame of a 1, 1, 4 tick animation pins it on the last frame's last tick. */
    @Test
    public void startPinsTheLastFramesLastTick() {
        Animation animation = new Animation(null);
        animation.frameCount = 3;
        animation.frameDurations = new int[] {1, 1, 4};
        Sprite sprite = new Sprite(animation);
        sprite.start();
        // With durations 1, 1, 4, the last frame is index 2 and its last tick is 3 (ticks 0-3).
        assertEquals(2, animation.frameIndex);
        assertEquals(3, animation.frameTick);
        assertTrue("held at its end", sprite.isFinished());
    }
}
