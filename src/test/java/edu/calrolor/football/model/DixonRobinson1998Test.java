/*
 * Fits DixonRobinson1998 to small worlds with hand-set goal minutes, checking that goals piled on
 * minutes 45 and 90 raise its injury-time boosts and that a match lacking goal minutes leaves the
 * fit unchanged.
 */
package edu.calrolor.football.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterables;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.ViewingContext;

import org.junit.jupiter.api.Test;

public class DixonRobinson1998Test
{
    private static final ViewingContext VIEW = new ViewingContext(Long.MAX_VALUE);

    /**
     * Two round robins of one or two goals a side, every goal in minute 45 or 90.
     */
    private static FootballWorld bunchedGoals()
    {
        FootballWorld oWorld = new FootballWorld();
        // With no defence set, home sides score their attack plus one and away sides their attack:
        // B at home to D wins 2-0.
        TestSupport.roundRobin(oWorld, Maher1982Test.CLUBS, 0, new int[] { 1, 1, 1, 0 }, new int[] { 0, 0, 0, 0 });
        TestSupport.roundRobin(oWorld, Maher1982Test.CLUBS, 20 * TestSupport.DAY, new int[] { 1, 0, 1, 1 }, new int[] { 0, 0, 0, 0 });
        // Counts one-goal sides only, since the increment sits in that branch, so their single
        // goals alternate between minutes 45 and 90.
        int iSide = 0;
        for (Match oMatch : Iterables.concat(oWorld.getResults(VIEW).values()))
            for (MatchSide oSide : oMatch.getSides())
            {
                int iGoals = oSide.getGoals(VIEW);
                oSide.setGoals(iGoals, (iGoals == 2) ? new Integer[] { 45, 90 } : (iGoals == 1) ? new Integer[] { (iSide++ % 2 == 0) ? 45 : 90 } : new Integer[0]);
            }
        return oWorld;
    }

    @Test
    public void goalsBunchedAtHalfAndFullTimeBoostInjuryTime()
    {
        DixonRobinson1998 oModel = new DixonRobinson1998();
        TestSupport.fit(oModel, bunchedGoals(), VIEW);

        assertTrue(oModel.getHalfTimeInjuryTimeBoost() > 1.0, oModel.toString());
        assertTrue(oModel.getFullTimeInjuryTimeBoost() > 1.0, oModel.toString());
        // The boosts raise the scoring rates of minutes 45 and 90 over the minutes before them
        DixonRobinsonMatchProcess oProcess = new DixonRobinsonMatchProcess(oModel);
        // Rates are read at 0-0 for the clubs of the first fitted observation.
        oProcess.reset(oModel.getObservations().get(0));
        double[] aRates = new double[91];
        for (int iMinute : new int[] { 44, 45, 89, 90 })
        {
            oProcess.updateScoringRates(iMinute, 0, 0);
            aRates[iMinute] = oProcess.getHomeScoringRate();
        }
        assertTrue(aRates[45] > 2.0 * aRates[44], oModel.toString());
        assertTrue(aRates[90] > 2.0 * aRates[89], oModel.toString());
    }

    /**
     * A match with goals but no goal minutes, on the day of the last match, changes nothing.
     */
    @Test
    public void matchWithoutItsGoalMinutesIsLeftOut()
    {
        // fit clears the parameter cache before each fit, so both models here are fitted afresh
        // and the second is not loaded from the first.
        DixonRobinson1998 oModel = new DixonRobinson1998();
        TestSupport.fit(oModel, bunchedGoals(), VIEW);

        FootballWorld oWorld = bunchedGoals();
        Match oLast = oWorld.getResults(VIEW).get(oWorld.getResults(VIEW).lastKey()).get(0);
        // Same day as the last result with the clubs swapped; setGoals(5) gives five home goals
        // and no goal minutes.
        Match oBroken = new Match(oLast.getTime(), oLast.getAwayClub(), oLast.getHomeClub());
        oBroken.getHomeSide().setGoals(5);
        oWorld.addMatch(oBroken);
        DixonRobinson1998 oWithBroken = new DixonRobinson1998();
        TestSupport.fit(oWithBroken, oWorld, VIEW);

        // Matching within 1e-9 for the boost and every club's propensity shows the extra match had
        // no effect on the fit.
        assertEquals(oModel.getFullTimeInjuryTimeBoost(), oWithBroken.getFullTimeInjuryTimeBoost(), 1e-9);
        for (Club oClub : Maher1982Test.CLUBS)
            assertEquals(oModel.getScoringPropensity(oClub), oWithBroken.getScoringPropensity(oClub), 1e-9);
    }
}
