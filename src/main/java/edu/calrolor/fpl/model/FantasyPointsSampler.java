package edu.calrolor.fpl.model;

import edu.calrolor.football.model.Model;
import edu.calrolor.fpl.db.FantasyGameweek;
import edu.calrolor.fpl.db.ViewingContext;
import edu.calrolor.util.OutputString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Logger;

/**
 * Draws samples of fantasy points for one gameweek from a fitted model, and caches them.
 */
public abstract class FantasyPointsSampler
{
    private static final Logger LOGGER = Logger.getLogger(FantasyPointsSampler.class.getName());

    protected ViewingContext moView;
    protected FantasyGameweek moGameweek;
    private FantasyPointsModel moModel;

    protected FantasyPointsSampler(ViewingContext oView, FantasyPointsModel oModel, FantasyGameweek oGameweek)
    {
        moView = oView;
        moModel = oModel;
        moGameweek = oGameweek;
    }

    /**
     * The cache file for these samples, named by the model's class and state, the gameweek and
     * the sample and iteration counts.
     */
    protected String createCacheFileName(FantasyPointsSample[] aSamples, int iIterationsPerSample)
    {
        // A change in model state, gameweek or counts gives another file name, e.g. 2 samples of
        // 20 iterations end in "+2+20".
        return new OutputString(Model.CACHE_LOCATION).
            append(moModel.getClass().getName().replace('.', '-')).append("+").
            append(moModel.getStateKey()).append("+").append(moGameweek).append("+").
            append(aSamples.length).append("+").append(iIterationsPerSample).toString();
    }

    protected FantasyPointsSample[] createSamples(int iSamples)
    {
        FantasyPointsSample[] aSamples = new FantasyPointsSample[iSamples];
        for (int i = 0; i < iSamples; i++)
            aSamples[i] = new FantasyPointsSample(moView, moGameweek);
        return aSamples;
    }

    /**
     * Samples for the gameweek, read from the cache file when it is not empty, else drawn and
     * written to it.
     */
    public FantasyPointsSample[] getSamples(int iSamples, int iIterationsPerSample) throws IOException
    {
        // The samples are made first because the file name depends on their count.
        FantasyPointsSample[] aSamples = createSamples(iSamples);
        File oFile = new File(createCacheFileName(aSamples, iIterationsPerSample));
        // A file that does not exist also has length 0, so it goes to sampling just as an empty
        // one does.
        if (oFile.length() > 0)
        {
            try (BufferedReader oReader = new BufferedReader(new FileReader(oFile)))
            {
                // One line per sample, read back in the order they were saved.
                for (FantasyPointsSample oSample : aSamples)
                    oSample.load(oReader.readLine());
            }
            LOGGER.fine("Loaded samples from: " + oFile);
        }
        else
        {
            sample(iSamples, aSamples, iIterationsPerSample);
            // Creates the cache directory if needed, so the first write into it can open the file.
            oFile.getParentFile().mkdirs();
            try (Writer oWriter = new FileWriter(oFile))
            {
                for (FantasyPointsSample oSample : aSamples)
                    oSample.save(oWriter);
            }
            LOGGER.info("Saved samples to: " + oFile);
        }
        return aSamples;
    }

    /**
     * Fills aSamples, which already holds iSamples new samples for this view and gameweek.
     */
    public abstract void sample(int iSamples, FantasyPointsSample[] aSamples, int iIterationsPerSample);
}
