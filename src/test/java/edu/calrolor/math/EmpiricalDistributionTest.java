/*
 * Checks EmpiricalDistribution's probabilities, mean and sampling against four observed values.
 */
package edu.calrolor.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class EmpiricalDistributionTest
{
    @Test
    public void probabilitiesAndSamplesFollowTheObservations()
    {
        EmpiricalDistribution oDistribution = new EmpiricalDistribution(1, 90);
        for (int i : new int[] { 60, 60, 75, 89 })
            oDistribution.addObservation(i);

        // 60 is two of four observations, so 0.5; up to 88 covers 60, 60 and 75, so 0.75; the mean
        // is (60 + 60 + 75 + 89) / 4 = 71.
        assertEquals(0.5, oDistribution.probability(60));
        assertEquals(0.0, oDistribution.cumulativeProbability(59));
        assertEquals(0.75, oDistribution.cumulativeProbability(88));
        assertEquals(1.0, oDistribution.cumulativeProbability(90));
        assertEquals(71.0, oDistribution.getNumericalMean());
        int[] aCounts = new int[91];
        // Every sample must be an observed value, with 60 drawn within 200 of 2000 times.
        for (int i = 0; i < 4000; i++)
            aCounts[oDistribution.sample()]++;
        assertEquals(4000, aCounts[60] + aCounts[75] + aCounts[89]);
        assertTrue(Math.abs(aCounts[60] - 2000) < 200);
    }
}
