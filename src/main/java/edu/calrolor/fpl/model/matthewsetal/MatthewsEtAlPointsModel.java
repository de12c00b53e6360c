/*
 * Fits a fantasy-points model in which each club's formation and each squad player's starts,
 * substitutions, goals and assists are scored against smoothed counts built from earlier matches.
 * Every added match feeds the Dixon-Robinson scoreline model, but only matches with lineup data
 * become observations here. logLikelihood() clears all statistics and then defers to the base
 * class. Each per-match call first scores the match against counts seeded from priors, creating
 * club and player entries on first sight, and only then folds the match into those counts. The
 * fitted counts, minute distributions and scoreline model are then read through the getters when a
 * sampler is built.
 */
package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Doubles;

import edu.calrolor.football.model.DixonRobinson1998;
import edu.calrolor.football.model.Model;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchAppearance;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.PlayerSeasonPerformance;
import edu.calrolor.fpl.db.SquadIterator;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.FantasyPointsModel;
import edu.calrolor.fpl.model.FantasyPointsSampler;
import edu.calrolor.math.Clip;
import edu.calrolor.math.EmpiricalDistribution;
import edu.calrolor.math.Sigmoid;
import edu.calrolor.util.OutputString;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.math3.util.FastMath;

/** Illustration of how the model described in Matthews et al can be adapted to generate Fantasy points.
 * 
 *
 */
public class MatthewsEtAlPointsModel extends Model<Match> implements FantasyPointsModel
{
    public enum PriorTypeE { ePriorObservationsAll, ePriorObservationsNone };
	private static final Logger        LOGGER = Logger.getLogger(MatthewsEtAlPointsModel.class.getName());
	
	/**
	 * Set by optimise(ViewingContext, FootballWorld); getPlayerStats(Player), getStateKey and the
	 * per-match scoring all read it, so it must be set before any of them run.
	 */
	private ViewingContext                          moView;
	private DixonRobinson1998                       moScorelineModel = new DixonRobinson1998();
	private Map<Club, ClubStatistics>               moClubStatistics = new HashMap<Club, ClubStatistics>();
	private Map<Player, PlayerStatistics>           moPlayerStatistics = new HashMap<Player, PlayerStatistics>();
	
	/**
	 * Minutes at which starters left the pitch, gathered over a range of 1 to 90; the sending-off
	 * distribution below is filled the same way.
	 */
	private EmpiricalDistribution moSubbedOffMinuteDistribution = new EmpiricalDistribution(1, 90);
	private EmpiricalDistribution moSendingOffMinuteDistribution = new EmpiricalDistribution(1, 90);
	
	/**
	 * Running totals over all incorporated appearances; goals include own goals. Both return to
	 * zero in resetStatistics.
	 */
	private int    miGoalsScored;
	private int    miAssistsMade;
	
	// Parameters:
	private double mdAppearanceSmooth = 0.866;
	private double mdContributionSmooth = 1.0;
	private double mdFormationSmooth = 1.0;
	/**
	 * Pseudo-counts per recognised formation, used to seed each new ClubStatistics; the
	 * constructor puts all weight on 4-4-2.
	 */
	private double[] maPriorFormation = new double[Formations.getNumberRecognised()];
    /**
     * Pseudo-counts given to a player with no prior-season record; starts, unused and subbed-off
     * also fill in when a prior record's appearance info is ignored.
     */
    protected double mdPriorAssists;
    protected double mdPriorGoals;
    protected double mdPriorTeamScored;
    protected double mdPriorStarts;
    protected double mdPriorSubbedOn;
    protected double mdPriorSubbedOff;
    protected double mdPriorUnused;
	private PriorTypeE mePriorType;
	

	public MatthewsEtAlPointsModel()
	{
		// Only 4-4-2 gets weight 1.0; every other recognised formation keeps the array default of
		// 0.
		maPriorFormation[Formations.toIndex(4, 4, 2)] = 1.0;
		mdPriorTeamScored      = 5.0;
        mdPriorGoals           = 0.0;
        mdPriorAssists         = 0.0;
        mdPriorStarts          = 0.10;
        mdPriorUnused          = 2.0;
        // Sub-on and sub-off priors are tenths of the unused and start priors: 2.0/10 = 0.2 and
        // 0.10/10 = 0.01.
        mdPriorSubbedOn        = mdPriorUnused/10.0;
        mdPriorSubbedOff       = mdPriorStarts/10.0;
        reset();
	}
	
	
	public int getAssistsMade()
	{
		return miAssistsMade;
	}
	
	
	public Map<Club, ClubStatistics> getClubStats()
	{
		return Collections.unmodifiableMap(moClubStatistics);
	}
	
	/**
	 * Creates the entry on first request and seeds it with the formation prior; the per-match
	 * scoring goes through here, so incorporateObservation can later use a plain map lookup.
	 */
	public ClubStatistics getClubStats(Club oClub)
	{
		ClubStatistics oStats = moClubStatistics.get(oClub);
		if (oStats == null)
		{
			oStats = new ClubStatistics(oClub);
			moClubStatistics.put(oClub, oStats);
			oStats.reset(maPriorFormation);
		}
		return oStats;
	}
	
	
	public int getGoalsScored()
	{
		return miGoalsScored;
	}
	
	
	public Map<Player, PlayerStatistics> getPlayerStats()
	{
		return Collections.unmodifiableMap(moPlayerStatistics);
	}
	
	
	public PlayerStatistics getPlayerStats(Player oPlayer)
	{
		return getPlayerStats(oPlayer, moView.getTime());
	}
	
	
	/**
	 * Seeds a new entry from the last season before lTime when one exists, and from the model
	 * priors otherwise. Subbed-off always uses the model prior. Starts, subbed-on and unused also
	 * fall back to it when that season says its appearance info is to be ignored.
	 */
	private PlayerStatistics getPlayerStats(Player oPlayer, long lTime)
	{	
		PlayerStatistics oStats = moPlayerStatistics.get(oPlayer);
		if (oStats == null)
		{
			oStats = new PlayerStatistics(oPlayer);
			moPlayerStatistics.put(oPlayer, oStats);
			PlayerSeasonPerformance oPrior = oPlayer.getSeasonPerformancePriorTo(moView, lTime);
			if (oPrior == null)
			{
				oStats.reset(mdPriorGoals, mdPriorAssists, mdPriorTeamScored, mdPriorStarts, mdPriorSubbedOn, mdPriorSubbedOff, mdPriorUnused);
			}
			else
			{
				oStats.reset(oPrior.getGoals(), oPrior.getAssists(), oPrior.getTeamScored(), 
						oPrior.ignoreAppearanceInfo() ? mdPriorStarts : oPrior.getStarts(), 
						oPrior.ignoreAppearanceInfo() ? mdPriorSubbedOn : oPrior.getSubbedOn(),
						mdPriorSubbedOff,
						oPrior.ignoreAppearanceInfo() ? mdPriorUnused : oPrior.getUnused());
			}
		}
		return oStats;
	}
	
	
	public EmpiricalDistribution getSubbedOffMinuteDistribution()
	{
		return moSubbedOffMinuteDistribution;
	}
	
	
	public DixonRobinson1998 getScorelineModel()
	{
		return moScorelineModel;
	}
	
	
	/**
	 * The key joins a version tag, the observation count, the time of the last observation and the
	 * view time.
	 */
	public String getStateKey()
	{
		return "v1" + "-" + getObservations().size() + "-" + getObservations().get(getObservations().size() - 1).getTime() + "-" + moView.getTime();
	}
	
	
	public ViewingContext getView()
	{
		return moView;
	}
	
	
	@Override
	public void addObservation(Match oMatch)
	{
		// Matches without lineup data still reach the scoreline model but are left out of this
		// model's observations.
		if (oMatch.hasLineupData(moView))
			super.addObservation(oMatch);
		moScorelineModel.addObservation(oMatch);
	}
	

	@Override
	protected int applyOptimisationParameters(double[] aParameters)
	{
	    // Sigmoid maps each unbounded optimiser value into (0,1) for the smoothing weights; abs
	    // keeps prior counts non-negative.
	    mdAppearanceSmooth    = Sigmoid.sigmoid(aParameters[0]);
		mdContributionSmooth  = Sigmoid.sigmoid(aParameters[1]);
		mdFormationSmooth     = Sigmoid.sigmoid(aParameters[2]);
		mdPriorGoals   = Math.abs(aParameters[3]);
        mdPriorAssists = Math.abs(aParameters[4]);
        mdPriorTeamScored = Math.abs(aParameters[5]);
        // aParameters[6] (prior starts) is left unapplied
        mdPriorUnused = Math.abs(aParameters[7]);
        // Priors set as fractions keep subbed-on below unused and subbed-off below starts; a raw
        // value of 0 gives half, e.g. 2.0 * 0.5 = 1.0.
        mdPriorSubbedOn = mdPriorUnused * Sigmoid.sigmoid(aParameters[8]);
        mdPriorSubbedOff = mdPriorStarts * Sigmoid.sigmoid(aParameters[9]);
        for (int i = 0; i < maPriorFormation.length; i++)
        	maPriorFormation[i] = Math.abs(aParameters[10+i]);
		// Returns how many values were read, 10 plus one per recognised formation, matching the
		// count pushed by optimisationParameters.
		return 10 + maPriorFormation.length;
	}

	
    public FantasyPointsSampler createSampler(FantasyGameweek oGameweek)
    {
        return new MatthewsEtAlPointsSampler(this, oGameweek);
    }
	

	/**
	 * Folds one already-scored match into the club and player counts. It needs the entries made
	 * during scoring, which the null check on player stats enforces.
	 */
	private void incorporateObservation(Match oMatch)
	{
		for (MatchSide oSide : oMatch.getSides())
		{
			ClubStatistics oClubStats = moClubStatistics.get(oSide.getClub());
			oClubStats.incorporate(moView, oSide, mdFormationSmooth);
			SquadIterator oSquadIter = oSide.getClub().getSquadIterator(moView, oSide.getTime());
			while (oSquadIter.hasNext())
			{
				Player oPlayer = oSquadIter.next();
				MatchAppearance oApp = oSide.getAppearance(oPlayer);
				PlayerStatistics oStats = moPlayerStatistics.get(oPlayer);
				Preconditions.checkNotNull(oStats);
				if (oApp == null)
				{
					// A squad member missing from the lineup counts as a non-appearance unless
					// marked absent with an overridden start probability of 0.1 or less.
					if (!oPlayer.isAbsentAt(moView, oSide.getTime()) || oPlayer.getOverridenStartProbability(moView, oSide.getTime()) > 0.1)
					{
						oStats.incorporateNonAppearance(mdAppearanceSmooth, mdContributionSmooth);
					}
				}
				else
				{
					miGoalsScored += oApp.getGoals();
					miGoalsScored += oApp.getOwnGoals();
					miAssistsMade += oApp.getAssists();
					oStats.incorporate(oApp,  mdAppearanceSmooth, mdContributionSmooth);
					// Minute-off samples come only from starters whose first recorded
					// position-change key falls before this match.
					if (oApp.isStarter() && oPlayer.getFantasyData(1).getPositionChanges(moView).firstKey() < oMatch.getTime() )
					{
						if (oApp.isSentOff())
							moSendingOffMinuteDistribution.addObservation(oApp.getMinuteOff());
						else if (oApp.isSubbedOff())
							moSubbedOffMinuteDistribution.addObservation(oApp.getMinuteOff());
					}
				}
			}	
		}
		
	}
	

	
	@Override
	protected double logLikelihood()
	{
		// Clearing first means each evaluation rebuilds every count from the priors under the
		// current parameters.
		resetStatistics();
		return super.logLikelihood();
	}

	/**
	 * Sums formation, appearance and contribution log-probabilities for both sides, each clipped
	 * to [0.001, 0.999] before the log so no term is infinite.
	 */
	@Override
	protected double logLikelihood(Match oMatch)
	{
		double dFormationLogLikelihood = 0.0;
		double dAppearanceLogLikelihood = 0.0;
		double dContributionsLogLikelihood = 0.0;
		
		for (MatchSide oSide : oMatch.getSides())
		{
			// Formation model
			int[] aFormation = Formations.discover(oSide, moView);
			// toIndex yields -1 for a formation outside the recognised set, and such a side adds
			// no formation term.
			int iFormationIndex = Formations.toIndex(aFormation[1], aFormation[2], aFormation[3]);
			
			ClubStatistics oClubStats = getClubStats(oSide.getClub());
			if (iFormationIndex > -1)
			{
				// Example: a club whose prior is all on 4-4-2 has frequency 1 over total 1, which
				// clips to 0.999.
				double dFormationProb = Clip.between(0.001, 0.999, oClubStats.getFormationFrequencies()[iFormationIndex] / oClubStats.getFormationTotal());
				dFormationLogLikelihood += FastMath.log(dFormationProb);
			}
			
			SquadIterator oSquadIter = oSide.getClub().getSquadIterator(moView, oMatch.getTime());
			while (oSquadIter.hasNext())
			{
				Player oSquadMember = oSquadIter.next();
				// Uses the match time, so any prior season is looked up relative to this match.
				PlayerStatistics oStats = getPlayerStats(oSquadMember, oMatch.getTime());
				
				// Appearance model
				if (!oSquadMember.isAbsentAt(moView, oMatch.getTime()))
				{					
					// Absent players add nothing; present ones add a start or non-start term and
					// then a conditional sub-off or sub-on term.
					if (oSide.isInLineup(oSquadMember))
					{
						MatchAppearance oApp = oSide.getAppearance(oSquadMember);
						double dGoalProb = Clip.between(0.001, 0.999, oStats.getGoalProbability());
						double dAssistProb = Clip.between(0.001, 0.999, oStats.getAssistProbability());
						
						assert(oApp.getMinutesPlayed() < 90 || oApp.getTeamScored() == oSide.getGoals(moView));
						
						// Each team goal scored while the player was on is a trial: e.g. team
						// scored 3, player scored 1, p = 0.2 adds log 0.2 + 2 log 0.8; assists are
						// scored the same way.
						dContributionsLogLikelihood += FastMath.log(dGoalProb) * oApp.getGoals();
						dContributionsLogLikelihood += FastMath.log(dAssistProb) * oApp.getAssists();
						dContributionsLogLikelihood += FastMath.log(1.0 - dGoalProb) * (oApp.getTeamScored() - oApp.getGoals());
						dContributionsLogLikelihood += FastMath.log(1.0 - dAssistProb) * (oApp.getTeamScored() - oApp.getAssists());
						
						if (oApp.isStarter())
						{
							dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, oStats.getStartProbability()));
							if (oApp.isSubbedOff())
								dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, oStats.getSubOffProbabilityGivenStart()));
							else
								dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, 1.0 - oStats.getSubOffProbabilityGivenStart()));
						}
						else
						{
							dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, 1.0 - oStats.getStartProbability()));
							if (oApp.isSubbedOn())
								dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, oStats.getSubOnProbabilityGivenNonStart()));
							else
								dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, 1.0 - oStats.getSubOnProbabilityGivenNonStart()));
						}						
					}
					else
					{
						// In the squad, not absent, yet not in the lineup: did not start and was
						// not brought on.
						dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, 1.0 - oStats.getStartProbability()));
						dAppearanceLogLikelihood += FastMath.log(Clip.between(0.001, 0.999, 1.0 - oStats.getSubOnProbabilityGivenNonStart()));
					}
				}
			}
			
		}
		// Folded in only after scoring, so each match is predicted from the counts built before
		// it.
		incorporateObservation(oMatch);
		
		return dFormationLogLikelihood + dAppearanceLogLikelihood + dContributionsLogLikelihood;
	}

	@Override
	protected void optimisationParameters(List<Double> oStartValues)
	{
		// The three smoothing weights and the two sub fractions start at raw 0, which the sigmoid
		// maps to 0.5.
		oStartValues.add(0.0);
		oStartValues.add(0.0);
		oStartValues.add(0.0);
		oStartValues.add(mdPriorGoals);
        oStartValues.add(mdPriorAssists);
        oStartValues.add(mdPriorTeamScored);
        oStartValues.add(mdPriorStarts);
        oStartValues.add(mdPriorUnused);
        oStartValues.add(0.0);
        oStartValues.add(0.0);
        oStartValues.addAll(Doubles.asList(maPriorFormation));
	}

	@Override
	public void optimise(boolean bWriteToCache)
	{
		// The scoreline model is fitted on its own first; the final logLikelihood call rebuilds
		// statistics under the chosen parameters.
		moScorelineModel.optimise(bWriteToCache);
		super.optimise(bWriteToCache);
		logLikelihood();	// Updates player stats
	}
	
	
	public void optimise(ViewingContext oView, FootballWorld oWorld)
	{
		// Clears old observations and statistics before the view is swapped and results reloaded.
		reset();
		moView = oView;
		moScorelineModel.setViewingContext(oView);
		// Results come grouped in a map, so its value collections are flattened into one sequence.
		for (Match oMatch : Iterables.concat(oWorld.getResults(moView).values()))
			addObservation(oMatch);
		optimise(true);
	}


	@Override
	public void reset()
	{
		super.reset();	// Resets all the observations
		moScorelineModel.reset();
		resetStatistics();
	}


	private void resetStatistics()
	{
		moClubStatistics.clear();
		moPlayerStatistics.clear();
		miGoalsScored = 0;
		miAssistsMade = 0;
		// New distributions replace the old ones, so a reference taken earlier from the getter
		// keeps the old samples.
		moSubbedOffMinuteDistribution = new EmpiricalDistribution(1, 90);
		moSendingOffMinuteDistribution = new EmpiricalDistribution(1, 90);
	}
	
	
	@Override
	public String toString()
	{
		OutputString s = new OutputString(super.toString());
		s.append("Appearance smooth:").padTo(25).append(mdAppearanceSmooth).newLine();
		s.append("Contribution smooth:").padTo(25).append(mdContributionSmooth).newLine();
		s.append("Formation smooth:").padTo(25).append(mdFormationSmooth).newLine();
		s.append("Prior goals:").padTo(25).append(mdPriorGoals).newLine();
		s.append("Prior assists:").padTo(25).append(mdPriorAssists).newLine();
		s.append("Prior team scored:").padTo(25).append(mdPriorTeamScored).newLine();
		s.append("Prior starts:").padTo(25).append(mdPriorStarts).newLine();
		s.append("Prior non-starts:").padTo(25).append(mdPriorUnused).newLine();
		s.append("Prior sub appearances:").padTo(25).append(mdPriorSubbedOn).newLine();
		s.append("Prior times subbed off:").padTo(25).append(mdPriorSubbedOff).newLine();
		for (int i = 0; i < maPriorFormation.length; i++)
			s.append("Prior ").append(Arrays.toString(Formations.get(i))).append(":").padTo(25).append(maPriorFormation[i]).newLine();
		return s.toString();
	}
}
