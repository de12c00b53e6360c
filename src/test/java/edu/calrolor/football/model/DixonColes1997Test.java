/*
 * Checks that DixonColes1997, which fit accepts as a Maher1982, weights recent matches more: both
 * models are fitted to the same two seasons, and the newer one must rate club A's scoring well
 * below the older.
 */
package edu.calrolor.football.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.ViewingContext;

import org.junit.jupiter.api.Test;

public class DixonColes1997Test
{
    /**
     * Club A won two years ago and loses now: weighting old matches down lowers its attack.
     */
    @Test
    public void recentMatchesCountMore()
    {
        FootballWorld oWorld = new FootballWorld();
        TestSupport.roundRobin(oWorld, Maher1982Test.CLUBS, 0, new int[] { 4, 1, 1, 1 }, new int[] { 2, 0, 0, 0 });
        // Two years on, A's attack of 0 loses it every match, 1-2 at home to B and 0-3 away, where
        // it had won 5-0 and 4-1 in the first season.
        TestSupport.roundRobin(oWorld, Maher1982Test.CLUBS, 730 * TestSupport.DAY, new int[] { 0, 2, 2, 2 }, new int[] { 0, 1, 1, 1 });
        ViewingContext oView = new ViewingContext(Long.MAX_VALUE);
        Maher1982 oMaher = new Maher1982();
        TestSupport.fit(oMaher, oWorld, oView);
        DixonColes1997 oDixonColes = new DixonColes1997();
        TestSupport.fit(oDixonColes, oWorld, oView);

        assertTrue(oDixonColes.getScoringPropensity(Maher1982Test.CLUBS.get(0)) < 0.8 * oMaher.getScoringPropensity(Maher1982Test.CLUBS.get(0)),
            oDixonColes + "\n" + oMaher);
    }
}
