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
 * stops cleanly on SIGTERM or SIGINT (kill PID, Ctrl-C).
 *
 * Options:
 *   --port N             TCP port (default 6801; 0 takes any free port, shown in the first line)
 *   --channels C1,C2,... the server's channel numbers, in index order (default 5,6,7,8,9)
 *   --rate SPH           samples per hour, a divisor of 3600 (default 60, one a minute)
 *   --mrdb TIME          end of the data held: samples before TIME exist, later ones do not yet
 *                        (default: the clock; the end follows the current time, on the grid)
 *   --gap START,END      no sample held from START (included) to END (excluded); may be repeated
 *   --base B1,B2,...     base value of each channel, in tenths (default 1000, 2000, 3000, ...)
 *   --amplitude A        amplitude of the daily curve, in tenths (default 200)
 *   --verbose            log each request and the start of its reply on standard error
 *   --help               show this text
 * TIME is UTC: 2024-03-01T23:30:00Z, 2024-03-01T23:30 or 2024-03-01 23:30, 2024-03-01 (midnight),
 * or whole milliseconds since 1970.
 *
 * Samples: channel k (its position in --channels, from 0) at time t (ms since 1970 UTC) has the
 * value, in tenths,
 *     base[k] + Math.round(amplitude * Math.sin(2 * Math.PI * Math.floorMod(t, 86400000L) / 86400000.0))
 * Samples lie on the grid t = j * 3600000 / SPH (whole j). A sample is held when it lies before the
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

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoggerStandIn
{
    static final int MISSING = 2038004089;
    static final long DAY_MS = 86400000L;
    static final int MAX_SAMPLES = 1000000;
    static final int MAX_REQUEST_CHARS = 4096;
    /** A connection silent for this long is closed, ms. */
    static final int IDLE_TIMEOUT_MS = 600000;

    private int port = 6801;
    private int[] channels = {5, 6, 7, 8, 9};
    private int[] base;
    private int amplitude = 200;
    private int sph = 60;
    private long period;
    /** End of the data held, ms; null to follow the clock. */
    private Long fixedEnd;
    /** Gaps as {start, end} in ms, end excluded. */
    private final List<long[]> gaps = new ArrayList<>();
    private boolean verbose;

    private volatile boolean stopping;
    private ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final AtomicInteger connectionCount = new AtomicInteger();

    public static void main(String[] args)
    {
        LoggerStandIn standIn = new LoggerStandIn();
        try
        {
            standIn.parse(args);
        } catch (IllegalArgumentException e)
        {
            System.err.println("LoggerStandIn: " + e.getMessage());
            System.err.println("Run with --help for the options.");
            System.exit(2);
        }
        try
        {
            standIn.serve();
        } catch (IOException e)
        {
            System.err.println("LoggerStandIn: " + e);
            System.exit(1);
        }
    }

    // ---------------------------------------------------------------- options

    private void parse(String[] args)
    {
        Integer[] baseGiven = null;
        for (int i = 0; i < args.length; i++)
        {
            String a = args[i];
            switch (a)
            {
                case "--help":
                case "-h":
                    usage();
                    System.exit(0);
                    break;
                case "--verbose":
                    verbose = true;
                    break;
                case "--port":
                    port = integer(value(args, ++i, a), a);
                    if (port < 0 || port > 65535)
                    {
                        throw new IllegalArgumentException("--port must be 0 to 65535");
                    }
                    break;
                case "--channels":
                {
                    String[] parts = value(args, ++i, a).split(",");
                    channels = new int[parts.length];
                    for (int k = 0; k < parts.length; k++)
                    {
                        channels[k] = integer(parts[k].trim(), a);
                    }
                    break;
                }
                case "--rate":
                    sph = integer(value(args, ++i, a), a);
                    if (sph <= 0 || 3600 % sph != 0)
                    {
                        throw new IllegalArgumentException("--rate must divide 3600 (e.g. 60, 240, 720, 3600)");
                    }
                    break;
                case "--mrdb":
                    fixedEnd = time(value(args, ++i, a), a);
                    break;
                case "--gap":
                {
                    String v = value(args, ++i, a);
                    int comma = v.indexOf(',');
                    if (comma < 0)
                    {
                        throw new IllegalArgumentException("--gap takes START,END");
                    }
                    long s = time(v.substring(0, comma).trim(), a);
                    long e = time(v.substring(comma + 1).trim(), a);
                    if (e <= s)
                    {
                        throw new IllegalArgumentException("--gap " + v + ": END must come after START");
                    }
                    gaps.add(new long[] {s, e});
                    break;
                }
                case "--base":
                {
                    String[] parts = value(args, ++i, a).split(",");
                    baseGiven = new Integer[parts.length];
                    for (int k = 0; k < parts.length; k++)
                    {
                        baseGiven[k] = integer(parts[k].trim(), a);
                    }
                    break;
                }
                case "--amplitude":
                    amplitude = integer(value(args, ++i, a), a);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + a);
            }
        }
        period = 3600000L / sph;
        base = new int[channels.length];
        if (baseGiven != null && baseGiven.length != channels.length)
        {
            throw new IllegalArgumentException("--base needs one value per channel (" + channels.length + ")");
        }
        for (int k = 0; k < channels.length; k++)
        {
            base[k] = baseGiven != null ? baseGiven[k] : 1000 * (k + 1);
        }
        if (fixedEnd != null)
        {
            fixedEnd = ceilGrid(fixedEnd);
        }
    }

    private static String value(String[] args, int i, String option)
    {
        if (i >= args.length)
        {
            throw new IllegalArgumentException(option + " needs a value");
        }
        return args[i];
    }

    private static int integer(String s, String option)
    {
        try
        {
            return Integer.parseInt(s);
        } catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(option + ": \"" + s + "\" is not a whole number");
        }
    }

    /** Reads a UTC time: ISO instant or date-time with offset, date-time, date, or epoch ms. */
    static long time(String s, String option)
    {
        String t = s.trim().replace(' ', 'T');
        if (t.matches("-?\\d+"))
        {
            return Long.parseLong(t);
        }
        try
        {
            return Instant.parse(t).toEpochMilli();
        } catch (DateTimeParseException ignored)
        {
        }
        try
        {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored)
        {
        }
        try
        {
            return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException ignored)
        {
        }
        try
        {
            return LocalDate.parse(t).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (DateTimeParseException ignored)
        {
        }
        throw new IllegalArgumentException(option + ": cannot read the time \"" + s + "\"");
    }

    private static void usage()
    {
        System.out.println(String.join("\n",
                "LoggerStandIn: a plain stand-in for the data logger's acquisition server (not the real device).",
                "Usage: java stubs/LoggerStandIn.java [options]",
                "  --port N             TCP port on 127.0.0.1 (default 6801; 0 = any free port)",
                "  --channels C1,C2,... channel numbers in index order (default 5,6,7,8,9)",
                "  --rate SPH           samples per hour, a divisor of 3600 (default 60)",
                "  --mrdb TIME          end of the data held (default: follows the clock)",
                "  --gap START,END      no data from START (included) to END (excluded); repeatable",
                "  --base B1,B2,...     base value per channel, tenths (default 1000,2000,...)",
                "  --amplitude A        amplitude of the daily sine, tenths (default 200)",
                "  --verbose            log requests on standard error",
                "TIME (UTC): 2024-03-01T23:30:00Z, 2024-03-01T23:30, 2024-03-01, or ms since 1970."));
    }

    // ---------------------------------------------------------------- data

    private long floorGrid(long t)
    {
        return Math.floorDiv(t, period) * period;
    }

    private long ceilGrid(long t)
    {
        return -Math.floorDiv(-t, period) * period;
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
        return base[k] + (int) Math.round(amplitude * Math.sin(phase));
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
                    StringBuilder sb = new StringBuilder().append(channels.length);
                    for (int c : channels)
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
                    long last = end - period;
                    long[] g;
                    while ((g = gapAt(last)) != null)
                    {
                        last = floorGrid(g[0] - 1);
                    }
                    return (last + period) + " " + last;
                }
                case "RATE":
                {
                    args(w, 3);
                    index(w[1]);
                    number(w[2]);
                    duration(w[3]);
                    return Integer.toString(sph);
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
        long n = first < spanEnd ? (spanEnd - first + period - 1) / period : 0;
        if (n > MAX_SAMPLES)
        {
            throw new RequestError(13, "span too long: " + n + " samples, at most " + MAX_SAMPLES);
        }
        long end = dataEnd();
        StringBuilder sb = new StringBuilder((int) n * 8 + 40);
        sb.append(first).append(' ').append(sph).append(' ').append(n);
        int heldCount = 0;
        for (long j = 0; j < n; j++)
        {
            long t = first + j * period;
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
        if (i < 0 || i >= channels.length)
        {
            throw new RequestError(12, "no channel index " + s + " (there are " + channels.length + ")");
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
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop, "LoggerStandIn-stop"));

        StringBuilder gapText = new StringBuilder();
        for (long[] g : gaps)
        {
            gapText.append(' ').append(Instant.ofEpochMilli(g[0])).append('-').append(Instant.ofEpochMilli(g[1]));
        }
        System.err.println("LoggerStandIn (a stand-in, not the real logger): channels " + java.util.Arrays.toString(channels)
                + ", " + sph + " samples/hour, data end " + (fixedEnd != null ? Instant.ofEpochMilli(fixedEnd).toString() : "follows the clock")
                + (gaps.isEmpty() ? ", no gap" : ", gaps" + gapText));
        System.out.println("LoggerStandIn listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();

        while (!stopping)
        {
            Socket socket;
            try
            {
                socket = server.accept();
            } catch (SocketException e)
            {
                if (stopping)
                {
                    break;
                }
                throw e;
            }
            int id = connectionCount.incrementAndGet();
            clients.add(socket);
            Thread t = new Thread(() -> connection(socket, id), "LoggerStandIn-connection-" + id);
            t.setDaemon(true);
            t.start();
        }
    }

    private void connection(Socket socket, int id)
    {
        log(id, "connected from " + socket.getRemoteSocketAddress());
        try (socket)
        {
            socket.setSoTimeout(IDLE_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII), 65536);
            while (!stopping)
            {
                String line = readLine(in);
                if (line == null)
                {
                    break;
                }
                String reply = line.length() > MAX_REQUEST_CHARS ? "ERR 11 request too long" : answer(line);
                if (verbose)
                {
                    log(id, line + " -> " + (reply.length() > 100 ? reply.substring(0, 100) + "... (" + reply.length() + " chars)" : reply));
                }
                out.write(reply);
                out.write('\n');
                out.flush();
            }
        } catch (IOException e)
        {
            if (!stopping)
            {
                log(id, "connection ended: " + e);
            }
        } finally
        {
            clients.remove(socket);
        }
        log(id, "closed");
    }

    /** Reads one LF-ended line (CR dropped); a line longer than the limit is cut, its rest skipped. */
    private static String readLine(InputStream in) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
        {
            if (sb.length() <= MAX_REQUEST_CHARS)
            {
                sb.append((char) c);
            }
        }
        if (c < 0 && sb.length() == 0)
        {
            return null;
        }
        int len = sb.length();
        if (len > 0 && sb.charAt(len - 1) == '\r')
        {
            sb.setLength(len - 1);
        }
        return sb.toString();
    }

    private void stop()
    {
        stopping = true;
        try
        {
            if (server != null)
            {
                server.close();
            }
        } catch (IOException ignored)
        {
        }
        for (Socket s : clients)
        {
            try
            {
                s.close();
            } catch (IOException ignored)
            {
            }
        }
        System.err.println("LoggerStandIn stopped");
    }

    private void log(int id, String text)
    {
        if (verbose)
        {
            System.err.println("[" + id + "] " + text);
        }
    }
}
