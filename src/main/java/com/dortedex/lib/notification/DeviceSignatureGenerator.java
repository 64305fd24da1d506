package com.dortedex.lib.notification;

import java.util.Map;

/**
 * Signs a device's registration parameters; null when it can't.
 */
public interface DeviceSignatureGenerator {
    String generate(Map<String, String> params);
}
