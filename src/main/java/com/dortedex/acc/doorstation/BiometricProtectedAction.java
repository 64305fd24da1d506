package com.dortedex.acc.doorstation;

/**
 * An action run only after the user has authenticated with biometrics.
 */
public interface BiometricProtectedAction {
    void execute();

    void failed();
}
