/*
 * Holds a fixed table of the recognised outfield formations, each with an index. discover counts a
 * lineup's starters by position. toIndex maps defender, midfielder and striker counts to a table
 * index, or -1 if the formation is not recognised.
 */
package edu.calrolor.fpl.model.matthewsetal;

import edu.calrolor.fpl.db.FantasyPositionE;
import edu.calrolor.fpl.db.MatchSide;
import edu.calrolor.fpl.db.ViewingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Formations
    {
    private final static Map<Integer, Integer> FORMATION_INDICES = new HashMap<Integer, Integer>();
    private final static List<int[]> FORMATIONS = new ArrayList<int[]>();

    // Enumerate every formation with ten outfield players.
    static
	{
	int iDef;
	int iMid;
	int iStr;

	// Produces nine formations, e.g. 4-4-2 stored under key 442 as { 1, 4, 4, 2 }.
	for (iDef = 3; iDef <= 5; iDef++)
	    for (iMid = 2; iMid <= 6; iMid++)
		for (iStr = 1; iStr <= 3; iStr++)
		    if (iDef + iMid + iStr == 10)
			{
			// The first formation added gets index 0, in loop order: 3-4-3 is 0, 3-5-2 is 1, and
			// so on up to 5-4-1 at 8, so 4-4-2 is 4.
			FORMATION_INDICES.put(iDef * 100 + iMid * 10 + iStr, FORMATION_INDICES.size());
			FORMATIONS.add(new int[] { 1, iDef, iMid, iStr });
			}
	}
  

    /**
       For a particular lineup, work out what the formation was.
    */
    protected static int[] discover(MatchSide oSide, ViewingContext oView)
	{
	// Counts are indexed by position ordinal. Callers read slots 1 to 3 as defenders, midfielders
	// and strikers, to match the stored { 1, def, mid, str } layout.
	int[] aFormation = new int[FantasyPositionE.values().length];

	for (edu.calrolor.fpl.db.MatchAppearance oApp : oSide.getLineup(oView))
	    {
	    if (!oApp.isStarter())
		continue;

	    FantasyPositionE ePos =
		oApp.getPlayer().getFantasyData(1).getPositionAt(oView, oSide.getTime());
	
	    // Starters with no position at the match time are left uncounted, so the counts can total
	    // fewer than eleven.
	    if (ePos == null)
		continue;

	    aFormation[ePos.ordinal()]++;
	    }

	return aFormation;
	}


    protected static int[] get(int iIndex)
	{
	return FORMATIONS.get(iIndex);
	}


    protected static int getNumberRecognised()
	{
	return FORMATION_INDICES.size();
	}


    protected static int toIndex(int iDef, int iMid, int iStr)
	{
	int iOverallIndex = iDef * 100 + iMid * 10 + iStr;
  
	// A combination outside the table gives -1, for example 4-5-2 (eleven outfield players, key
	// 452).
	if (!FORMATION_INDICES.containsKey(iOverallIndex))
	    return -1;
	return FORMATION_INDICES.get(iOverallIndex);
	}
  

    }
