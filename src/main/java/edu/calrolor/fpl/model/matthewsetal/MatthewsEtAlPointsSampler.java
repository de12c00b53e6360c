/*
 * Builds Monte Carlo samples of fantasy points for one gameweek. Each of the gameweek's matches
 * gets its own match process built from the fitted model. Each iteration plays every process once,
 * passes its appearances to the current sample and resets it.
 */
package edu.calrolor.fpl.model.matthewsetal;

import edu.calrolor.football.model.DixonRobinsonMatchProcess;
import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.Match;
import edu.calrolor.fpl.model.FantasyPointsSample;
import edu.calrolor.fpl.model.FantasyPointsSampler;

import java.util.logging.Logger;

public class MatthewsEtAlPointsSampler extends FantasyPointsSampler
{
    private static final Logger LOGGER = Logger.getLogger(MatthewsEtAlPointsSampler.class.getName());
    /**
     * Player abilities are resampled; the method also goes into the cache file name, so caches
     * from different methods stay apart.
     */
    private static final DixonRobinsonMatchProcess.AbilitySampleMethodE ABILITY_SAMPLE_METHOD = DixonRobinsonMatchProcess.AbilitySampleMethodE.eAbilityResample;
    
    private MatthewsEtAlMatchProcess[] maMatchProcesses;

    protected MatthewsEtAlPointsSampler(MatthewsEtAlPointsModel oModel, FantasyGameweek oGameweek)
    {
        super(oModel.getView(), oModel, oGameweek);       
        
        maMatchProcesses = new MatthewsEtAlMatchProcess[oGameweek.getMatches().size()];
        int iIndex = 0;
        for (Match oMatch : oGameweek.getMatches())
        {
            maMatchProcesses[iIndex] = new MatthewsEtAlMatchProcess(oGameweek.getSeason(), oModel, ABILITY_SAMPLE_METHOD);
            // Binds each process to its match before any play.
            maMatchProcesses[iIndex].reset(oMatch);
            iIndex++;
        }
    }

    @Override
    protected String createCacheFileName(FantasyPointsSample[] aSamples, int iIterationsPerSample)
    {
        return super.createCacheFileName(aSamples, iIterationsPerSample) + "-" + ABILITY_SAMPLE_METHOD;
    }

    public void sample(int iSamples, FantasyPointsSample[] aSamples, int iIterationsPerSample)
    {
        int iSamplesDone = 0;
        for (FantasyPointsSample oSample : aSamples)
        {
            oSample.reset();            
            for (int iIteration = 0; iIteration < iIterationsPerSample; iIteration++)
            {
                oSample.beginSample();
                for (MatthewsEtAlMatchProcess oMatchProcess : maMatchProcesses)
                {
                    oMatchProcess.play();
                    oSample.incorporate(oMatchProcess.getAppearances());
                    // Resetting after each play lets the next iteration start the match afresh.
                    oMatchProcess.reset();
                }
                oSample.endSample();
            }                
            // Stops after iSamples entries; if iSamples is 0 or above the array length, the count
            // never matches and every entry is filled.
            if (++iSamplesDone == iSamples)
                break;
        }
    }
    
}
