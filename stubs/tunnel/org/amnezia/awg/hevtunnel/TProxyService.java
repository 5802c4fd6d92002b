package org.amnezia.awg.hevtunnel;

import java.io.File;

/**
 * Stand-in for the native hev-socks5-tunnel library (a device-level packet engine that cannot run
 * here). It checks the config file and the TUN descriptor it is handed and keeps a running flag;
 * it forwards no packets.
 */
public final class TProxyService {
    private static volatile boolean running;
    private static volatile String configPath;

    private TProxyService() {}

    public static void TProxyStartService(String path, int fd) {
        if (path == null || !new File(path).isFile()) throw new IllegalArgumentException("config file missing: " + path);
        if (fd < 0) throw new IllegalArgumentException("invalid tun fd: " + fd);
        configPath = path;
        running = true;
    }

    public static void TProxyStopService() {
        running = false;
    }

    public static boolean isRunning() {
        return running;
    }

    public static String getConfigPath() {
        return configPath;
    }
}
