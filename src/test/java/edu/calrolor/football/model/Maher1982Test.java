/*
 * Fits Maher1982 to one round robin in which club A is strongest, and checks that its fitted
 * attack, defence and away factor follow.
 */
package edu.calrolor.football.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calrolor.TestSupport;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.ViewingContext;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

public class Maher1982Test
{
    /**
     * Shared by the other model tests; list order gives each club's index into the attack and
     * defence arrays passed to roundRobin.
     */
    static final List<Club> CLUBS = Arrays.asList(new Club(0, "A"), new Club(1, "B"), new Club(2, "C"), new Club(3, "D"));

    /**
     * Club A scores most and concedes least; every home side scores one more.
     */
    @Test
    public void strongestClubHasHighestAttackAndLowestDefence()
    {
        FootballWorld oWorld = new FootballWorld();
        // A beats B 4-1 at home (3 less 0, plus 1; B's 2 less A's 1) and 3-2 away.
        TestSupport.roundRobin(oWorld, CLUBS, 0, new int[] { 3, 2, 2, 1 }, new int[] { 1, 0, 0, 0 });
        Maher1982 oModel = new Maher1982();
        // Printed before it is fitted, the model lists no clubs yet.
        assertTrue(oModel.toString().startsWith("=== Poisson Team Parameters ==="));
        TestSupport.fit(oModel, oWorld, new ViewingContext(Long.MAX_VALUE));

        for (Club oClub : CLUBS.subList(1, CLUBS.size()))
        {
            assertTrue(oModel.getScoringPropensity(CLUBS.get(0)) > oModel.getScoringPropensity(oClub), oModel.toString());
            assertTrue(oModel.getConcedingPropensity(CLUBS.get(0)) < oModel.getConcedingPropensity(oClub), oModel.toString());
        }
        // Every home side gets one goal more, so away scoring is fitted below home.
        assertTrue(oModel.getAwayFactor() < 1.0);
    }
}
