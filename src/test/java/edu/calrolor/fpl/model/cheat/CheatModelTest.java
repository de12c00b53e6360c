/*
 * Checks that the cheat model, fitted with a view from after a gameweek, samples each lineup
 * player's recorded fantasy points for it, and samples nothing when fitted with a view from before
 * it.
 */
package edu.calrolor.fpl.model.cheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calrolor.TestSupport;
import edu.calrolor.example.Example;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchAppearance;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.ViewingContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class CheatModelTest
{
    /**
     * Fits a fresh model with the given view and returns the per-player means from element 2 of
     * the array that getSamples(3, 10) returns.
     */
    private static Map<Player, Double> sample(Example oExample, ViewingContext oView) throws IOException
    {
        CheatModel oModel = new CheatModel();
        oModel.optimise(oView, oExample.getWorld());
        return oModel.createSampler(oExample.getGameweek()).getSamples(3, 10)[2].getMeanPoints();
    }

    @Test
    public void samplesGiveRecordedPointsOnceTheGameweekIsSeen() throws IOException
    {
        TestSupport.clearModelCache();
        Example oExample = new Example(2012);
        ViewingContext oAfter = oExample.getViewAfterGameweek();
        Map<Player, Double> oRecorded = new HashMap<Player, Double>();
        for (Match oMatch : oExample.getGameweek().getMatches())
            for (MatchSide oSide : oMatch.getSides())
                for (MatchAppearance oApp : oSide.getLineup(oAfter))
                    oRecorded.put(oApp.getPlayer(), (double) oApp.getFplPoints());

        // At least one recorded score must exceed 2, so matching maps shows that real points were
        // reproduced.
        assertTrue(oRecorded.values().stream().anyMatch(dPoints -> dPoints > 2.0));
        assertEquals(oRecorded, sample(oExample, oAfter));
        // Before the gameweek the model sees no results, so the sampled map must be empty.
        assertEquals(new HashMap<Player, Double>(), sample(oExample, oExample.getViewBeforeGameweek()));
    }
}
