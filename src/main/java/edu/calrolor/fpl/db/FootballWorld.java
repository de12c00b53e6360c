package edu.calrolor.fpl.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * All matches known to the library, in memory.
 */
public class FootballWorld
{
    // Matches keyed by kick-off time
    private final NavigableMap<Long, List<Match>> moMatches = new TreeMap<Long, List<Match>>();

    public void addMatch(Match oMatch)
    {
        // Matches at the same kick-off share a list, as a gameweek's three do.
        moMatches.computeIfAbsent(oMatch.getTime(), lTime -> new ArrayList<Match>()).add(oMatch);
    }

    /**
     * The matches visible through the view, keyed by kick-off time.
     */
    public SortedMap<Long, List<Match>> getResults(ViewingContext oView)
    {
        // Includes matches at exactly the view's time. The result is a read-only live view of the
        // stored map.
        return Collections.unmodifiableSortedMap(moMatches.headMap(oView.getTime(), true));
    }
}
