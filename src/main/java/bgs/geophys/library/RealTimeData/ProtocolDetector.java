package bgs.geophys.library.RealTimeData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a connection to a data logger's acquisition server from an address string of the form
 * {@code host,protocol} or {@code host:port,protocol}, e.g. {@code "192.168.1.20,sdas"} or
 * {@code "127.0.0.1:6801,sdas"}. The only protocol known is {@code sdas}, described in the
 * {@link DataNet} class comment; its default port is 6801. The connection attempt times out after
 * 10 s, and the server must answer the {@code HELLO} request with {@code SDAS 1}.
 */
public class ProtocolDetector
{
    /** The protocol this client speaks. */
    static final String SDAS = "sdas";
    /** Port used when the address string names none. */
    static final int DEFAULT_PORT = 6801;
    /** Time-out of the connection attempt, ms. */
    static final int CONNECT_TIMEOUT_MS = 10000;

    public ProtocolDetector()
    {
    }

    /**
     * Connects to the server named and checks that it speaks the protocol named.
     *
     * @param address         {@code host[:port],protocol}
     * @param defaultProtocol not used: the address names the protocol (callers pass null)
     * @return an open connection, never null
     * @throws DataNetException code 2 for an unknown protocol, 9 for a bad port, 1 if the server
     *                          cannot be reached, 3 if it does not speak the protocol (see the
     *                          table in the {@link DataNet} class comment)
     */
    public DataNet detectProtocol(String address, String defaultProtocol) throws DataNetException
    {
        try
        {
            return open(address, defaultProtocol);
        } catch (RuntimeException e)
        {
            throw new DataNetException(DataNet.CLIENT_FAILURE, "unexpected failure opening \"" + address + "\": " + e, e);
        }
    }

    private DataNet open(String address, String defaultProtocol) throws DataNetException
    {
        String hostPort = address.trim();
        int comma = hostPort.lastIndexOf(',');
        String protocol = hostPort.substring(comma + 1).trim();
        hostPort = hostPort.substring(0, comma).trim();
        if (!protocol.equalsIgnoreCase(SDAS))
        {
            throw new DataNetException(DataNet.BAD_ADDRESS, "unknown protocol \"" + protocol + "\" in \"" + address + "\"");
        }
        String host = hostPort;
        int port = DEFAULT_PORT;
        int colon = hostPort.indexOf(':');
        if (colon >= 0)
        {
            host = hostPort.substring(0, colon).trim();
            port = Integer.parseInt(hostPort.substring(colon + 1).trim());
        }
        String where = host + ":" + port;

        Socket socket = new Socket();
        DataNet net;
        try
        {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            net = new DataNet(socket, where);
        } catch (IOException e)
        {
            try
            {
                socket.close();
            } catch (IOException ignored)
            {
                // nothing more to do
            }
            throw new DataNetException(DataNet.CANNOT_CONNECT, "cannot connect to " + where + ": " + e, e);
        }
        try
        {
            net.hello();
        } catch (DataNetException e)
        {
            throw e;
        } catch (IOException e)
        {
            net.closeQuietly();
            throw new DataNetException(DataNet.NOT_SDAS, where + " did not answer HELLO: " + e, e);
        }
        return net;
    }
}
