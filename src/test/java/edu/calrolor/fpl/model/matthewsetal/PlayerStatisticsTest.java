package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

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
     * Old counts are smoothed before each match is added: contributions and appearances each with
     * their own factor, and the non-counts out of the team's goals while he played.
     */
    @Test
    public void eachMatchSmoothsThenAddsStartsSubstitutionsAndContributions()
    {
        Player oPlayer = TestSupport.player(0, FantasyPositionE.eForward);
        PlayerStatistics oStats = new PlayerStatistics(oPlayer);
        // Goals 2, assists 1, team goals 10 (so 8 goals not scored and 9 not assisted), starts 4;
        // non-starts are 2 + 6 = 8, giving 2/8.
        oStats.reset(2, 1, 10, 4, 2, 2, 6);
        // Non-starts are the matches he came on in plus those he sat out, as incorporate counts them.
        assertEquals(0.25, oStats.getSubOnProbabilityGivenNonStart());
        Match oMatch = new Match(10, new Club(0, "A"), new Club(1, "B"));
        MatchAppearance oStart = new MatchAppearance(oMatch.getHomeSide(), oPlayer);
        oStart.setMinuteOff(70);
        oStart.incrementGoals();
        oStart.incrementTeamScored();
        oStart.incrementTeamScored();

        // Appearances are smoothed by 0.5 and contributions by 0.25: goals are 2*0.25+1 = 1.5, and
        // goals not scored are 8*0.25+(2-1) = 3. Going off at 70 adds one substitution off.
        oStats.incorporate(oStart, 0.5, 0.25);
        assertArrayEquals(new double[] { 1.5, 3, 0.25, 4.25, 3, 4, 1, 2 }, counts(oStats));

        // Only the appearance counts are smoothed here; the contribution counts stay as they were.
        oStats.incorporateNonAppearance(0.5, 0.25);
        assertArrayEquals(new double[] { 1.5, 3, 0.25, 4.25, 1.5, 3, 0.5, 1 }, counts(oStats));

        MatchAppearance oSubstitute = new MatchAppearance(oMatch.getHomeSide(), oPlayer);
        oSubstitute.setMinuteOn(70);
        oSubstitute.setMinuteOff(90);
        // Leaving at minute 90 does not count as being subbed off.
        oStats.incorporate(oSubstitute, 1.0, 1.0);
        assertArrayEquals(new double[] { 1.5, 3, 0.25, 4.25, 1.5, 4, 1.5, 1 }, counts(oStats));
    }
}
