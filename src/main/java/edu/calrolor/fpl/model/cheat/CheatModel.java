package edu.calrolor.fpl.model.cheat;

import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.FantasyPointsModel;
import edu.calrolor.fpl.model.FantasyPointsSampler;

import java.util.logging.Logger;

/**
 * Scores a gameweek from the lineups already recorded for its matches, so it only gives real
 * predictions when the viewing context already contains those results.
 */
public class CheatModel implements FantasyPointsModel
    {
    private final static Logger LOGGER = Logger.getLogger(CheatModel.class.getName());
  
    private ViewingContext moView;
    private long mlLastObservation;

    public CheatModel()
	{
	}


    public FantasyPointsSampler createSampler(FantasyGameweek oGameweek)
	{
	return new CheatPointsSampler(moView, this, oGameweek);
	}

    /**
       Return a unique key that defines the current state of the model fitting.
    */
    public String getStateKey()
	{
	// Changes whenever a newer result is observed, so anything cached under the old key is not
	// reused.
	return "v1-" + mlLastObservation;
	}


    /**
       Remember the viewing context and the time of the last observed result.
    */
    public void optimise(ViewingContext oView, FootballWorld oWorld)
	{
	moView = oView;
	// Throws if the results map is empty, since lastKey needs at least one entry; the key becomes
	// part of the state key.
	mlLastObservation = oWorld.getResults(oView).lastKey();
	}

    }
