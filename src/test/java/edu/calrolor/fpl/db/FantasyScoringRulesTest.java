/*
 * Checks the season-1 scoring rules by scoring a hand-built appearance for a fresh player of each
 * position and comparing all four totals as one string.
 */
package edu.calrolor.fpl.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.calrolor.TestSupport;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class FantasyScoringRulesTest
{
    private static final FantasyScoringRules RULES = new FantasySeason(1).getScoringRules();

    /**
     * The points of an appearance of a new player in each position, from minute 0.
     */
    private static int[] points(int iMinutes, int iGoals, int iConceded)
    {
        int[] aPoints = new int[FantasyPositionE.values().length];
        Match oMatch = new Match(10, new Club(0, "A"), new Club(1, "B"));
        for (FantasyPositionE ePosition : FantasyPositionE.values())
        {
            MatchAppearance oApp = new MatchAppearance(oMatch.getHomeSide(), TestSupport.player(ePosition.ordinal(), ePosition));
            oApp.miMinuteOff = iMinutes;
            oApp.miGoals = iGoals;
            // The team's goals equal the player's own, so every goal scored is theirs.
            oApp.miTeamScored = iGoals;
            oApp.miTeamConceded = iConceded;
            aPoints[ePosition.ordinal()] = RULES.assessPoints(oApp);
        }
        return aPoints;
    }

    private static void assertPoints(int[] aExpected, int[] aPoints)
    {
        assertEquals(Arrays.toString(aExpected), Arrays.toString(aPoints));
    }

    /**
     * Against the 90-minute no-goal total of 2, a goal is worth 6 to goalkeepers and defenders, 5
     * to midfielders and 4 to forwards.
     */
    @Test
    public void goalsScoreByPosition()
    {
        // goalkeeper, defender, midfielder, forward; one goal conceded, so no clean sheet
        assertPoints(new int[] { 8, 8, 7, 6 }, points(90, 1, 1));
    }

    @Test
    public void cleanSheetNeedsSixtyMinutes()
    {
        assertPoints(new int[] { 1, 1, 1, 1 }, points(59, 0, 0));
        // One minute more turns 1 point into 2 for playing, plus clean-sheet points of 4, 4, 1 and
        // 0.
        assertPoints(new int[] { 6, 6, 3, 2 }, points(60, 0, 0));
    }

    @Test
    public void everyTwoGoalsConcededCostGoalkeepersAndDefendersAPoint()
    {
        assertPoints(new int[] { 2, 2, 2, 2 }, points(90, 0, 1));
        // Three goals conceded cost a point, but one costs none.
        assertPoints(new int[] { 1, 1, 2, 2 }, points(90, 0, 3));
    }

    @Test
    public void unusedAppearanceScoresNothing()
    {
        assertPoints(new int[] { 0, 0, 0, 0 }, points(0, 0, 0));
    }
}
