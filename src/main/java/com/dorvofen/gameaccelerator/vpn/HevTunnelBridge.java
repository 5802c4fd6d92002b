/*
 * Forwards tunnel start and stop calls straight to TProxyService's static methods, passing the
 * config path and fd unchanged.
 */
package com.dorvofen.gameaccelerator.vpn;

import org.amnezia.awg.hevtunnel.TProxyService;

/**
 * 与 {@link TProxyService} 交互。
 */
final class HevTunnelBridge {
    private HevTunnelBridge() {}

    static void start(String configPath, int fd) {
        TProxyService.TProxyStartService(configPath, fd);
    }

    static void stop() {
        TProxyService.TProxyStopService();
    }
}
