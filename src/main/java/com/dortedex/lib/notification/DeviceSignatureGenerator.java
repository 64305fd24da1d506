package com.dortedex.lib.notification;

import java.util.Map;

/**
 * Signs a device registration from its named parameters; null when it can't be signed.
 */
public interface DeviceSignatureGenerator {
    String generate(Map<String, String> params);
}
