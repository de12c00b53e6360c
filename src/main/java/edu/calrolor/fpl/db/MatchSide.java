package edu.calrolor.fpl.db;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One club's side of a match. Its goals, goal minutes and lineup are hidden from a view before
 * the match.
 */
public class MatchSide
{
    private final Match moMatch;
    private final Club moClub;
    private int miGoals;
    private List<Integer> moGoalMins = Collections.emptyList();
    // The matchday squad: starters and named substitutes, used or not
    private final Map<Player, MatchAppearance> moLineup = new LinkedHashMap<Player, MatchAppearance>();

    MatchSide(Match oMatch, Club oClub)
    {
        moMatch = oMatch;
        moClub = oClub;
    }

    public void addAppearance(MatchAppearance oApp)
    {
        // A second appearance for the same player replaces the first but keeps his place in the
        // order.
        moLineup.put(oApp.getPlayer(), oApp);
    }

    /**
     * @return the player's appearance, or null if he is not in the lineup
     */
    public MatchAppearance getAppearance(Player oPlayer)
    {
        return moLineup.get(oPlayer);
    }

    public Club getClub()
    {
        return moClub;
    }

    public int getGoals(ViewingContext oView)
    {
        // Before the match is visible this reads 0, the same as a goalless side.
        return oView.canSee(getTime()) ? miGoals : 0;
    }

    /**
     * One minute per goal in scoring order; may be empty while the goals are known.
     */
    public List<Integer> getGoalMins(ViewingContext oView)
    {
        return oView.canSee(getTime()) ? Collections.unmodifiableList(moGoalMins) : Collections.<Integer>emptyList();
    }

    public Collection<MatchAppearance> getLineup(ViewingContext oView)
    {
        // Insertion order, which is starters then substitutes as Example adds them.
        return oView.canSee(getTime()) ? Collections.unmodifiableCollection(moLineup.values()) : Collections.<MatchAppearance>emptyList();
    }

    public Match getMatch()
    {
        return moMatch;
    }

    public long getTime()
    {
        return moMatch.getTime();
    }

    public boolean isInLineup(Player oPlayer)
    {
        // Answers regardless of any view.
        return moLineup.containsKey(oPlayer);
    }

    /**
     * Records the side's goals, with the minute of each in scoring order where they are known.
     */
    public void setGoals(int iGoals, Integer... aGoalMins)
    {
        miGoals = iGoals;
        // Wraps the array as a fixed-size list, which is empty when no minutes are given.
        moGoalMins = Arrays.asList(aGoalMins);
    }
}
