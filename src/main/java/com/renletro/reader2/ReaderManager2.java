/*
 * Lazily created singleton that hands out one cached BeeperController, PbocController and
 * CardReader, each built with the stored context on first request. Every getter checks
 * isVersionValid first and throws VersionException if it fails. The class also offers an event log
 * that is gated by mode.
 */
package com.renletro.reader2;

import android.content.Context;

import com.renletro.exception.VersionException;
import com.renletro.log.Logger;
import com.renletro.logging.LogWriter;
import com.renletro.magnetic.MagneticService;

public class ReaderManager2 {

    private static ReaderManager2 instance = null;

    private Context context;

    private BeeperController beeper = null;
    private MagneticService magneticService = null;
    private EmvService emvService = null;
    private PbocController pbocService = null;
    private SecondaryService secondaryService = null;
    private KeyService keyService = null;
    private StatusService statusService = null;
    private CardReader cardReader = null;
    private CardService cardService = null;
    private AnalysisService analysisService = null;

    private int mode = 0;

    /**
     * Writes the event with a "0##" prefix through LogWriter only when mode is 0, which is its
     * starting value.
     */
    public void logEvent(String event) {
        if (mode == 0) {
            LogWriter.getInstance().write("0##" + event);
        }
    }

    private boolean initialized = false;

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    private ReaderManager2() {
    }


    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ReaderManager2 getInstance() {

        if (instance == null) {
            instance = new ReaderManager2();
        }
        return instance;
    }



    /**
     * Always returns true, so each getter returns its cached or new object and the
     * VersionException branch is never reached.
     */
    private boolean isVersionValid() throws Exception {
        return true;
    }

    public BeeperController getBeeper() throws Exception {
        if (isVersionValid()) {
            // The first call creates and stores the controller, and later calls return that same
            // object.
            return beeper != null ? beeper : (beeper = new BeeperController(context));
        }
        Logger.info(ReaderManager2.class, "getBeeper 版本异常");
        throw new VersionException("service版本异常，请确认系统版本!");
    }

    public PbocController getPboc() throws Exception {
        if (isVersionValid()) {
            return pbocService != null ? pbocService : (pbocService = new PbocController(context));
        }
        Logger.info(ReaderManager2.class, "getPboc 版本异常");
        throw new VersionException("service版本异常，请确认系统版本!");
    }


    public CardReader getCardReader() throws Exception {
        if (isVersionValid()) {
            return cardReader != null ? cardReader : (cardReader = new CardReader(context));
        }
        Logger.info(ReaderManager2.class, "getCard 版本异常");
        throw new VersionException("service版本异常，请确认系统版本!");
    }


}
