package bgs.geophys.library.RealTimeData;

import java.io.IOException;

/**
 * A failure reported by the acquisition-server client ({@link ProtocolDetector}, {@link DataNet}).
 * It carries a numeric code, from the table in the {@link DataNet} class comment: codes below 10
 * are found by the client, codes from 10 up are sent by the server in an {@code ERR} reply.
 * Code 26 says that the server holds no data for the span asked for: the caller may ask again for
 * a shorter span.
 * <p>
 * It is an {@link IOException}, so a caller that only handles I/O failures also handles it.
 */
public class DataNetException extends IOException
{
    private static final long serialVersionUID = 1L;

    /** The server holds no sample in the span asked for. */
    static final int DATA_MISSING = 26;

    /** The error code. */
    private final int code;

    /**
     * @param code    error code, from the table in the {@link DataNet} class comment
     * @param message what went wrong, for a person to read
     */
    DataNetException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    /**
     * @param code    error code, from the table in the {@link DataNet} class comment
     * @param message what went wrong, for a person to read
     * @param cause   the failure that led to this one
     */
    DataNetException(int code, String message, Throwable cause)
    {
        super(message, cause);
        this.code = code;
    }

    /**
     * @return the error code, from the table in the {@link DataNet} class comment
     */
    public int GetErrorCode()
    {
        return code;
    }

    /**
     * @return true if the code says that the server holds no data for the span asked for (code 26)
     */
    public boolean isDataMissingCode()
    {
        return code == DATA_MISSING;
    }

    /**
     * @return for example {@code "DataNetException 26: no data from ..."}
     */
    @Override
    public String toString()
    {
        return "DataNetException " + code + ": " + getMessage();
    }
}
