package bgs.geophys.library.RealTimeData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * An open connection to a data logger's acquisition server, made by
 * {@link ProtocolDetector#detectProtocol}. It asks the server for its channels, for the time of
 * its most recent data and for blocks of samples.
 *
 * <h2>The "sdas" line protocol</h2>
 * This project's own protocol, kept as small as it can be. One TCP connection (default port 6801)
 * carries any number of exchanges, one at a time: the client sends one request line, the server
 * answers with one reply line. Lines are ASCII and end with LF (a CR before it is ignored); words
 * are separated by single spaces. Times are integer milliseconds since 1970-01-01 00:00 UTC.
 * {@code <i>} is a channel index: a position, from 0, in the list that {@code CHANNELS} returns.
 * A sample rate is in samples per hour (SPH); the sample period is {@code 3600000 / SPH} ms and
 * samples lie on a grid of whole periods counted from 1970-01-01 00:00 UTC.
 * <pre>
 * request                       reply
 * HELLO                         SDAS 1                      (protocol name and version)
 * CHANNELS                      n c1 c2 ... cn              (count, then each channel's number)
 * MRDB i                        end last                    (end of the data held: the newest
 *                                                            sample's time plus one period; and
 *                                                            the newest sample's time)
 * RATE i start duration         sph                         (sample rate over that span)
 * DATA i start duration         first sph n v1 v2 ... vn    (the n samples whose grid times t
 *                                                            satisfy start &lt;= t &lt; start+duration,
 *                                                            the first at time first; values in
 *                                                            tenths of the channel's unit,
 *                                                            2038004089 for a sample not held)
 * any failing request           ERR code text               (code from the table below)
 * </pre>
 * Apart from the answer to {@code HELLO}, a reply is either integers or {@code ERR}. A DATA reply
 * holds at least one held sample; when none of the span's samples is held the answer is
 * {@code ERR 26}. A span with no grid time in it gives {@code n = 0}. The client closes the
 * connection when it is done; the server may close an idle one.
 *
 * <h2>Error codes</h2>
 * <pre>
 *  1  cannot connect (unknown host, refused, timed out)     found by the client
 *  2  a protocol other than "sdas" in the address string   found by the client
 *  3  the server does not answer HELLO with "SDAS 1"        found by the client
 *  4  bad argument in a call (null date, bad index, ...)    found by the client
 *  5  malformed reply                                       found by the client
 *  6  connection closed (by Close, by the server, or after
 *     an earlier failure broke the exchange)                found by the client
 *  9  unexpected failure inside the client                  found by the client
 * 10  unknown request                                       sent by the server
 * 11  bad arguments in the request                          sent by the server
 * 12  no such channel index                                 sent by the server
 * 13  span too long (more than 1,000,000 samples)           sent by the server
 * 26  data missing: no sample in the span is held           sent by the server
 * </pre>
 * Errors reach the caller as {@link DataNetException}; a failure of the connection itself
 * (time-out, reset) as the plain {@link IOException} that caused it, after which the connection is
 * closed. No unchecked exception leaves this class. Socket reads time out after 30 s.
 */
public class DataNet
{
    static final int CANNOT_CONNECT = 1;
    static final int BAD_ADDRESS = 2;
    static final int NOT_SDAS = 3;
    static final int BAD_ARGUMENT = 4;
    static final int BAD_REPLY = 5;
    static final int CLOSED = 6;
    static final int CLIENT_FAILURE = 9;

    /** Time-out of a socket read, ms. */
    static final int READ_TIMEOUT_MS = 30000;

    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    /** "host:port", for messages. */
    private final String address;
    private volatile boolean open;
    /** The server's channel numbers, asked for once. */
    private int[] channels;

    /**
     * @param socket  a connected socket; this object owns it from now on
     * @param address "host:port", for messages
     * @throws IOException if the socket's streams cannot be had (the socket is then closed)
     */
    DataNet(Socket socket, String address) throws IOException
    {
        this.socket = socket;
        this.address = address;
        try
        {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII), 65536);
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII));
        } catch (IOException e)
        {
            closeQuietly();
            throw e;
        }
        open = true;
    }

    /**
     * Checks that the server speaks this protocol (HELLO); closes the connection if it does not.
     *
     * @throws DataNetException code 3 if the answer is not "SDAS 1"; any other failure as
     *                          described in the class comment
     * @throws IOException      if the connection fails
     */
    void hello() throws IOException
    {
        String[] reply;
        try
        {
            reply = exchange("HELLO");
        } catch (DataNetException e)
        {
            closeQuietly();
            throw new DataNetException(NOT_SDAS, address + " does not speak sdas: " + e.getMessage(), e);
        }
        if (reply.length != 2 || !reply[0].equals("SDAS") || !reply[1].equals("1"))
        {
            closeQuietly();
            throw new DataNetException(NOT_SDAS, address + " does not speak sdas 1: answered \"" + String.join(" ", reply) + "\"");
        }
    }

    /**
     * @return the number of channels the server has
     * @throws IOException a {@link DataNetException} or a connection failure
     */
    public int GetNChannels() throws IOException
    {
        try
        {
            return channels().length;
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * @param index channel index, from 0 to {@link #GetNChannels()} - 1
     * @return the channel's number on the server (e.g. 5 to 9)
     * @throws IOException a {@link DataNetException} (code 4 for a bad index) or a connection
     *                     failure
     */
    public int GetChannel(int index) throws IOException
    {
        try
        {
            int[] c = channels();
            if (index < 0 || index >= c.length)
            {
                throw new DataNetException(BAD_ARGUMENT, "no channel index " + index + " at " + address + " (it has " + c.length + ")");
            }
            return c[index];
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * @param index      channel index
     * @param lastSample true for the time of the newest sample held; false for the end of the data
     *                   held, i.e. that time plus one sample period (where the next block starts)
     * @return the time asked for (UTC)
     * @throws IOException a {@link DataNetException} (code 26 if the channel holds no data) or a
     *                     connection failure
     */
    public Date GetMostRecentBlockTime(int index, boolean lastSample) throws IOException
    {
        try
        {
            long[] v = numbers(exchange("MRDB " + index), 2, "MRDB");
            return new Date(lastSample ? v[1] : v[0]);
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * @param index      channel index
     * @param start      start of the span
     * @param durationMs length of the span, ms
     * @return the channel's sample rate over the span, in samples per hour
     * @throws IOException a {@link DataNetException} or a connection failure
     */
    public double GetSampleRate(int index, Date start, int durationMs) throws IOException
    {
        try
        {
            long[] v = numbers(exchange("RATE " + index + " " + time(start) + " " + durationMs), 1, "RATE");
            return v[0];
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * @param index      channel index
     * @param start      start of the span
     * @param durationMs length of the span, ms
     * @return the samples whose times lie in [start, start + durationMs), in tenths, 2038004089
     *         where missing
     * @throws IOException a {@link DataNetException} (code 26 when no sample of the span is held)
     *                     or a connection failure
     */
    public TimeSeriesData GetData(int index, Date start, int durationMs) throws IOException
    {
        try
        {
            String[] reply = exchange("DATA " + index + " " + time(start) + " " + durationMs);
            if (reply.length < 3)
            {
                throw badReply("DATA", reply);
            }
            long first = number(reply[0], "DATA");
            long sph = number(reply[1], "DATA");
            long n = number(reply[2], "DATA");
            if (n != reply.length - 3)
            {
                throw badReply("DATA", reply);
            }
            int[] data = new int[(int) n];
            for (int i = 0; i < data.length; i++)
            {
                data[i] = (int) number(reply[i + 3], "DATA");
            }
            return new TimeSeriesData(first, (int) sph, data);
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * Closes the connection. {@link #IsOpen()} is false from then on, even if this throws.
     *
     * @throws IOException if closing the socket fails
     */
    public void Close() throws IOException
    {
        open = false;
        try
        {
            socket.close();
        } catch (RuntimeException e)
        {
            throw unexpected(e);
        }
    }

    /**
     * @return true until {@link #Close()} is called or a failure breaks the connection
     */
    public boolean IsOpen()
    {
        return open;
    }

    // ------------------------------------------------------------------------------------------

    private int[] channels() throws IOException
    {
        if (!open)
        {
            throw new DataNetException(CLOSED, "connection to " + address + " is closed");
        }
        if (channels == null)
        {
            String[] reply = exchange("CHANNELS");
            if (reply.length < 1)
            {
                throw badReply("CHANNELS", reply);
            }
            long n = number(reply[0], "CHANNELS");
            if (n != reply.length - 1)
            {
                throw badReply("CHANNELS", reply);
            }
            int[] c = new int[(int) n];
            for (int i = 0; i < c.length; i++)
            {
                c[i] = (int) number(reply[i + 1], "CHANNELS");
            }
            channels = c;
        }
        return channels;
    }

    /**
     * Sends one request line and reads the reply line.
     *
     * @return the reply's words; never an ERR reply
     * @throws DataNetException for an ERR reply (the server's code) or a closed connection (6)
     * @throws IOException      if the connection fails; it is then closed
     */
    private synchronized String[] exchange(String request) throws IOException
    {
        if (!open)
        {
            throw new DataNetException(CLOSED, "connection to " + address + " is closed");
        }
        String line;
        try
        {
            out.write(request);
            out.write('\n');
            out.flush();
            line = readLine();
        } catch (IOException e)
        {
            // The exchange is broken: what comes next could be the rest of this reply.
            closeQuietly();
            throw e;
        }
        String trimmed = line.trim();
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        if (words.length > 0 && words[0].equals("ERR"))
        {
            if (words.length < 2)
            {
                throw badReply(request, words);
            }
            int code;
            try
            {
                code = Integer.parseInt(words[1]);
            } catch (NumberFormatException e)
            {
                throw badReply(request, words);
            }
            String[] parts = trimmed.split(" +", 3);
            String text = parts.length > 2 ? shorten(parts[2]) : "";
            throw new DataNetException(code, address + " answered " + request + " with error " + code
                    + (text.isEmpty() ? "" : ": " + text));
        }
        return words;
    }

    private String readLine() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        while (true)
        {
            int c = in.read();
            if (c < 0)
            {
                throw new DataNetException(CLOSED, address + " closed the connection");
            }
            if (c == '\n')
            {
                break;
            }
            sb.append((char) c);
        }
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == '\r')
        {
            sb.setLength(len - 1);
        }
        return sb.toString();
    }

    private static long time(Date d) throws DataNetException
    {
        if (d == null)
        {
            throw new DataNetException(BAD_ARGUMENT, "no start date given");
        }
        return d.getTime();
    }

    private long[] numbers(String[] reply, int count, String request) throws DataNetException
    {
        if (reply.length != count)
        {
            throw badReply(request, reply);
        }
        long[] v = new long[count];
        for (int i = 0; i < count; i++)
        {
            v[i] = number(reply[i], request);
        }
        return v;
    }

    private long number(String word, String request) throws DataNetException
    {
        try
        {
            return Long.parseLong(word);
        } catch (NumberFormatException e)
        {
            throw new DataNetException(BAD_REPLY, "malformed reply from " + address + " to " + request + ": \"" + shorten(word) + "\" is not an integer");
        }
    }

    private DataNetException badReply(String request, String[] reply)
    {
        return new DataNetException(BAD_REPLY, "malformed reply from " + address + " to " + request + ": \"" + shorten(String.join(" ", reply)) + "\"");
    }

    private DataNetException unexpected(RuntimeException e)
    {
        return new DataNetException(CLIENT_FAILURE, "unexpected failure talking to " + address + ": " + e, e);
    }

    private static String shorten(String s)
    {
        return s.length() <= 80 ? s : s.substring(0, 80) + "...";
    }

    /** Closes the socket, ignoring any failure; IsOpen() is false from then on. */
    void closeQuietly()
    {
        open = false;
        try
        {
            socket.close();
        } catch (IOException | RuntimeException e)
        {
            // nothing more to do
        }
    }
}
