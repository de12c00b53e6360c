/*
 * Replays each match of the 2012 example's gameweek through MatthewsEtAlMatchProcess and checks
 * every simulated result. A points model is fitted once on the pre-gameweek view and shared
 * through static fields. playMany resets the process onto a match, then repeats play, check and a
 * no-argument reset.
 */
package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;

import edu.calrolor.TestSupport;
import edu.calrolor.example.Example;
import edu.calrolor.football.model.DixonRobinsonMatchProcess;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.Player;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays the gameweek's matches many times, as the sampler does.
 */
public class MatthewsEtAlMatchProcessTest
{
    /**
     * Plays per match; each test runs this many for every match in the gameweek.
     */
    private static final int PLAYS = 2000;

    private static Example moExample;
    private static MatthewsEtAlPointsModel moModel;

    @BeforeAll
    public static void fit()
    {
        TestSupport.clearModelCache();
        moExample = new Example(2012);
        moModel = new MatthewsEtAlPointsModel();
        moModel.optimise(moExample.getViewBeforeGameweek(), moExample.getWorld());
    }

    /**
     * Run after each play, given the process and the home squad that tells the two sides apart.
     */
    private interface PlayCheck
    {
        void check(MatthewsEtAlMatchProcess oProcess, Set<Player> oHomeSquad);
    }

    private static void playMany(PlayCheck oCheck)
    {
        MatthewsEtAlMatchProcess oProcess = new MatthewsEtAlMatchProcess(moExample.getGameweek().getSeason(), moModel,
            DixonRobinsonMatchProcess.AbilitySampleMethodE.eAbilityResample);
        for (Match oMatch : moExample.getGameweek().getMatches())
        {
            // Copied once per match; any appearance whose player is not in this set counts as
            // away.
            Set<Player> oHomeSquad = ImmutableSet.copyOf(oMatch.getHomeClub().getSquadIterator(moModel.getView(), oMatch.getTime()));
            oProcess.reset(oMatch);
            for (int i = 0; i < PLAYS; i++)
            {
                oProcess.play();
                oCheck.check(oProcess, oHomeSquad);
                // Coming after the check, this leaves each check to see only the play just before
                // it.
                oProcess.reset();
            }
        }
    }

    @Test
    public void playersGoalsAddUpToTheScore()
    {
        playMany((oProcess, oHomeSquad) ->
        {
            int[] aGoals = new int[2];
            for (MatchAppearance oApp : oProcess.getAppearances())
                aGoals[oHomeSquad.contains(oApp.getPlayer()) ? 0 : 1] += oApp.getGoals();
            assertEquals(oProcess.getHomeGoals(), aGoals[0]);
            assertEquals(oProcess.getAwayGoals(), aGoals[1]);
        });
    }

    @Test
    public void elevenOfEachSidePlayEveryMinute()
    {
        playMany((oProcess, oHomeSquad) ->
        {
            // Each minute from 1 to 90 must show exactly eleven playing per side, so substitutions
            // may swap players but never add or drop one.
            for (int iMinute = 1; iMinute <= 90; iMinute++)
            {
                int[] aPlaying = new int[2];
                for (MatchAppearance oApp : oProcess.getAppearances())
                    if (oApp.isPlayingAt(iMinute))
                        aPlaying[oHomeSquad.contains(oApp.getPlayer()) ? 0 : 1]++;
                assertEquals(11, aPlaying[0], "home players at minute " + iMinute);
                assertEquals(11, aPlaying[1], "away players at minute " + iMinute);
            }
        });
    }
}
