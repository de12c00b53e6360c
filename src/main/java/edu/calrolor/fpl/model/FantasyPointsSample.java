package edu.calrolor.fpl.model;

import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.db.MatchAppearance;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.Player;
import edu.calrolor.fpl.db.SquadIterator;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.util.OutputString;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each player's fantasy points for a gameweek, averaged over a number of simulated gameweeks.
 */
public class FantasyPointsSample
{
    private ViewingContext moView;
    private FantasyGameweek moGameweek;

    // Points of each player in the gameweek being sampled
    private Map<Player, Integer> moGameweekPoints = new HashMap<Player, Integer>();
    // Points of each player summed over the sampled gameweeks
    private Map<Player, Double> moTotalPoints = new HashMap<Player, Double>();
    /**
     * Count of simulated gameweeks folded in by endSample, and the divisor in getMeanPoints.
     */
    private int miIterations;

    public FantasyPointsSample(ViewingContext oView, FantasyGameweek oGameweek)
    {
        moView = oView;
        moGameweek = oGameweek;
    }

    public void beginSample()
    {
        // Clears only the current gameweek's points; totals and the iteration count carry over
        // until reset.
        moGameweekPoints.clear();
    }

    /**
     * Fold the simulated gameweek into the sample.
     */
    public void endSample()
    {
        // A player missing from one simulated gameweek adds nothing but still counts in the
        // divisor, e.g. 6 points in one of 2 iterations gives a mean of 3.
        for (Map.Entry<Player, Integer> oEntry : moGameweekPoints.entrySet())
            moTotalPoints.merge(oEntry.getKey(), (double) oEntry.getValue(), Double::sum);
        miIterations++;
    }

    /**
     * Each player's mean points over the sampled gameweeks.
     */
    public Map<Player, Double> getMeanPoints()
    {
        Map<Player, Double> oMeans = new HashMap<Player, Double>();
        // A player seen in no iteration has no entry at all, rather than a mean of zero.
        for (Map.Entry<Player, Double> oEntry : moTotalPoints.entrySet())
            oMeans.put(oEntry.getKey(), oEntry.getValue() / miIterations);
        return oMeans;
    }

    /**
     * Add the points of one match side's appearances to the gameweek being sampled.
     */
    public void incorporate(Collection<? extends MatchAppearance> oApps)
    {
        // A player with several appearances in the gameweek gets their points summed.
        for (MatchAppearance oApp : oApps)
            moGameweekPoints.merge(oApp.getPlayer(), oApp.getFplPoints(), Integer::sum);
    }

    /**
     * Read back a line written by save, finding the players in the gameweek's squads.
     */
    void load(String sLine)
    {
        // Ids are looked up in the squads as seen through the view at each match's time.
        Map<Integer, Player> oPlayers = new HashMap<Integer, Player>();
        for (Match oMatch : moGameweek.getMatches())
            for (MatchSide oSide : oMatch.getSides())
                for (SquadIterator oSquadIter = oSide.getClub().getSquadIterator(moView, oMatch.getTime()); oSquadIter.hasNext(); )
                {
                    Player oPlayer = oSquadIter.next();
                    oPlayers.put(oPlayer.getId(), oPlayer);
                }

        // Replaces any totals already held rather than adding to them; the current gameweek's
        // points are left as they are.
        reset();
        // The format save writes: the count, then space-separated id:total pairs, e.g. "20
        // 101:42.0 102:7.5".
        String[] aParts = sLine.split(" ");
        miIterations = Integer.parseInt(aParts[0]);
        for (int i = 1; i < aParts.length; i++)
        {
            String[] aPlayerPoints = aParts[i].split(":");
            moTotalPoints.put(oPlayers.get(Integer.parseInt(aPlayerPoints[0])), Double.parseDouble(aPlayerPoints[1]));
        }
    }

    public void reset()
    {
        moTotalPoints.clear();
        miIterations = 0;
    }

    /**
     * Write the sample as one line: the iteration count, then each player's id and total points.
     */
    void save(Writer oWriter) throws IOException
    {
        // Writes totals, not means, so load restores the count and sums exactly; pair order
        // follows the map and is unspecified.
        OutputString s = new OutputString().append(miIterations);
        for (Map.Entry<Player, Double> oEntry : moTotalPoints.entrySet())
            s.append(" ").append(oEntry.getKey().getId()).append(":").append(oEntry.getValue().doubleValue());
        oWriter.write(s.newLine().toString());
    }
}
