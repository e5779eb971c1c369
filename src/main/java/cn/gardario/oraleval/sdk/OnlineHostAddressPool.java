package cn.gardario.oraleval.sdk;

/**
 * The default evaluation servers, tried in turn when no server is set with initServerAndPort.
 * The one entry points at this machine, where the evaluation server listens on 8085.
 */
final class OnlineHostAddressPool {
    private static final HostAndPort[] SERVERS = {
            new HostAndPort("127.0.0.1", 8085)
    };
    private static int index = 0;

    static final class HostAndPort {
        final String host;
        final int port;

        HostAndPort(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }

    static synchronized HostAndPort current() {
        return SERVERS[index];
    }

    /** Returns false when the last server has been tried. */
    static synchronized boolean moveToNext() {
        if (index + 1 >= SERVERS.length) return false;
        index++;
        return true;
    }

    static synchronized void reset() {
        index = 0;
    }
}
