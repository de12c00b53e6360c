/*
 * Compares the mean goals of 20000 simulated plays of one match with expected goals worked out
 * exactly by stepping the same scoring rates through every scoreline, minute by minute.
 */
package edu.calrolor.football.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calrolor.TestSupport;
import edu.calrolor.example.Example;
import edu.calrolor.fpl.db.Match;

import org.junit.jupiter.api.Test;

public class DixonRobinsonMatchProcessTest
{
    private static final int PLAYS = 20000;

    @Test
    public void meanGoalsFollowTheFittedRates()
    {
        Example oExample = new Example(2012);
        DixonRobinson1998 oModel = new DixonRobinson1998();
        TestSupport.fit(oModel, oExample.getWorld(), oExample.getViewBeforeGameweek());
        DixonRobinsonMatchProcess oProcess = new DixonRobinsonMatchProcess(oModel);
        Match oMatch = oExample.getGameweek().getMatches().iterator().next();
        oProcess.reset(oMatch);

        // The expected goals of the minute-by-minute process, over the chance of each scoreline
        double[][] aScorelines = new double[30][30];
        // All probability starts at 0-0; aExpected gathers, over every minute and scoreline, the
        // chance of a goal for each side.
        aScorelines[0][0] = 1.0;
        double[] aExpected = new double[2];
        for (int iMinute = 1; iMinute <= 90; iMinute++)
        {
            double[][] aNext = new double[30][30];
            // Bounds stop at 28 so the iHome + 1 and iAway + 1 cells stay inside the 30-wide
            // arrays.
            for (int iHome = 0; iHome < 29; iHome++)
                for (int iAway = 0; iAway < 29; iAway++)
                {
                    oProcess.updateScoringRates(iMinute, iHome, iAway);
                    // A rate per 90 minutes becomes a one-minute chance: a rate of 1.8 gives 1 -
                    // exp(-0.02), about 0.0198.
                    double dHome = aScorelines[iHome][iAway] * (1.0 - Math.exp(-oProcess.getHomeScoringRate() / 90.0));
                    // Away goals take only the mass where home did not score, so at most one goal
                    // falls in a minute.
                    double dAway = (aScorelines[iHome][iAway] - dHome) * (1.0 - Math.exp(-oProcess.getAwayScoringRate() / 90.0));
                    aNext[iHome + 1][iAway] += dHome;
                    aNext[iHome][iAway + 1] += dAway;
                    aNext[iHome][iAway] += aScorelines[iHome][iAway] - dHome - dAway;
                    aExpected[0] += dHome;
                    aExpected[1] += dAway;
                }
            aScorelines = aNext;
        }

        oProcess.reset();
        double[] aMean = new double[2];
        for (int i = 0; i < PLAYS; i++)
        {
            oProcess.play();
            assertTrue(oProcess.isFinished());
            aMean[0] += oProcess.getHomeGoals() / (double) PLAYS;
            aMean[1] += oProcess.getAwayGoals() / (double) PLAYS;
            oProcess.reset();
        }
        // A tolerance of 0.05 goals allows for the spread of a mean over 20000 plays.
        assertEquals(aExpected[0], aMean[0], 0.05);
        assertEquals(aExpected[1], aMean[1], 0.05);
    }
}
