package edu.calrolor;

import edu.calrolor.football.model.Model;

import java.io.File;

/**
 * Helpers shared by the tests.
 */
public class TestSupport
{
    /**
     * The parameter cache is keyed by class and counts only, so a file from another world would be
     * loaded silently: every test that fits clears it first.
     */
    public static void clearModelCache()
    {
        File[] aFiles = new File(Model.CACHE_LOCATION).listFiles();
        if (aFiles != null)
            for (File oFile : aFiles)
                oFile.delete();
    }
}
