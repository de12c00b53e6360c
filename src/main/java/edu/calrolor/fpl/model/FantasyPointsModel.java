package edu.calrolor.fpl.model;

import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.ViewingContext;

/**
 * A model that draws samples of each player's fantasy points for a gameweek.
 */
public interface FantasyPointsModel
{
    /**
     * The sampler names its cache files by this model's class and getStateKey, so cached samples
     * follow the fitted state.
     */
    FantasyPointsSampler createSampler(FantasyGameweek oGameweek);

    /**
     * A key that changes whenever the model's fitted state does, so that samples cached under an
     * older state are not reused.
     */
    String getStateKey();

    /**
     * Fit the model to the results visible through the view.
     */
    void optimise(ViewingContext oView, FootballWorld oWorld);
}
