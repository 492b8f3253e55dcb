package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

import java.io.Serializable;

/**
 * Simple stop watch measuring times in milliseconds.
 */
public class StopWatch
    implements Serializable {

    /** Serialization version. */
    private static final long serialVersionUID = 3813357869685005847L;

    /** Output format for times. */
    public static String mFmtTimeOut = "%.3f msec.";
    /** Time calculation divisor. */
    private static double divisor = 1000.0 * 1000.0;

    /**
     * Measured time data.
     */
    private static class TimeData {
        /**
         * Millisecond values derived from System.nanoTime, so start and stop are only meaningful
         * as a difference, never as wall-clock times.
         */
        private double start;
        private double stop;
        private double timeDiff;
        private boolean started;
        private double overall;
        private long occurrences;

        /**
         * Create TimeData object.
         */
        TimeData() {
            timeDiff = 0.0;
            start = 0.0;
            stop = 0.0;
            started = false;
            overall = 0.0;
            occurrences = 0;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // mFmtTimeOut is spliced into the format three times, so it must hold exactly one
            // floating-point specifier or the arguments shift. With zero occurrences the average
            // divides by zero in floating point and prints NaN or Infinity instead of throwing.
            return String.format("[total=" + mFmtTimeOut + "/" + "last=" + mFmtTimeOut + "/"
                    + "occ=%d/" + "avg=" + mFmtTimeOut + "/]", overall, timeDiff, occurrences,
                    overall / occurrences);
        }
    }

    /**
     * Created lazily by getTimeData on first access.
     */
    private TimeData timeData;

    public double getOverallTime() {
        return getTimeData().overall;
    }

    public double getTimeDifference() {
        return getTimeData().timeDiff;
    }

    /**
     * Get time data.
     *
     * @return TimeData object
     */
    private TimeData getTimeData() {
        if (timeData == null) {
            timeData = new TimeData();
        }
        return timeData;
    }

    /**
     * Set number of occurrences.
     *
     * @param occurrences number of occurrences
     */
    private void setOccurrences(final long occurrences) {
        getTimeData().occurrences = occurrences;
    }

    /**
     * Set overall time.
     *
     * @param time overall time.
     */
    private void setOverallTime(final double time) {
        getTimeData().overall = time;
    }

    /**
     * Set time difference.
     *
     * @param time Value for time difference.
     */
    private void setTimeDifference(final double time) {
        getTimeData().timeDiff = time;
    }

    /**
     * Set start time.
     *
     * @param time start time
     */
    private void setStartTime(final double time) {
        getTimeData().start = time;
    }

    /**
     * Set stop time.
     *
     * @param time stop time
     */
    private void setStopTime(final double time) {
        getTimeData().stop = time;
    }

    /**
     * Set started flag.
     *
     * @param flag flag
     */
    private void setStartedFlag(final boolean flag) {
        getTimeData().started = flag;
    }

    /**
     * Get occurrences.
     *
     * @return occurrences
     */
    private long getOccurrences() {
        return getTimeData().occurrences;
    }

    /**
     * Get start time.
     *
     * @return start time
     */
    private double getStartTime() {
        return getTimeData().start;
    }

    /**
     * Get stop time.
     *
     * @return stop time
     */
    private double getStopTime() {
        return getTimeData().stop;
    }

    /**
     * Get started flag.
     *
     * @return started flag
     */
    private boolean getStartedFlag() {
        return getTimeData().started;
    }

    /**
     * Create StopWatch object.
     *
     * @return StopWatch object
     */
    public static StopWatch create() {
        final StopWatch stopWatch = new StopWatch();
        // Only checked when assertions are enabled; a fresh watch always has started false.
        assert !stopWatch.getStartedFlag() : "create: stop watch must have been reset!";
        stopWatch.start();
        // start() has just set occurrences to 1; resetting to 0 leaves the run begun here
        // uncounted, so only later start() calls count. Example: create, stop, start, stop gives
        // occurrences 1 while overall covers both runs.
        stopWatch.setOccurrences(0);
        return stopWatch;
    }

    /**
     * Start monitoring.
     *
     * @return true
     */
    public boolean start() {
        // Does not check whether the watch is already running; a second start restarts the
        // interval and counts another occurrence.
        setStartedFlag(true);
        // Dividing nanoseconds by 1,000,000 gives milliseconds: 2,500,000 ns becomes 2.5.
        setStartTime(System.nanoTime() / divisor);
        setOccurrences(getOccurrences() + 1);
        return true;
    }

    /**
     * Stop monitoring.
     *
     * @return true
     */
    public boolean stop() {
        // The started flag is not consulted; a second stop measures again from the same start time
        // and adds that interval to overall once more.
        setStopTime(System.nanoTime() / divisor);
        setStartedFlag(false);
        final double timeDiff = getStopTime() - getStartTime();
        setTimeDifference(timeDiff);
        setOverallTime(getOverallTime() + timeDiff);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return getTimeData().toString();
    }
}
