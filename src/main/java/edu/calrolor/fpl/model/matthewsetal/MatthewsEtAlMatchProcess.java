package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.collect.Iterables;

import edu.calrolor.football.model.DixonRobinsonMatchProcess;
import edu.calrolor.fpl.db.FantasySeason;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.Player;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
   This extends the simple football match prediction algorithm of Dixon and Robinson.
*/

public class MatthewsEtAlMatchProcess extends DixonRobinsonMatchProcess
    {
    private final static Logger LOGGER = Logger.getLogger(MatthewsEtAlMatchProcess.class.getName());
  
    // FPL season.
    private FantasySeason moSeason;

    // Model with parameters.
    private MatthewsEtAlPointsModel moModel;

    // The two sides
    private MatthewsEtAlMatchProcessSide moHomeSide;
    private MatthewsEtAlMatchProcessSide moAwaySide;

    // Map from players to the appearances that they make during the simulation.
    private Map<Player, MatchAppearance> moPlayerAppearanceMap;


    // Constructor.
    public MatthewsEtAlMatchProcess(FantasySeason oSeason,
				    MatthewsEtAlPointsModel oPointsModel,
				    DixonRobinsonMatchProcess.AbilitySampleMethodE eAbilitySampleMethod)
	{
	super(oPointsModel.getScorelineModel(), eAbilitySampleMethod);

	moSeason = oSeason;
	moModel = oPointsModel;

	moPlayerAppearanceMap = new HashMap<Player, MatchAppearance>();
	}


    /**
       Whether a player appeared in the match.
    */
    public boolean didAppear(Player oPlayer)
	{
	// Throws a NullPointerException for a player who is not in either lineup.
	return moPlayerAppearanceMap.get(oPlayer).isUsed();
	}


    /**
       The match appearances made after a simulation is run.
    */
    public Collection<MatchAppearance> getAppearances()
	{
	return Collections.unmodifiableCollection(moPlayerAppearanceMap.values());
	}


    public MatthewsEtAlPointsModel getModel()
	{
	return moModel;
	}

    
    /**
       Return the other side.
    */
    protected MatthewsEtAlMatchProcessSide getOpposition(MatthewsEtAlMatchProcessSide oSide)
	{
	return (oSide == moHomeSide) ? moAwaySide : moHomeSide;
	}

    
    /**
     * Returns points from the last recalculation, and throws for a player absent from the map.
     */
    public int getPoints(Player oPlayer)
	{
	return moPlayerAppearanceMap.get(oPlayer).getFplPoints();
	}


    public FantasySeason getSeason()
	{
	return moSeason;
	}


    /**
       Run the match between two sides up until a number of minutes from now.

       @param iMins How many minutes to simulate forward.
       @param bStopAtGoal Not used; the full period is always simulated.
    */
    @Override
    public void play(int iMins, boolean bStopAtGoal)
	{
	// The loop repeats because the parent call stops at each goal, letting each scoring side add
	// its goal before the clock continues.
	int iStopAt = miMinute + iMins;

	///
	/// Simulate.
	///

	while (miMinute < iStopAt)
	    {
	    super.play(iStopAt - miMinute, true);

	    if (mbHomeTeamScored)
		moHomeSide.simulateGoal();

	    if (mbAwayTeamScored)
		moAwaySide.simulateGoal();
	    }

	///
	/// Recalculate all points, based on what just happened.
	///

	for (MatchAppearance oApp : moPlayerAppearanceMap.values())
	    oApp.recalculate(moSeason.getScoringRules());
	}


    @Override
    public void reset()
	{
	super.reset();

	// The sides come from reset(Match), which must run first or these fields are still null.
	moHomeSide.selectStartingLineup();
	moAwaySide.selectStartingLineup();
	}


    /**
       Reset the match teams in preparation for a new run.
    */
    @Override
    public void reset(Match oMatch)
	{
	// Clears the previous match so players from it do not stay in the map.
	moPlayerAppearanceMap.clear();

	moHomeSide = new MatthewsEtAlMatchProcessSide(this, oMatch.getHomeSide());
	moAwaySide = new MatthewsEtAlMatchProcessSide(this, oMatch.getAwaySide());

	for (MatchAppearance oApp : Iterables.concat(moHomeSide.getAppearances(), moAwaySide.getAppearances()))
	    {
	    // Null appearances are skipped so they never become map entries.
	    if (oApp != null)
		moPlayerAppearanceMap.put(oApp.getPlayer(), oApp);
	    }

	// Runs after the sides exist, since the parent reset may call back into overridden methods
	// that use them.
	super.reset(oMatch);
	}


    @Override
    protected void sampleAbilities(boolean bMaximumLikelihood)
	{
	// Match abilities are sampled before the per-side abilities that may depend on them.
	super.sampleAbilities(bMaximumLikelihood);

	moHomeSide.sampleAbilities(bMaximumLikelihood);
	moAwaySide.sampleAbilities(bMaximumLikelihood);
	}

    }
