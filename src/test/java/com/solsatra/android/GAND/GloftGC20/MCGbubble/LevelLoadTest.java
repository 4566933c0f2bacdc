/*
 * Checks level loading and the effect pool through their static state. One test builds a
 * little-endian level image by hand, resets the engine's counters and loads it. The other fills
 * the sprite pool to its length and then asks for one more.
 */
package com.solsatra.android.GAND.GloftGC20.MCGbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level's bubbles of another wave are skipped whole, so the next cluster still loads. */
@RunWith(RobolectricTestRunner.class)
public class LevelLoadTest {

    /**
     * Writes one cluster: a 16-byte header whose fifth byte is the wave and whose last four are
     * the bubble count, then 7 bytes per bubble.
     */
    private static void cluster(ByteBuffer level, int wave, int bubbles) {
        level.putShort((short) 500).putShort((short) 400).put((byte) wave).put((byte) 0);
        level.put((byte) 0).put((byte) 0).put((byte) 0).putShort((short) 0).put((byte) 0);
        level.putInt(bubbles);
        for (int i = 0; i < bubbles; i++) {
            level.put((byte) i).put((byte) 0).put((byte) 1).putInt(0);
        }
    }

    @Test
    public void laterWaveIsSkippedAndTheNextClusterLoads() {
        // One count byte plus clusters of 1 and 2 bubbles take 1 + 23 + 30 = 54 bytes, which fits
        // in the 64 allocated.
        ByteBuffer level = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        level.put((byte) 2);
        cluster(level, 1, 1);
        cluster(level, 0, 2);
        // Static engine state is reset, with a fixed seed, so the load starts from byte 0 whatever
        // ran before.
        GameEngine.random = new Random(1);
        GameEngine.currentWave = 0;
        GameEngine.waveCount = 0;
        BaseUnit.init();
        GameEngine.readOffset = 0;
        BaseUnit.loadLevel(level.array());

        // Only the wave-0 cluster's two bubbles become units, while the totals count the three
        // bubbles of both clusters.
        assertEquals(2, BaseUnit.unitCount);
        assertEquals(2, GameEngine.units[1].unitCount);
        assertEquals(2, GameEngine.waveCount);
        assertEquals(3, GameEngine.totalBubbles);
    }

    /** A burst of effects that takes every slot of the entity pool: one more is left out. */
    @Test
    public void effectOnAFullPoolIsLeftOut() {
        BubbleEntity.initPool();
        SpriteSheet sheet = new SpriteSheet();
        for (int i = 0; i < BubbleEntity.pool.length; i++) {
            assertNotNull(BubbleEntity.createSprite(sheet, 0, 120, 160, -1, 200, 10, 1));
        }
        assertNull(BubbleEntity.createSprite(sheet, 0, 120, 160, -1, 200, 10, 1));
    }
}
