/*
 * Builds a match, a player and a squad with changes dated before, at and after time 100, then
 * reads each through views at 99 and 100 to check that only the later view sees what is dated 100.
 */
package edu.calrolor.fpl.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Every method that takes a view hides what is dated after the view's time.
 */
public class ViewingContextTest
{
    /**
     * canSee uses <=, so AT sees what is dated exactly 100 and BEFORE does not.
     */
    private static final ViewingContext BEFORE = new ViewingContext(99);
    private static final ViewingContext AT = new ViewingContext(100);

    @Test
    public void matchResultsAndLineupsAreHiddenBeforeKickOff()
    {
        FootballWorld oWorld = new FootballWorld();
        Match oMatch = new Match(100, new Club(0, "A"), new Club(1, "B"));
        // Two home goals, in minutes 10 and 20, as the later asserts read them back.
        oMatch.getHomeSide().setGoals(2, 10, 20);
        for (MatchSide oSide : oMatch.getSides())
            oSide.addAppearance(new MatchAppearance(oSide, new Player(oSide.getClub().getId(), "P")));
        oWorld.addMatch(oMatch);

        assertEquals(0, oMatch.getHomeSide().getGoals(BEFORE));
        assertEquals(Collections.emptyList(), oMatch.getHomeSide().getGoalMins(BEFORE));
        assertTrue(oMatch.getHomeSide().getLineup(BEFORE).isEmpty());
        assertFalse(oMatch.hasLineupData(BEFORE));
        assertTrue(oWorld.getResults(BEFORE).isEmpty());

        assertEquals(2, oMatch.getHomeSide().getGoals(AT));
        assertEquals(Arrays.asList(10, 20), oMatch.getHomeSide().getGoalMins(AT));
        assertTrue(oMatch.hasLineupData(AT));
        // Results are keyed by match time.
        assertEquals(Arrays.asList(oMatch), oWorld.getResults(AT).get(100L));
    }

    @Test
    public void playerAndSquadChangesAreHiddenUntilDated()
    {
        Player oPlayer = new Player(0, "P");
        // Position changes at 50 and 100, an absence from 100 to 200 with start probability 0.25,
        // and a squad stay from 100 to 300, as the asserts below read them.
        oPlayer.getFantasyData(1).addPositionChange(50, FantasyPositionE.eDefender);
        oPlayer.getFantasyData(1).addPositionChange(100, FantasyPositionE.eMidfielder);
        oPlayer.addAbsence(100, 200, 0.25);
        PlayerSeasonPerformance oSeason = new PlayerSeasonPerformance(100, 1, 1, 10, 5, 1, 1, false);
        oPlayer.addSeasonPerformance(oSeason);
        Club oClub = new Club(0, "A");
        oClub.addToSquad(oPlayer, 100, 300);

        assertEquals(1, oPlayer.getFantasyData(1).getPositionChanges(BEFORE).size());
        // Through BEFORE the change at 100 is hidden, so the player is still a defender at 150.
        assertEquals(FantasyPositionE.eDefender, oPlayer.getFantasyData(1).getPositionAt(BEFORE, 150));
        assertFalse(oPlayer.isAbsentAt(BEFORE, 150));
        assertNull(oPlayer.getSeasonPerformancePriorTo(BEFORE, 150));
        assertFalse(oClub.getSquadIterator(BEFORE, 150).hasNext());

        // No position is known before the first change at 50.
        assertNull(oPlayer.getFantasyData(1).getPositionAt(AT, 49));
        assertEquals(FantasyPositionE.eMidfielder, oPlayer.getFantasyData(1).getPositionAt(AT, 150));
        assertTrue(oPlayer.isAbsentAt(AT, 150));
        assertEquals(0.25, oPlayer.getOverridenStartProbability(AT, 150));
        // The absence does not cover its end time of 200.
        assertFalse(oPlayer.isAbsentAt(AT, 200));
        assertEquals(oSeason, oPlayer.getSeasonPerformancePriorTo(AT, 150));
        // Querying at time 100 itself finds nothing, unlike querying at 150.
        assertNull(oPlayer.getSeasonPerformancePriorTo(AT, 100));
        assertEquals(ImmutableList.of(oPlayer), ImmutableList.copyOf(oClub.getSquadIterator(AT, 150)));
        // A leave after the view is not known yet; once seen, the player is out of the squad
        assertTrue(oClub.getSquadIterator(AT, 400).hasNext());
        // A view at 300 sees the leave at 300, so the player is gone by 400.
        assertFalse(oClub.getSquadIterator(new ViewingContext(300), 400).hasNext());
    }
}
