/*
 * Fits the points model on what is known before the 2012 example's gameweek and checks that its
 * sampled mean points rank a regular starter well above an unused reserve.
 */
package edu.calrolor.fpl.model.matthewsetal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.calrolor.TestSupport;
import edu.calrolor.example.Example;
import edu.calrolor.fpl.db.Player;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class MatthewsEtAlPointsModelTest
{
    /**
     * The Reds' first forward starts every match and scores often; their second goalkeeper sits on
     * the bench unused.
     */
    @Test
    public void regularScorerGetsMorePointsThanUnusedReserve() throws IOException
    {
        TestSupport.clearModelCache();
        Example oExample = new Example(2012);
        MatthewsEtAlPointsModel oModel = new MatthewsEtAlPointsModel();
        oModel.optimise(oExample.getViewBeforeGameweek(), oExample.getWorld());
        // Mean points per player from the first element of the array that getSamples(1, 500)
        // returns.
        Map<Player, Double> oPoints = oModel.createSampler(oExample.getGameweek()).getSamples(1, 500)[0].getMeanPoints();

        Player oForward = oExample.getSquad(0).get(12);
        Player oReserve = oExample.getSquad(0).get(1);
        // The forward's mean must exceed three times the reserve's; if the reserve's is 0, any
        // positive mean passes. The message shows both values.
        assertTrue(oPoints.get(oForward) > 3.0 * oPoints.get(oReserve), oForward + ": " + oPoints.get(oForward) + ", " + oReserve + ": " + oPoints.get(oReserve));
    }
}
