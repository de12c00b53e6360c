package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.Player;

import org.junit.jupiter.api.Test;

public class PlayerStatisticsTest
{
    private static double[] counts(PlayerStatistics oStats)
    {
        return new double[] { oStats.getGoalsScored(), oStats.getGoalsNotScored(), oStats.getAssistsMade(), oStats.getAssistsNotMade(),
            oStats.getStartAppearances(), oStats.getNotInStartingLineup(), oStats.getTimesSubbedOn(), oStats.getTimesSubbedOff() };
    }

    /**
     * Old counts are smoothed before the new match is added: contributions and appearances each
     * with their own factor, and the non-counts out of the team's goals.
     */
    @Test
    public void incorporateSmoothsThenAddsTheMatch()
    {
        Player oPlayer = TestSupport.player(0, FantasyPositionE.eForward);
        PlayerStatistics oStats = new PlayerStatistics(oPlayer);
        oStats.reset(2, 1, 10, 4, 2, 2, 6);
        MatchAppearance oApp = new MatchAppearance(new Match(10, new Club(0, "A"), new Club(1, "B")).getHomeSide(), oPlayer);
        oApp.setMinuteOff(70);
        oApp.incrementGoals();
        oApp.incrementTeamScored();
        oApp.incrementTeamScored();

        oStats.incorporate(oApp, 0.5, 0.25);
        assertArrayEquals(new double[] { 1.5, 3, 0.25, 4.25, 3, 3, 1, 2 }, counts(oStats));

        oStats.incorporateNonAppearance(0.5, 0.25);
        assertArrayEquals(new double[] { 1.5, 3, 0.25, 4.25, 1.5, 2.5, 0.5, 1 }, counts(oStats));
    }

    @Test
    public void substituteCountsAsNonStarterSubbedOn()
    {
        Player oPlayer = TestSupport.player(0, FantasyPositionE.eForward);
        PlayerStatistics oStats = new PlayerStatistics(oPlayer);
        oStats.reset(0, 0, 0, 0, 0, 0, 0);
        MatchAppearance oApp = new MatchAppearance(new Match(10, new Club(0, "A"), new Club(1, "B")).getHomeSide(), oPlayer);
        oApp.setMinuteOn(70);
        oApp.setMinuteOff(90);

        oStats.incorporate(oApp, 1.0, 1.0);
        assertArrayEquals(new double[] { 0, 0, 0, 0, 0, 1, 1, 0 }, counts(oStats));
    }
}
