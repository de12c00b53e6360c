/*
 * Checks categorical draws under a mask.
 */
package edu.calrolor.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class RandomTest
{
    @Test
    public void categoricalWithMaskPicksOnlyUnmaskedOutcomes()
    {
        double[] aWeights = { 5.0, 1.0, 5.0, 0.0 };
        for (int i = 0; i < 100; i++)
            assertEquals(1, Random.categorical(aWeights, new boolean[] { false, true, false, true }));
        assertEquals(-1, Random.categorical(aWeights, new boolean[] { false, false, false, true }));
    }
}
