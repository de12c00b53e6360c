/*
 * Checks that ClubStatistics.incorporate adds one match's substitute counts and starting formation
 * to the club's totals after scaling the prior formation weights.
 */
package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.ViewingContext;

import org.junit.jupiter.api.Test;

public class ClubStatisticsTest
{
    @Test
    public void incorporateCountsSubstitutesAndSmoothsFormations()
    {
        Club oClub = new Club(0, "A");
        ClubStatistics oStats = new ClubStatistics(oClub);
        // One prior weight per recognised formation, indexed by Formations.toIndex.
        double[] aPriors = new double[Formations.getNumberRecognised()];
        aPriors[Formations.toIndex(4, 4, 2)] = 2.0;
        oStats.reset(aPriors);
        Match oMatch = new Match(10, oClub, new Club(1, "B"));
        TestSupport.lineup(oMatch.getHomeSide(), 4, 3, 3, 2);

        // With factor 0.5 the 4-4-2 prior of 2.0 shrinks to 1.0, the match's 4-3-3 adds 1.0, and
        // the total becomes 2.0.
        oStats.incorporate(new ViewingContext(10), oMatch.getHomeSide(), 0.5);

        assertEquals(5.0, oStats.getSubsUsed());
        assertEquals(1.0, oStats.getSubsNotUsed());
        assertEquals(1.0, oStats.getFormationFrequencies()[Formations.toIndex(4, 4, 2)]);
        assertEquals(1.0, oStats.getFormationFrequencies()[Formations.toIndex(4, 3, 3)]);
        assertEquals(2.0, oStats.getFormationTotal());
    }
}
