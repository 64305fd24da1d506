package com.dortedex.lib.vapix3.nvr.user;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.nvr.NvrErrorException;
import com.dortedex.lib.vapix3.nvr.NvrJsonClient;
import com.google.gson.JsonObject;

import bolts.CancellationToken;
import bolts.Task;

/**
 * The recorder's users. {@code POST /axis-cgi/nvr/user.cgi}, see {@link NvrJsonClient}.
 */
public class NvrUserClient {
    static final String PATH = "/axis-cgi/nvr/user.cgi";
    /**
     * The error code with which the recorder refuses {@code createUser} for a name it has.
     */
    public static final int ERROR_USER_ALREADY_EXISTS = 2001;

    private final NvrJsonClient jsonClient = new NvrJsonClient();

    /**
     * {@code createUser} with {@code {"username","password"}}: an administrator. A name the
     * recorder has gives a {@link UserAlreadyExistsException}.
     */
    public Task<Void> createUserAsync(final VapixDevice nvr, final String username, final String password,
                                      final CancellationToken ct) {
        return Task.callInBackground(() -> {
            try {
                jsonClient.call(nvr, PATH, "createUser", userParams(username, password), ct);
            } catch (NvrErrorException e) {
                if (e.getCode() == ERROR_USER_ALREADY_EXISTS) {
                    throw new UserAlreadyExistsException(e.getCode(), "User " + username + " already exists");
                }
                throw e;
            }
            return null;
        }, ct);
    }

    /**
     * {@code updateUser} with {@code {"username","password"}}: the user's new password.
     */
    public Task<Void> updateUserAsync(final VapixDevice nvr, final String username, final String password,
                                      final CancellationToken ct) {
        return Task.callInBackground(() -> {
            jsonClient.call(nvr, PATH, "updateUser", userParams(username, password), ct);
            return null;
        }, ct);
    }

    private static JsonObject userParams(String username, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("username", username);
        params.addProperty("password", password);
        return params;
    }
}
