package com.dortedex.acc.login;

import com.dortedex.acc.data.ConnectionInfo;

/**
 * Told how a login on one connection (address, port and user role) ended.
 */
interface AddressLoginListener {
    void onLoginSuccessful(ConnectionInfo connectionInfo);

    void onInvalidCredentials(ConnectionInfo connectionInfo);

    void onNoContact(ConnectionInfo connectionInfo);
}
