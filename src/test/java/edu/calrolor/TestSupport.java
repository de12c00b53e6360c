package edu.calrolor;

import com.google.common.collect.Iterables;

import edu.calrolor.football.model.Maher1982;
import edu.calrolor.football.model.Model;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.matthewsetal.MatchAppearance;

import java.io.File;
import java.util.List;

/**
 * Helpers shared by the tests.
 */
public class TestSupport
{
    /**
     * Milliseconds in a day, the unit match times are counted in.
     */
    public static final long DAY = 24L * 60L * 60L * 1000L;

    /**
     * The parameter cache is keyed by class and counts only, so a file from another world would be
     * loaded silently: every test that fits clears it first.
     */
    public static void clearModelCache()
    {
        File[] aFiles = new File(Model.CACHE_LOCATION).listFiles();
        if (aFiles != null)
            for (File oFile : aFiles)
                oFile.delete();
    }

    /**
     * Fit a scoreline model to the matches visible through the view, as the example does.
     */
    public static void fit(Maher1982 oModel, FootballWorld oWorld, ViewingContext oView)
    {
        // Cleared first, so the fit runs rather than loading parameters cached by another test.
        clearModelCache();
        oModel.setViewingContext(oView);
        for (Match oMatch : Iterables.concat(oWorld.getResults(oView).values()))
            oModel.addObservation(oMatch);
        oModel.optimise(false);
    }

    /**
     * A new player whose position has held since time 0.
     */
    public static Player player(int iId, FantasyPositionE ePosition)
    {
        Player oPlayer = new Player(iId, ePosition + " " + iId);
        // A position change dated 0 covers every match time from 0 on.
        oPlayer.getFantasyData(1).addPositionChange(0, ePosition);
        return oPlayer;
    }

    /**
     * A lineup of new players: a goalkeeper and the outfield formation for 90 minutes, the first
     * iSubsUsed outfield starters replaced at minute 60, and one unused substitute.
     */
    public static void lineup(MatchSide oSide, int iDefenders, int iMidfielders, int iForwards, int iSubsUsed)
    {
        int[] aFormation = { 1, iDefenders, iMidfielders, iForwards };
        // Ids start at the club id times 100 so the two sides' players differ, e.g. club 3 numbers
        // from 300.
        int iId = oSide.getClub().getId() * 100;
        for (FantasyPositionE ePosition : FantasyPositionE.values())
            for (int i = 0; i < aFormation[ePosition.ordinal()]; i++)
            {
                MatchAppearance oApp = new MatchAppearance(oSide, player(iId++, ePosition));
                // The post-decrement uses up substitutions only on outfield starters, taken in
                // position order; the goalkeeper always plays to 90.
                oApp.setMinuteOff((ePosition != FantasyPositionE.eGoalkeeper && iSubsUsed-- > 0) ? 60 : 90);
                oSide.addAppearance(oApp);
                if (oApp.getMinuteOff() == 60)
                {
                    MatchAppearance oSub = new MatchAppearance(oSide, player(iId++, ePosition));
                    oSub.setMinuteOn(60);
                    oSub.setMinuteOff(90);
                    oSide.addAppearance(oSub);
                }
            }
        // The unused substitute takes the next free id and gets no minutes set.
        oSide.addAppearance(new MatchAppearance(oSide, player(iId, FantasyPositionE.eMidfielder)));
    }

    /**
     * Every club plays every other at home and away, one match a day from lStart: a side scores
     * its attack less the other's defence (at least 0), and the home side one more.
     */
    public static void roundRobin(FootballWorld oWorld, List<Club> oClubs, long lStart, int[] aAttack, int[] aDefence)
    {
        // With n clubs this adds n*(n-1) matches on as many consecutive days, e.g. 12 matches for
        // four clubs.
        for (int iHome = 0; iHome < oClubs.size(); iHome++)
            for (int iAway = 0; iAway < oClubs.size(); iAway++)
                if (iHome != iAway)
                {
                    Match oMatch = new Match(lStart, oClubs.get(iHome), oClubs.get(iAway));
                    // E.g. attack 3 against defence 1 gives the home side 3 goals, and the same
                    // attack away gives 2.
                    oMatch.getHomeSide().setGoals(Math.max(0, aAttack[iHome] - aDefence[iAway]) + 1);
                    oMatch.getAwaySide().setGoals(Math.max(0, aAttack[iAway] - aDefence[iHome]));
                    oWorld.addMatch(oMatch);
                    lStart += DAY;
                }
    }
}
