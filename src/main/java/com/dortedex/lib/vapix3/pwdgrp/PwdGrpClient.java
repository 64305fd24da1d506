/*
 * Builds pwdgrp.cgi GET requests that add a user or change a user's password. Each request runs on
 * a Bolts background task and goes through one VapixHttpClient. Any answer that does not start
 * with the expected confirmation becomes an InvalidServerResponseVapixException, which faults the
 * task. Both methods hand the cancellation token to the task and to the HTTP call, and the add
 * request takes its sgrp value from join.
 */
package com.dortedex.lib.vapix3.pwdgrp;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;

import java.util.Locale;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Manages the device's users (/axis-cgi/pwdgrp.cgi).
 */
public class PwdGrpClient {
    private static final String PATH = "/axis-cgi/pwdgrp.cgi";
    /**
     * Both prefixes are lower case because answers are lower-cased with Locale.US before the test,
     * so "Created account x." and "created account x." both match.
     */
    private static final String CREATED = "created account";
    private static final String MODIFIED = "modified account";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GET pwdgrp.cgi?action=add&amp;user=..&amp;pwd=..&amp;grp=..&amp;sgrp=a:b[&amp;comment=..]; the device
     * answers "Created account &lt;user&gt;." and otherwise an error text such as "Error: this user
     * name already exists.". A device with no root password answers this request for the root user
     * without asking for credentials, so the device may carry no user.
     */
    public Task<Void> addUserAsync(final VapixDevice device, final CancellationToken cancellationToken,
                                   final VapixUser user) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                StringBuilder path = new StringBuilder(PATH).append("?action=add")
                        .append("&user=").append(VapixHttpClient.encode(user.getName()))
                        .append("&pwd=").append(VapixHttpClient.encode(user.getPassword()))
                        .append("&grp=").append(VapixHttpClient.encode(user.getPrimaryGroup()))
                        .append("&sgrp=").append(VapixHttpClient.encode(join(user)));
                // A null or empty comment leaves the parameter out, so an absent comment is never
                // sent as comment= with no value.
                if (user.getComment() != null && !user.getComment().isEmpty()) {
                    path.append("&comment=").append(VapixHttpClient.encode(user.getComment()));
                }
                // Trimming first means leading whitespace or a trailing newline cannot stop the
                // prefix check; the trimmed text is also what the exception message shows.
                String answer = httpClient.getText(device, path.toString(), cancellationToken).trim();
                if (!answer.toLowerCase(Locale.US).startsWith(CREATED)) {
                    throw new InvalidServerResponseVapixException("Adding user " + user.getName() + " failed on "
                            + device + ": " + answer);
                }
                return null;
            }
        }, cancellationToken);
    }

    /**
     * GET pwdgrp.cgi?action=update&amp;user=..&amp;pwd=..; the device answers "Modified account
     * &lt;user&gt;." and otherwise an error text.
     */
    public Task<Void> updateUserPasswordAsync(final VapixDevice device, final CancellationToken cancellationToken,
                                              final String name, final String password) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Both values are URL-encoded, so a password holding & or = stays a single
                // parameter.
                String path = PATH + "?action=update&user=" + VapixHttpClient.encode(name)
                        + "&pwd=" + VapixHttpClient.encode(password);
                String answer = httpClient.getText(device, path, cancellationToken).trim();
                if (!answer.toLowerCase(Locale.US).startsWith(MODIFIED)) {
                    throw new InvalidServerResponseVapixException("Updating user " + name + " failed on "
                            + device + ": " + answer);
                }
                return null;
            }
        }, cancellationToken);
    }

    /**
     * Joins the secondary groups with colons in list order, e.g. ["admin", "viewer"] gives
     * "admin:viewer", and an empty list gives "", which addUserAsync still sends as sgrp=.
     */
    private static String join(VapixUser user) {
        StringBuilder groups = new StringBuilder();
        for (String group : user.getSecondaryGroups()) {
            // The separator test looks at the text built so far, not at the position in the list,
            // so a leading empty group adds no colon: ["", "ptz"] gives "ptz".
            groups.append(groups.length() == 0 ? "" : ":").append(group);
        }
        return groups.toString();
    }
}
