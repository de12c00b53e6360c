package edu.calrolor.example;

import com.google.common.collect.Iterables;

import edu.calrolor.football.model.DixonColes1997;
import edu.calrolor.football.model.DixonRobinson1998;
import edu.calrolor.football.model.DixonRobinsonMatchProcess;
import edu.calrolor.football.model.Maher1982;
import edu.calrolor.fpl.db.Club;
import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.FantasySeason;
import edu.calrolor.fpl.db.FootballWorld;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.PlayerSeasonPerformance;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.fpl.model.FantasyPointsModel;
import edu.calrolor.fpl.model.cheat.CheatModel;
import edu.calrolor.fpl.model.matthewsetal.MatchAppearance;
import edu.calrolor.fpl.model.matthewsetal.MatthewsEtAlPointsModel;
import edu.calrolor.util.OutputString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Builds a small made-up world from a fixed seed, then runs each model of the library on it.
 * Recorded appearances are built with the simulator's MatchAppearance, whose setters suit them.
 */
public class Example
{
    /**
     * Milliseconds in a day. All times in the library are in milliseconds.
     */
    public static final long DAY = 24L * 60L * 60L * 1000L;
    // 2012-08-18, the first day of the made-up season
    public static final long SEASON_START = 1345248000000L;

    /**
     * An index into these arrays is the club's id and also its index in moClubs and moSquads.
     */
    private static final String[] CLUB_NAMES = { "Reds", "Blues", "Greens", "Whites", "Blacks", "Yellows" };
    // Attack and defence of each club, by which the goals are drawn
    private static final double[] ATTACK = { 1.6, 1.3, 1.1, 0.9, 0.8, 0.7 };
    private static final double[] DEFENCE = { 0.6, 0.8, 0.9, 1.1, 1.2, 1.3 };
    // Each club's formation: goalkeepers, defenders, midfielders, forwards
    private static final int[][] FORMATIONS = { { 1, 4, 4, 2 }, { 1, 4, 3, 3 }, { 1, 3, 5, 2 }, { 1, 4, 5, 1 }, { 1, 4, 4, 2 }, { 1, 5, 3, 2 } };
    // Squad size by position
    private static final int[] SQUAD = { 2, 5, 5, 4 };
    // Weights by position of scoring a goal and of assisting one
    private static final double[] GOAL_WEIGHTS = { 0.0, 0.5, 1.5, 4.0 };
    /**
     * A goalkeeper's goal weight of 0 means he is never picked to score. His small assist weight
     * still lets him assist.
     */
    private static final double[] ASSIST_WEIGHTS = { 0.1, 1.0, 2.0, 1.5 };

    /**
     * Every draw comes from this one generator in a fixed order, so a seed always gives the same
     * world. Adding or moving a draw changes every later match.
     */
    private final Random moRandom;
    private final FootballWorld moWorld = new FootballWorld();
    private final FantasySeason moSeason = new FantasySeason(1);
    private final FantasyGameweek moGameweek = new FantasyGameweek(moSeason, 7);
    private final List<Club> moClubs = new ArrayList<Club>();
    private final List<List<Player>> moSquads = new ArrayList<List<Player>>();
    private long mlGameweekTime;

    /**
     * A double round robin of six clubs, one match every three days, then a gameweek of three
     * matches a week after the last.
     */
    public Example(long lSeed)
    {
        moRandom = new Random(lSeed);
        for (int iClub = 0; iClub < CLUB_NAMES.length; iClub++)
        {
            Club oClub = new Club(iClub, CLUB_NAMES[iClub]);
            List<Player> oSquad = new ArrayList<Player>();
            for (FantasyPositionE ePos : FantasyPositionE.values())
                for (int i = 1; i <= SQUAD[ePos.ordinal()]; i++)
                {
                    // Ids are club × 100 + squad index, so the Blues' players are 100..115. The
                    // name drops the enum's leading letter, as in "Reds Goalkeeper 1".
                    Player oPlayer = new Player(iClub * 100 + oSquad.size(), oClub + " " + ePos.name().substring(1) + " " + i);
                    // Positions and squad places are dated 30 days before the first match, so
                    // every lookup in the season finds them.
                    oPlayer.getFantasyData(1).addPositionChange(SEASON_START - 30 * DAY, ePos);
                    oClub.addToSquad(oPlayer, SEASON_START - 30 * DAY, Long.MAX_VALUE);
                    oSquad.add(oPlayer);
                }
            // The first forward's last season
            oSquad.get(oSquad.size() - SQUAD[3]).addSeasonPerformance(new PlayerSeasonPerformance(
                SEASON_START - 90 * DAY, 8 + moRandom.nextInt(10), moRandom.nextInt(6), 50, 30, 4, 4, false));
            moClubs.add(oClub);
            moSquads.add(oSquad);
        }
        // The Blues' first midfielder is injured from the second week, ruled out of every match
        moSquads.get(1).get(SQUAD[0] + SQUAD[1]).addAbsence(SEASON_START + 8 * DAY, Long.MAX_VALUE, 0.0);

        // Every ordered pair of distinct clubs gives 6 × 5 = 30 matches, and each club is at home
        // once to every other.
        List<int[]> oPairs = new ArrayList<int[]>();
        for (int iHome = 0; iHome < moClubs.size(); iHome++)
            for (int iAway = 0; iAway < moClubs.size(); iAway++)
                if (iHome != iAway)
                    oPairs.add(new int[] { iHome, iAway });
        Collections.shuffle(oPairs, moRandom);
        long lTime = SEASON_START;
        for (int[] aPair : oPairs)
        {
            play(lTime, aPair[0], aPair[1]);
            // After 30 matches at 3-day steps, lTime is SEASON_START + 90 days, three days after
            // the last match.
            lTime += 3 * DAY;
        }

        // The three gameweek matches share one kick-off 97 days in. The views one day either side
        // of it separate the past matches from the gameweek.
        mlGameweekTime = lTime + 7 * DAY;
        moGameweek.addMatch(play(mlGameweekTime, 0, 3));
        moGameweek.addMatch(play(mlGameweekTime, 2, 5));
        moGameweek.addMatch(play(mlGameweekTime, 4, 1));
    }

    public List<Club> getClubs()
    {
        return moClubs;
    }

    public FantasyGameweek getGameweek()
    {
        return moGameweek;
    }

    /**
     * The squad of a club in squad order: goalkeepers, defenders, midfielders, forwards.
     */
    public List<Player> getSquad(int iClub)
    {
        return moSquads.get(iClub);
    }

    /**
     * A view after the gameweek was played.
     */
    public ViewingContext getViewAfterGameweek()
    {
        return new ViewingContext(mlGameweekTime + DAY);
    }

    /**
     * A view after the past matches and before the gameweek.
     */
    public ViewingContext getViewBeforeGameweek()
    {
        return new ViewingContext(mlGameweekTime - DAY);
    }

    public FootballWorld getWorld()
    {
        return moWorld;
    }

    /**
     * Record a match: lineups with substitutions, goals at distinct minutes with scorers and
     * assists among the players on the pitch, and the points each appearance was given.
     */
    private Match play(long lTime, int iHome, int iAway)
    {
        Match oMatch = new Match(lTime, moClubs.get(iHome), moClubs.get(iAway));
        List<List<MatchAppearance>> oLineups = new ArrayList<List<MatchAppearance>>();
        // getSides returns home then away, so lineup 0 is the home side's, matching aGoals[0].
        for (MatchSide oSide : oMatch.getSides())
            oLineups.add(pickLineup(oSide, moClubs.indexOf(oSide.getClub())));

        List<Integer> oMinutes = new ArrayList<Integer>();
        for (int iMinute = 1; iMinute <= 90; iMinute++)
            oMinutes.add(iMinute);
        // A shuffled 1..90 gives distinct goal minutes, so the two sides together cannot score
        // more than 90.
        Collections.shuffle(oMinutes, moRandom);
        // These are Poisson means. Reds at home to Yellows give 1.4 × 1.6 × 1.3 ≈ 2.91, and
        // Yellows 1.1 × 0.7 × 0.6 ≈ 0.46.
        int[] aGoals = { poisson(1.4 * ATTACK[iHome] * DEFENCE[iAway]), poisson(1.1 * ATTACK[iAway] * DEFENCE[iHome]) };
        List<Integer> oGoalMins = new ArrayList<Integer>(oMinutes.subList(0, aGoals[0] + aGoals[1]));
        // Sorted so that goals are credited, and minutes recorded, in scoring order.
        Collections.sort(oGoalMins);
        // Each goal minute goes to one side, chosen at random among the goals still to place
        int[] aPlaced = new int[2];
        List<List<Integer>> oSideMins = new ArrayList<List<Integer>>();
        oSideMins.add(new ArrayList<Integer>());
        oSideMins.add(new ArrayList<Integer>());
        for (int iMinute : oGoalMins)
        {
            // The home side's chance is its share of the goals still to place, so each side ends
            // with exactly its drawn count. The bound is never 0, because a minute remains only
            // while a goal does.
            int iSide = (moRandom.nextInt(aGoals[0] - aPlaced[0] + aGoals[1] - aPlaced[1]) < aGoals[0] - aPlaced[0]) ? 0 : 1;
            aPlaced[iSide]++;
            oSideMins.get(iSide).add(iMinute);
            scoreGoal(oLineups.get(iSide), oLineups.get(1 - iSide), iMinute);
        }

        for (int iSide = 0; iSide < 2; iSide++)
        {
            MatchSide oSide = oMatch.getSides().get(iSide);
            oSide.setGoals(aGoals[iSide], oSideMins.get(iSide).toArray(new Integer[0]));
            for (MatchAppearance oApp : oLineups.get(iSide))
            {
                // Points are reckoned only after every goal of the match has been credited.
                oApp.recalculate(moSeason.getScoringRules());
                oSide.addAppearance(oApp);
            }
        }
        moWorld.addMatch(oMatch);
        return oMatch;
    }

    /**
     * The club's formation from the first fit players of each position, the other fit players on
     * the bench, and up to three substitutions in the second half.
     */
    private List<MatchAppearance> pickLineup(MatchSide oSide, int iClub)
    {
        // A view at kick-off sees only absences that had begun by then.
        ViewingContext oView = new ViewingContext(oSide.getTime());
        // Cloned because the counts are decremented below.
        int[] aNeeded = FORMATIONS[iClub].clone();
        List<MatchAppearance> oStarters = new ArrayList<MatchAppearance>();
        List<MatchAppearance> oBench = new ArrayList<MatchAppearance>();
        for (Player oPlayer : moSquads.get(iClub))
        {
            if (oPlayer.isAbsentAt(oView, oSide.getTime()))
                continue;
            MatchAppearance oApp = new MatchAppearance(oSide, oPlayer);
            // In squad order, each position's first fit players start. Once a count reaches 0, the
            // rest go to the bench. Starters play 0 to 90, while bench appearances stay at 0 to 0
            // and count as unused.
            if (aNeeded[position(oApp).ordinal()]-- > 0)
            {
                oApp.setMinuteOff(90);
                oStarters.add(oApp);
            }
            else
                oBench.add(oApp);
        }

        // Index 0 is the first fit goalkeeper. He is left out, so he is never replaced. Only
        // starters are listed, so a substitute is never taken off.
        List<MatchAppearance> oOnPitch = new ArrayList<MatchAppearance>(oStarters.subList(1, oStarters.size()));
        // Between 0 and 3 substitutions.
        for (int iSubs = moRandom.nextInt(4); iSubs > 0; iSubs--)
        {
            MatchAppearance oOff = oOnPitch.remove(moRandom.nextInt(oOnPitch.size()));
            MatchAppearance oOn = null;
            // Takes the last unused outfield bench player of the outgoing player's position, or
            // else the first unused outfield one. Every club has at least three outfield players
            // on the bench, the Blues with their injury included, so one is always found.
            for (MatchAppearance oApp : oBench)
                if (!oApp.isUsed() && position(oApp) != FantasyPositionE.eGoalkeeper
                    && (oOn == null || position(oApp) == position(oOff)))
                    oOn = oApp;
            // A minute in 46..89. The player going off plays up to it and the one coming on from
            // the next minute, so no minute has both or neither.
            int iMinute = 46 + moRandom.nextInt(44);
            oOff.setMinuteOff(iMinute);
            oOn.setMinuteOn(iMinute);
            oOn.setMinuteOff(90);
        }
        // Starters first, then the whole bench, used or not.
        oStarters.addAll(oBench);
        return oStarters;
    }

    /**
     * Read at season start; each player here has one position, dated before then.
     */
    private static FantasyPositionE position(MatchAppearance oApp)
    {
        return oApp.getPlayer().getFantasyData(1).getPositionAt(new ViewingContext(SEASON_START), SEASON_START);
    }

    /**
     * Credit a goal to a player on the pitch, maybe an assist to another, and the team goals to
     * everyone on the pitch.
     */
    private void scoreGoal(List<MatchAppearance> oScoring, List<MatchAppearance> oConceding, int iMinute)
    {
        // Chosen among the players on the pitch at the goal minute, by position weight.
        MatchAppearance oScorer = pick(oScoring, iMinute, GOAL_WEIGHTS, null);
        oScorer.incrementGoals();
        // Three goals in four have an assist, and it never goes to the scorer.
        if (moRandom.nextDouble() < 0.75)
            pick(oScoring, iMinute, ASSIST_WEIGHTS, oScorer).incrementAssists();
        // Only players on the pitch at that minute share the goal, which is what goals conceded
        // and clean sheets are scored from.
        for (MatchAppearance oApp : oScoring)
            if (oApp.isPlayingAt(iMinute))
                oApp.incrementTeamScored();
        for (MatchAppearance oApp : oConceding)
            if (oApp.isPlayingAt(iMinute))
                oApp.incrementTeamConceded();
    }

    /**
     * A weighted draw among the players on the pitch other than oExcluded. Those off the pitch or
     * excluded weigh 0 and are skipped. At least one positive weight must remain.
     */
    private MatchAppearance pick(List<MatchAppearance> oApps, int iMinute, double[] aWeights, MatchAppearance oExcluded)
    {
        double[] aAppWeights = new double[oApps.size()];
        double dSum = 0.0;
        for (int i = 0; i < aAppWeights.length; i++)
            if (oApps.get(i).isPlayingAt(iMinute) && oApps.get(i) != oExcluded)
                dSum += aAppWeights[i] = aWeights[position(oApps.get(i)).ordinal()];
        double dRand = moRandom.nextDouble() * dSum;
        int iIndex = 0;
        // Walks the running total. With weights {0, 0.5, 1.5}, sum 2 and dRand 1.0, dRand stays
        // 1.0, then drops to 0.5, then to -1.0 at index 2, which is picked.
        while ((dRand -= aAppWeights[iIndex]) >= 0 || aAppWeights[iIndex] == 0.0)
            iIndex++;
        return oApps.get(iIndex);
    }

    /**
     * Multiplies uniform draws until the product falls to e^-mean or below. The number of factors
     * before that is Poisson with that mean, and a mean of 0 always gives 0.
     */
    private int poisson(double dMean)
    {
        int iCount = 0;
        for (double dProduct = moRandom.nextDouble(); dProduct > Math.exp(-dMean); dProduct *= moRandom.nextDouble())
            iCount++;
        return iCount;
    }

    /**
     * Fit a scoreline model to the matches visible through the view and print it.
     */
    private static void fit(Maher1982 oModel, ViewingContext oView, FootballWorld oWorld)
    {
        oModel.setViewingContext(oView);
        // Flattens the per-kick-off lists, so matches are added in time order.
        for (Match oMatch : Iterables.concat(oWorld.getResults(oView).values()))
            oModel.addObservation(oMatch);
        oModel.optimise(false);
        System.out.println(new OutputString(oModel.toString()).append("Away factor:").padTo(25).append(oModel.getAwayFactor()));
    }

    /**
     * Fit a points model through the view, draw samples for the gameweek, and print the mean
     * points of the given players; with no players given, the ten with the most points.
     */
    private static List<Player> printPoints(FantasyPointsModel oModel, ViewingContext oView, Example oExample,
                                            int iIterations, List<Player> oPlayers) throws IOException
    {
        oModel.optimise(oView, oExample.getWorld());
        // One sample set of iIterations gameweeks, read as mean points per player.
        Map<Player, Double> oPoints = oModel.createSampler(oExample.getGameweek()).getSamples(1, iIterations)[0].getMeanPoints();
        if (oPlayers == null)
        {
            oPlayers = new ArrayList<Player>(oPoints.keySet());
            // Highest mean points first.
            oPlayers.sort((oA, oB) -> Double.compare(oPoints.get(oB), oPoints.get(oA)));
            // Needs at least ten players in the sample.
            oPlayers = oPlayers.subList(0, 10);
        }
        for (Player oPlayer : oPlayers)
            System.out.println(new OutputString().append(oPlayer).padTo(25).append(oPoints.getOrDefault(oPlayer, 0.0)));
        // Returned so a later model can print the same players.
        return oPlayers;
    }

    public static void main(String[] args) throws IOException
    {
        Example oExample = new Example(2012);
        ViewingContext oBefore = oExample.getViewBeforeGameweek();

        System.out.println("=== 1. Maher1982 ===");
        fit(new Maher1982(), oBefore, oExample.getWorld());

        System.out.println("=== 2. DixonColes1997 ===");
        fit(new DixonColes1997(), oBefore, oExample.getWorld());

        System.out.println("=== 3. DixonRobinson1998 ===");
        DixonRobinson1998 oDixonRobinson = new DixonRobinson1998();
        // Kept because step 4 builds its match process from this fitted model.
        fit(oDixonRobinson, oBefore, oExample.getWorld());

        System.out.println("=== 4. DixonRobinsonMatchProcess: mean score over 10000 plays ===");
        DixonRobinsonMatchProcess oProcess = new DixonRobinsonMatchProcess(oDixonRobinson);
        for (Match oMatch : oExample.getGameweek().getMatches())
        {
            // Goal sums over 10000 plays, divided below for the mean per match.
            int iHomeGoals = 0;
            int iAwayGoals = 0;
            oProcess.reset(oMatch);
            for (int i = 0; i < 10000; i++)
            {
                oProcess.play();
                iHomeGoals += oProcess.getHomeGoals();
                iAwayGoals += oProcess.getAwayGoals();
                oProcess.reset();
            }
            System.out.println(new OutputString().append(oMatch).padTo(25).append(iHomeGoals / 10000.0).append(" - ").append(iAwayGoals / 10000.0));
        }

        System.out.println("=== 5. MatthewsEtAlPointsModel: mean points over 1000 simulated gameweeks ===");
        List<Player> oTop = printPoints(new MatthewsEtAlPointsModel(), oBefore, oExample, 1000, null);

        System.out.println("=== 6. CheatModel: recorded points ===");
        // Prints step 5's top ten through the view after the gameweek, so the two lists can be
        // compared.
        printPoints(new CheatModel(), oExample.getViewAfterGameweek(), oExample, 1, oTop);
    }
}
