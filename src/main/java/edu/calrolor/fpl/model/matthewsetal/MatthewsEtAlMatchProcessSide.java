/*
 * Simulates one side of a match: it records which squad members start, come on, come off, get
 * booked, score, assist, and are on the pitch when goals are scored or conceded. The constructor
 * builds one slot per squad member. Array index i refers to the same player in maApps,
 * maPlayerAbilities, the probability arrays and the columns of maSelectableInPosition.
 * sampleAbilities must run before selectStartingLineup, because the probability arrays stay zero
 * until it fills them. selectStartingLineup must run before simulateGoal, which reads each
 * appearance's minutes on and off.
 */
package edu.calrolor.fpl.model.matthewsetal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;

import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.FantasySeason;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.SquadIterator;
import edu.calrolor.math.Random;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Logger;

class MatthewsEtAlMatchProcessSide {
	private static final Logger LOGGER = Logger.getLogger(MatthewsEtAlMatchProcessSide.class.getName());
	
	// Parameters
	private MatthewsEtAlMatchProcess moMatchProcess;
	
	// State - Constant
	private MatchSide moSide;
	/**
	 * Club-level sample that supplies the formation and the substitution probability. Argument 0
	 * to sample gives the maximum-likelihood draw and 1 a random draw.
	 */
	private ClubSample moAbilitySample;
	
	// State - Sampled abilities
	private MatchAppearance[] maApps;
	/**
	 * Parallel to maApps; both are null at the same indices, for players with no fantasy position
	 * at match time.
	 */
	private PlayerAbilitySample[] maPlayerAbilities;
	
	// State - Team
	private int[] maFormation;
	/**
	 * The last row is the whole squad, which holds non-goalkeepers only; each other row holds the
	 * players of that position ordinal who can still be picked.
	 */
	private boolean[][] maSelectableInPosition; // [iPosition][iAppIndex]
	/**
	 * During lineup selection this marks starters and is cleared for players subbed off. In
	 * simulateGoal it is rebuilt from the current minute.
	 */
	private boolean[] maIsOnPitch;
	
	// Working
	private double[] maStartProbs;
	private double[] maSubOnProbs;
	private double[] maSubOffProbs;
	/**
	 * Sum of start probabilities per position ordinal; its rounded value caps how many players are
	 * drawn from that position.
	 */
	private double[] maPositionStartProbTotal;
	private double[] maGoalProbs;
	private double[] maAssistProbs;
	
	public MatthewsEtAlMatchProcessSide(MatthewsEtAlMatchProcess oMatchProcess, MatchSide oSide) {
		moMatchProcess = oMatchProcess;
		moSide = oSide;
		MatthewsEtAlPointsModel oModel = moMatchProcess.getModel();
		FantasySeason oSeason = moMatchProcess.getSeason();
		
		moAbilitySample = new ClubSample(oModel.getView(), oSide.getMatch().getTime(), oModel.getClubStats(oSide.getClub()));
		moAbilitySample.sample(0);
		LOGGER.info(oSide.getClub() + " ML formation: " + Arrays.toString(moAbilitySample.getFormation()));
		
		// Iterators.size consumes the iterator, so a second one is fetched below to read the
		// players.
		int iSquadSize = Iterators.size(oSide.getClub().getSquadIterator(oModel.getView(), oSide.getMatch().getTime()));
		// Counts every squad member, including those later left null for lacking a position.
		Preconditions.checkState(iSquadSize >= 11);
		SquadIterator oSquadIter = oSide.getClub().getSquadIterator(oModel.getView(), oSide.getMatch().getTime());
		maApps = new MatchAppearance[iSquadSize];
		maPlayerAbilities = new PlayerAbilitySample[iSquadSize];
		for (int iIndex = 0; iIndex < iSquadSize; iIndex++) {
			Player oPlayer = oSquadIter.next();
			FantasyPositionE ePos = oPlayer.getFantasyData(oSeason.getVendorId()).getPositionAt(oModel.getView(), oSide.getMatch().getTime());
			if (ePos != null) {
				maPlayerAbilities[iIndex] = new PlayerAbilitySample(oModel.getView(), oSide.getMatch().getTime(), oModel.getPlayerStats(oPlayer), ePos);
				maApps[iIndex] = new MatchAppearance(oSide, oPlayer);
			}
		}
		
		// Team
		maFormation = new int[FantasyPositionE.values().length];
		maPositionStartProbTotal = new double[maFormation.length];
		// Positions + whole squad: one extra row for picks from any outfield position.
		maSelectableInPosition = new boolean[maFormation.length + 1][iSquadSize]; // Positions + whole squad
		maIsOnPitch = new boolean[iSquadSize];
		
		// Working
		maGoalProbs = new double[maPlayerAbilities.length];
		maAssistProbs = new double[maPlayerAbilities.length];
		maStartProbs = new double[maPlayerAbilities.length];
		maSubOnProbs = new double[maPlayerAbilities.length];
		maSubOffProbs = new double[maPlayerAbilities.length];
	}
	
	/**
	 * The list contains null entries for players without a position, so callers must skip nulls.
	 */
	public Collection<MatchAppearance> getAppearances() {
		return Arrays.asList(maApps);
	}
	
	public void sampleAbilities(boolean bMaximumLikelihood) {
		moAbilitySample.sample(bMaximumLikelihood ? 0 : 1);
		
		// Totals are accumulated with += below, so they must be cleared on every call.
		Arrays.fill(maPositionStartProbTotal, 0d);
		for (int i = 0; i < maPlayerAbilities.length; i++) {
			if (maPlayerAbilities[i] != null) {
				maPlayerAbilities[i].sample(bMaximumLikelihood ? 0 : 1);
				maGoalProbs[i] = maPlayerAbilities[i].getGoalProportion();
				maAssistProbs[i] = maPlayerAbilities[i].getAssistProportion();
				maStartProbs[i] = maPlayerAbilities[i].getStartProbability();
				maSubOnProbs[i] = maPlayerAbilities[i].getSubOnProbabilityGivenNonStart();
				maSubOffProbs[i] = maPlayerAbilities[i].getSubOffProbabilityGivenStart();
				maPositionStartProbTotal[maPlayerAbilities[i].getPosition().ordinal()] += maStartProbs[i];
			}
		}
	}
	
	public void selectStartingLineup() {
		for (MatchAppearance oApp : maApps) {
			if (oApp != null) {
				oApp.reset();
			}
		}
		
		// Initialise team info
		maFormation = moAbilitySample.getFormation();
		// The last row of maSelectableInPosition, one past the last position ordinal.
		int WHOLE_SQUAD_INDEX = maSelectableInPosition.length - 1;
		Arrays.fill(maSelectableInPosition[0], false);
		Arrays.fill(maSelectableInPosition[1], false);
		Arrays.fill(maSelectableInPosition[2], false);
		Arrays.fill(maSelectableInPosition[3], false);
		Arrays.fill(maIsOnPitch, false);
		for (int i = 0; i < maApps.length; i++) {
			if (maPlayerAbilities[i] != null) {
				FantasyPositionE ePos = maPlayerAbilities[i].getPosition();
				maSelectableInPosition[ePos.ordinal()][i] = true;
				// Any player other than a goalkeeper can fill the remaining spaces
				if (ePos != FantasyPositionE.eGoalkeeper) {
					maSelectableInPosition[WHOLE_SQUAD_INDEX][i] = true;
				}
			}
		}
		int iStarters = 0;
		
		// Positions are filled in ordinal order and the whole-squad row last. Example: formation 4
		// defenders with a defender start-probability total of 3.4 draws round(3.4)=3 defenders.
		// The whole-squad pass then fills 11 minus the starters so far from any outfield player.
		for (int iPos = 0; iPos < maSelectableInPosition.length; iPos++) {
			// Select players one at a time
			int iPlayersNeededInPos = 0;
			if (iPos == FantasyPositionE.eGoalkeeper.ordinal()) {
				iPlayersNeededInPos = maFormation[iPos];
			} else if (iPos == WHOLE_SQUAD_INDEX) {
				// Whole squad - pick the remaining spaces
				iPlayersNeededInPos = 11 - iStarters;
			} else {
				// Select a subset of players
				iPlayersNeededInPos = (int)Math.min(maFormation[iPos], Math.round(maPositionStartProbTotal[iPos]));
			}
			for (int iStarter = 0; iStarter < iPlayersNeededInPos; iStarter++) {
				// A pick of -1 means nothing selectable was left, and the state check fails.
				int iIndex = Random.categorical(maStartProbs, maSelectableInPosition[iPos]);
				Preconditions.checkState(iIndex >= 0);
				Preconditions.checkState(maSelectableInPosition[iPos][iIndex]);
				// Reset flags
				maSelectableInPosition[iPos][iIndex] = false; // Set unselectable in this position
				maSelectableInPosition[WHOLE_SQUAD_INDEX][iIndex] = false; // Set unselectable for the whole squad
				// A whole-squad pick belongs to a position other than iPos, so his own row must be
				// cleared as well.
				maSelectableInPosition[maPlayerAbilities[iIndex].getPosition().ordinal()][iIndex] = false; // and in his own position
				maIsOnPitch[iIndex] = true;
				
				// Setup participation
				MatchAppearance oPlayerApp = maApps[iIndex];
				oPlayerApp.setMinuteOn(0);
				oPlayerApp.setMinuteOff(90);
				iStarters++;
			}
		}
		
		// Substitutions
		int iSubs = Random.binomial(3, moAbilitySample.getSubProbability());
		for (int iSub = 0; iSub < iSubs; iSub++) {
			// Select an on-field player to be subbed off
			int iSubOffIndex = Random.categorical(maSubOffProbs, maIsOnPitch);
			Preconditions.checkState(iSubOffIndex > -1, "Sub off probs: %s\nOn pitch: %s", Arrays.toString(maSubOffProbs), Arrays.toString(maIsOnPitch));
			FantasyPositionE ePos = maPlayerAbilities[iSubOffIndex].getPosition();
			maIsOnPitch[iSubOffIndex] = false;
			int iMinOff = moMatchProcess.getModel().getSubbedOffMinuteDistribution().sample();
			maApps[iSubOffIndex].setMinuteOff(iMinOff);
			
			// Now select a sub to be subbed on
			int iSubOnIndex = Random.categorical(maSubOnProbs, maSelectableInPosition[ePos.ordinal()]);
			if (iSubOnIndex == -1) {
				// No sub in position, select from whole squad for now
				iSubOnIndex = Random.categorical(maSubOnProbs, maSelectableInPosition[WHOLE_SQUAD_INDEX]);
			}

			// This clears the sub-on player from the position row of the player going off, the
			// whole-squad row and his own position row, which differs after a fallback pick.
			maSelectableInPosition[ePos.ordinal()][iSubOnIndex] = false; // Remove from list of selectable players
			maSelectableInPosition[WHOLE_SQUAD_INDEX][iSubOnIndex] = false; // Remove from list of selectable players
			maSelectableInPosition[maPlayerAbilities[iSubOnIndex].getPosition().ordinal()][iSubOnIndex] = false; // Remove from his own position
			maApps[iSubOnIndex].setMinuteOn(iMinOff);
			maApps[iSubOnIndex].setMinuteOff(90);
		}
		
		// Now do booking post-process
		for (int i = 0; i < maApps.length; i++) {
			// Minutes played are treated as trials with a per-minute booking chance; one or more
			// successes books the player. Example: 90 minutes at 0.002 gives about a 16% chance. A
			// non-null appearance always has a non-null ability at the same index.
			if (maApps[i] != null && maApps[i].isUsed() && Random.binomial(maApps[i].getMinutesPlayed(), maPlayerAbilities[i].getBookingProbability()) > 0) {
				maApps[i].setBooked();
			}
		}
	}
	
	public void simulateGoal() {
		// Update participation
		Arrays.fill(maIsOnPitch, false);
		for (int i = 0; i < maApps.length; i++) {
			if (maApps[i] != null && maApps[i].isPlayingAt(moMatchProcess.getMinute())) {
				maIsOnPitch[i] = true;
			}
		}
		// Only players on the pitch at the current minute can score, weighted by goal proportion.
		int iScorerIndex = Random.categorical(maGoalProbs, maIsOnPitch);
		maApps[iScorerIndex].incrementGoals();
		// Taken out of the mask so the scorer cannot also be drawn as the assister.
		maIsOnPitch[iScorerIndex] = false;
		
		// League-wide ratio of assists to goals. Example: 700 assists over 1000 goals gives a 0.7
		// chance that the goal has an assist.
		double dAssistProb = (double)moMatchProcess.getModel().getAssistsMade() / moMatchProcess.getModel().getGoalsScored();
		if (Math.random() < dAssistProb) {
			int iAssistIndex = Random.categorical(maAssistProbs, maIsOnPitch);
			maApps[iAssistIndex].incrementAssists();
		}
		
		// Restored so the scorer is credited with the team goal below.
		maIsOnPitch[iScorerIndex] = true;
		// Increment team info
		for (int i = 0; i < maApps.length; i++) {
			if (maApps[i] != null && maIsOnPitch[i]) {
				maApps[i].incrementTeamScored();
			}
		}
		// Players of the other side who are on the pitch at the same minute are charged with the
		// goal conceded.
		for (MatchAppearance oOppositionApp : moMatchProcess.getOpposition(this).getAppearances()) {
			if (oOppositionApp != null && oOppositionApp.isPlayingAt(moMatchProcess.getMinute())) {
				oOppositionApp.incrementTeamConceded();
			}
		}
	}
}
