package edu.calrolor.fpl.db;

import java.util.Collections;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A player's data for one fantasy game.
 */
public class PlayerFantasyData
{
    private final NavigableMap<Long, FantasyPositionE> moPositionChanges = new TreeMap<Long, FantasyPositionE>();

    public void addPositionChange(long lTime, FantasyPositionE ePosition)
    {
        // A second change at the same time replaces the first.
        moPositionChanges.put(lTime, ePosition);
    }

    /**
     * The dated position changes visible through the view.
     */
    public SortedMap<Long, FantasyPositionE> getPositionChanges(ViewingContext oView)
    {
        // Includes a change dated exactly at the view's time.
        return Collections.unmodifiableSortedMap(moPositionChanges.headMap(oView.getTime(), true));
    }

    /**
     * The position in force at the given time, or null before the first change.
     */
    public FantasyPositionE getPositionAt(ViewingContext oView, long lTime)
    {
        // Takes the floor of the earlier of the view's time and lTime, so a change after the view
        // is never returned. With changes at 0 and 100, view 50 and time 150 give the change at 0.
        Map.Entry<Long, FantasyPositionE> oChange = moPositionChanges.floorEntry(Math.min(oView.getTime(), lTime));
        return (oChange == null) ? null : oChange.getValue();
    }
}
