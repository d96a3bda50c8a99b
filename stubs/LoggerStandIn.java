/*
 * LoggerStandIn: a plain stand-in for the data logger's acquisition server. It is NOT the real
 * device and knows nothing of one: it serves made-up samples over the project's own "sdas" line
 * protocol so that the program's update and reload code (GDASConnection, through
 * bgs.geophys.library.RealTimeData.DataNet) can be run and tested without a logger.
 *
 * Run it from the repository root with Java 17 or later, no build needed:
 *
 *     java stubs/LoggerStandIn.java [options]
 *
 * It listens on 127.0.0.1 only, prints one line "LoggerStandIn listening on 127.0.0.1:PORT" on
 * standard output once it accepts connections, serves each connection on a thread of its own, and
 * stops on SIGTERM or SIGINT (kill PID, Ctrl-C).
 *
 * Options:
 *   --port N             TCP port (default 6801; 0 takes any free port, shown in the first line)
 *   --mrdb TIME          end of the data held: samples before TIME exist, later ones do not yet
 *                        (default: the clock; the end follows the current time, on the grid)
 *   --gap START,END      no sample held from START (included) to END (excluded); may be repeated
 * TIME is UTC, written 2024-03-01T23:30.
 *
 * Samples: channels 5, 6, 7, 8, 9 (indices 0 to 4), one a minute (60 samples per hour). Channel
 * index k at time t (ms since 1970 UTC) has the value, in tenths,
 *     1000 * (k + 1) + Math.round(200 * Math.sin(2 * Math.PI * Math.floorMod(t, 86400000L) / 86400000.0))
 * Samples lie on the grid t = j * 60000 (whole j). A sample is held when it lies before the
 * MRDB and in no gap; one not held is sent as 2038004089 (missing). A DATA request whose span holds
 * grid samples but none of them held is answered "ERR 26" (data missing), so a block that only
 * partly overlaps a gap comes back with missing values for the gap's samples, and a block wholly
 * inside a gap (or wholly after the MRDB) gets code 26, on which GDASConnection halves the block and
 * finally skips whole hours that lie in the gap: the day files end up with missing values for
 * exactly the gap. MRDB answers the end of the newest sample held (a gap reaching the MRDB moves
 * it back to the gap's start).
 *
 * The protocol (fully described in the class comment of bgs.geophys.library.RealTimeData.DataNet):
 * one request line, one reply line, ASCII, LF-ended, times in ms since 1970 UTC.
 *     HELLO                 -> SDAS 1
 *     CHANNELS              -> n c1 ... cn
 *     MRDB i                -> end last              (end = last + one sample period)
 *     RATE i start dur      -> sph
 *     DATA i start dur      -> first sph n v1 ... vn (samples with start <= t < start + dur)
 *     failing request       -> ERR code text         (10 unknown request, 11 bad arguments,
 *                                                      12 no such channel index, 13 span too long,
 *                                                      26 data missing)
 */

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoggerStandIn
{
    static final int MISSING = 2038004089;
    static final long DAY_MS = 86400000L;
    static final int MAX_SAMPLES = 1000000;
    /** The server's channel numbers, in index order. */
    static final int[] CHANNELS = {5, 6, 7, 8, 9};
    /** Samples per hour, and the sample period in ms. */
    static final int SPH = 60;
    static final long PERIOD = 3600000L / SPH;

    private int port = 6801;
    /** End of the data held, ms; null to follow the clock. */
    private Long fixedEnd;
    /** Gaps as {start, end} in ms, end excluded. */
    private final List<long[]> gaps = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        LoggerStandIn standIn = new LoggerStandIn();
        standIn.parse(args);
        standIn.serve();
    }

    // ---------------------------------------------------------------- options

    private void parse(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            switch (args[i])
            {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--mrdb":
                    fixedEnd = ceilGrid(time(args[++i]));
                    break;
                case "--gap":
                {
                    String[] v = args[++i].split(",");
                    gaps.add(new long[] {time(v[0]), time(v[1])});
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    /** Reads a UTC time written 2024-03-01T23:30. */
    static long time(String s)
    {
        return LocalDateTime.parse(s.trim()).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    // ---------------------------------------------------------------- data

    private long floorGrid(long t)
    {
        return Math.floorDiv(t, PERIOD) * PERIOD;
    }

    private long ceilGrid(long t)
    {
        return -Math.floorDiv(-t, PERIOD) * PERIOD;
    }

    /** End of the data held (excluded), on the grid, before gaps are considered. */
    private long dataEnd()
    {
        return fixedEnd != null ? fixedEnd : floorGrid(System.currentTimeMillis());
    }

    private long[] gapAt(long t)
    {
        for (long[] g : gaps)
        {
            if (t >= g[0] && t < g[1])
            {
                return g;
            }
        }
        return null;
    }

    private boolean held(long t, long end)
    {
        return t < end && gapAt(t) == null;
    }

    /** Value of channel index k at time t, in tenths. */
    int sample(int k, long t)
    {
        double phase = 2.0 * Math.PI * Math.floorMod(t, DAY_MS) / (double) DAY_MS;
        return 1000 * (k + 1) + (int) Math.round(200 * Math.sin(phase));
    }

    // ---------------------------------------------------------------- requests

    /** Answers one request line with one reply line (without its LF). */
    String answer(String line)
    {
        String[] w = line.trim().split(" +");
        String command = w[0].toUpperCase(Locale.ROOT);
        try
        {
            switch (command)
            {
                case "HELLO":
                    args(w, 0);
                    return "SDAS 1";
                case "CHANNELS":
                {
                    args(w, 0);
                    StringBuilder sb = new StringBuilder().append(CHANNELS.length);
                    for (int c : CHANNELS)
                    {
                        sb.append(' ').append(c);
                    }
                    return sb.toString();
                }
                case "MRDB":
                {
                    args(w, 1);
                    index(w[1]);
                    long end = dataEnd();
                    long last = end - PERIOD;
                    long[] g;
                    while ((g = gapAt(last)) != null)
                    {
                        last = floorGrid(g[0] - 1);
                    }
                    return (last + PERIOD) + " " + last;
                }
                case "RATE":
                {
                    args(w, 3);
                    index(w[1]);
                    number(w[2]);
                    duration(w[3]);
                    return Integer.toString(SPH);
                }
                case "DATA":
                    args(w, 3);
                    return data(index(w[1]), number(w[2]), duration(w[3]));
                default:
                    return "ERR 10 unknown request " + (w[0].length() > 40 ? w[0].substring(0, 40) + "..." : w[0]);
            }
        } catch (RequestError e)
        {
            return "ERR " + e.code + " " + e.getMessage();
        }
    }

    private String data(int k, long start, long duration) throws RequestError
    {
        long spanEnd = start + duration;
        long first = ceilGrid(start);
        long n = first < spanEnd ? (spanEnd - first + PERIOD - 1) / PERIOD : 0;
        if (n > MAX_SAMPLES)
        {
            throw new RequestError(13, "span too long: " + n + " samples, at most " + MAX_SAMPLES);
        }
        long end = dataEnd();
        StringBuilder sb = new StringBuilder((int) n * 8 + 40);
        sb.append(first).append(' ').append(SPH).append(' ').append(n);
        int heldCount = 0;
        for (long j = 0; j < n; j++)
        {
            long t = first + j * PERIOD;
            if (held(t, end))
            {
                sb.append(' ').append(sample(k, t));
                heldCount++;
            } else
            {
                sb.append(' ').append(MISSING);
            }
        }
        if (n > 0 && heldCount == 0)
        {
            throw new RequestError(26, "data missing from " + Instant.ofEpochMilli(start) + " to " + Instant.ofEpochMilli(spanEnd));
        }
        return sb.toString();
    }

    private static void args(String[] w, int count) throws RequestError
    {
        if (w.length != count + 1)
        {
            throw new RequestError(11, w[0] + " takes " + count + " argument" + (count == 1 ? "" : "s"));
        }
    }

    private int index(String s) throws RequestError
    {
        long i = number(s);
        if (i < 0 || i >= CHANNELS.length)
        {
            throw new RequestError(12, "no channel index " + s + " (there are " + CHANNELS.length + ")");
        }
        return (int) i;
    }

    private static long duration(String s) throws RequestError
    {
        long d = number(s);
        if (d <= 0)
        {
            throw new RequestError(11, "duration must be above 0");
        }
        return d;
    }

    private static long number(String s) throws RequestError
    {
        try
        {
            long v = Long.parseLong(s);
            if (Math.abs(v) > 1L << 50)
            {
                throw new RequestError(11, "number out of range: " + s);
            }
            return v;
        } catch (NumberFormatException e)
        {
            throw new RequestError(11, "not a whole number: " + (s.length() > 40 ? s.substring(0, 40) + "..." : s));
        }
    }

    static final class RequestError extends Exception
    {
        private static final long serialVersionUID = 1L;
        final int code;

        RequestError(int code, String message)
        {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- network

    private void serve() throws IOException
    {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));

        StringBuilder gapText = new StringBuilder();
        for (long[] g : gaps)
        {
            gapText.append(' ').append(Instant.ofEpochMilli(g[0])).append('-').append(Instant.ofEpochMilli(g[1]));
        }
        System.err.println("LoggerStandIn (a stand-in, not the real logger): data end "
                + (fixedEnd != null ? Instant.ofEpochMilli(fixedEnd).toString() : "follows the clock")
                + (gaps.isEmpty() ? ", no gap" : ", gaps" + gapText));
        System.out.println("LoggerStandIn listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();

        while (true)
        {
            Socket socket = server.accept();
            Thread t = new Thread(() -> connection(socket));
            t.setDaemon(true);
            t.start();
        }
    }

    private void connection(Socket socket)
    {
        try (socket)
        {
            socket.setTcpNoDelay(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII), 65536);
            String line;
            while ((line = in.readLine()) != null)
            {
                out.write(answer(line));
                out.write('\n');
                out.flush();
            }
        } catch (IOException e)
        {
            // the client went away: nothing more to do
        }
    }
}
