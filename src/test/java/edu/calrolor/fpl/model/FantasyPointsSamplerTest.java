/*
 * Checks the sampler's cache file by drawing samples twice from one fitted model, which must match
 * exactly, then refitting on more results and drawing again, which must not.
 */
package edu.calrolor.fpl.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import edu.calrolor.TestSupport;
import edu.calrolor.example.Example;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.matthewsetal.MatthewsEtAlPointsModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class FantasyPointsSamplerTest
{
    private static List<Map<Player, Double>> sample(MatthewsEtAlPointsModel oModel, Example oExample) throws IOException
    {
        List<Map<Player, Double>> oPoints = new ArrayList<Map<Player, Double>>();
        // Two samples of 20 iterations each, reduced to each player's mean points.
        for (FantasyPointsSample oSample : oModel.createSampler(oExample.getGameweek()).getSamples(2, 20))
            oPoints.add(oSample.getMeanPoints());
        return oPoints;
    }

    /**
     * Sampling is random, so equal points come from the cache file.
     */
    @Test
    public void samplesAreCachedPerModelState() throws IOException
    {
        // Cleared so the first draw samples and writes a file rather than loading an old one.
        TestSupport.clearModelCache();
        Example oExample = new Example(2012);
        MatthewsEtAlPointsModel oModel = new MatthewsEtAlPointsModel();
        ViewingContext oView = oExample.getViewBeforeGameweek();
        oModel.optimise(oView, oExample.getWorld());
        String sStateKey = oModel.getStateKey();
        List<Map<Player, Double>> oFirst = sample(oModel, oExample);

        // The second call finds the non-empty file named by the same class, state key, gameweek
        // and counts; the saved totals parse back to the same doubles.
        assertEquals(oFirst, sample(oModel, oExample));

        // The gameweek's results are observed
        oModel.optimise(oExample.getViewAfterGameweek(), oExample.getWorld());
        // A new state key names a new file, so the samples are drawn afresh.
        assertNotEquals(sStateKey, oModel.getStateKey());
        assertNotEquals(oFirst, sample(oModel, oExample));
    }
}
