package bgs.geophys.library.RealTimeData;

import java.util.Date;

/**
 * A block of evenly spaced samples from one channel of the acquisition server, as returned by
 * {@link DataNet#GetData}. Sample {@code i} was taken at
 * {@code GetStartDate() + i * 3600000 / GetSampleRateSPH()} ms. Values are integers in tenths of
 * the channel's unit (0.1 nT, 0.1 degC); {@link #MISSING} marks a sample the server does not hold.
 */
public class TimeSeriesData
{
    /** The value of a missing sample. */
    public static final int MISSING = 2038004089;

    private final long startMs;
    private final int sampleRateSPH;
    private final int[] data;

    /**
     * @param startMs       time of the first sample, ms since 1970-01-01 UTC
     * @param sampleRateSPH samples per hour, above 0
     * @param data          the samples (kept, not copied)
     */
    TimeSeriesData(long startMs, int sampleRateSPH, int[] data)
    {
        this.startMs = startMs;
        this.sampleRateSPH = sampleRateSPH;
        this.data = data;
    }

    /**
     * @return samples per hour
     */
    public int GetSampleRateSPH()
    {
        return sampleRateSPH;
    }

    /**
     * @return the span the samples cover, in ms: number of samples times the sample period
     */
    public long GetDuration()
    {
        return (long) data.length * 3600000L / sampleRateSPH;
    }

    /**
     * @return time of the first sample (a new object each call); it lies on the sample grid
     */
    public Date GetStartDate()
    {
        return new Date(startMs);
    }

    /**
     * @return the samples in tenths, {@code 2038004089} where missing. This is the block's own
     *         array, not a copy, so that a loop over the samples may call this for each one.
     */
    public int[] GetData()
    {
        return data;
    }
}
