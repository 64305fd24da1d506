/*
 * Finds which of several username and password pairs a device accepts by trying them one after
 * another. verifyCredentialsAsync chains one Bolts continuation per candidate. Each attempt builds
 * a VapixDevice and reads the serial-number parameter through ParamClient. The chain moves on to
 * the next candidate only when the previous attempt failed with invalid credentials.
 */
package com.dortedex.acc.setup;

import bolts.CancellationToken;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.InvalidCredentialsVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.List;
import java.util.Map;

public class CredentialsVerifier {
    private ParamClient paramClient;
    private static final String PARAM_PROPERTIES_SYSTEM_SERIAL_NUMBER = "properties.system.serialnumber";

    public CredentialsVerifier() {
        this(new ParamClient());
    }

    public CredentialsVerifier(ParamClient paramClient) {
        this.paramClient = paramClient;
    }

    public Task<PasswordAuthentication> verifyCredentialsAsync(List<PasswordAuthentication> credentialsToTest,
                                                               final InetSocketAddress finalAddress,
                                                               final CancellationToken finalCt,
                                                               final String serialNumber) {
        // Seeded with a null result so the first continuation sees neither a result nor an error
        // and starts testing. With an empty list the returned task completes with null.
        Task<PasswordAuthentication> t = Task.forResult(null);
        for (final PasswordAuthentication finalPasswordAuthentication : credentialsToTest) {
            t = t.continueWithTask(new Continuation<PasswordAuthentication, Task<PasswordAuthentication>>() {
                @Override
                public Task<PasswordAuthentication> then(Task<PasswordAuthentication> task) {
                    // A success or any other error is passed through unchanged, so the remaining
                    // candidates are skipped. Example with [a, b, c] where b is accepted: a fails
                    // with invalid credentials, b is tried and succeeds, and c's continuation
                    // returns b's task. If every candidate is rejected, the task fails with the
                    // last invalid-credentials error.
                    if (isFirstTask(task) || task.getError() instanceof InvalidCredentialsVapixException) {
                        return verifyUsernameAndPasswordAsync(finalPasswordAuthentication, finalAddress, finalCt, serialNumber);
                    }
                    return task;
                }
            });
        }
        return t;
    }

    private Task<PasswordAuthentication> verifyUsernameAndPasswordAsync(PasswordAuthentication passwordAuthentication,
                                                                        InetSocketAddress addressToConnectTo,
                                                                        CancellationToken ct,
                                                                        String serialNumber) {
        // An unresolved address has no InetAddress, so its host name is used; otherwise the
        // numeric IP string is used.
        final VapixDevice device = new VapixDevice(addressToConnectTo.isUnresolved() ?
                addressToConnectTo.getHostName() : addressToConnectTo.getAddress().getHostAddress(),
                addressToConnectTo.getPort(),
                passwordAuthentication.getUserName(),
                new String(passwordAuthentication.getPassword()),
                serialNumber);

        // The parameter values are ignored: a successful read only shows the credentials work, and
        // the task then yields the device's credentials.
        return paramClient.getParametersAsync(device, ct, PARAM_PROPERTIES_SYSTEM_SERIAL_NUMBER)
                .onSuccess(new Continuation<Map<String, String>, PasswordAuthentication>() {
                    @Override
                    public PasswordAuthentication then(Task<Map<String, String>> task) {
                        return device.getCredentials();
                    }
                });
    }

    /**
     * Recognises the seed task, which finished with a null result and no error.
     */
    private boolean isFirstTask(Task task) {
        return task.getResult() == null && task.getError() == null;
    }
}
