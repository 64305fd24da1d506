/*
 * Races a VAPIX login across several connection options for one camera and keeps the first that
 * works. loginToCamera starts a parameter request on every connection with the first role in the
 * priority list; each response is passed, with this manager, to a LoginResponseHandler, and
 * outcomes arrive through onLoginSuccessful, onInvalidCredentials or onNoContact. Each connection
 * has its own TaskCancellation in cancellationMap; the first success or first credential rejection
 * cancels and removes every other entry, leaving one connection to retry down the role list.
 * Cancelling the TaskCancellation given to the constructor cancels every entry still in the map.
 */
package com.dortedex.acc.login;

import android.content.ContentResolver;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.acc.data.ConnectionInfo;
import com.dortedex.acc.enums.ConnectionStatus;
import com.dortedex.acc.enums.UserRole;
import com.dortedex.acc.helpers.UserRoleHelper;
import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.param.ParamClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Handles login to camera with different connection possibilities. On success the login on
 * all the other connection possibilities will be abandoned.
 */
class CameraLoginManager implements AddressLoginListener {
	private final CameraLoginListener listener;
	private final List<ConnectionInfo> connectionInfos;
	private final String sitePassword;
	private final List<UserRole> userRolePrioList;
	private final ContentResolver contentResolver;

	/**
	 * Counts no-contact replies over all connections; reaching the number of connections means no
	 * option responded.
	 */
	private final AtomicInteger nbrOfAddressLoginFailures = new AtomicInteger();

	/**
	 * Keyed by ConnectionInfo, so it relies on that type's equals and hashCode.
	 */
	private final Map<ConnectionInfo, TaskCancellation> cancellationMap = new ConcurrentHashMap<>();

	/**
	 * One client shared by every request this manager starts.
	 */
	private final ParamClient paramClient = new ParamClient();

	/**
	 * Both flags are read and written only inside synchronized methods of this manager.
	 */
	private boolean isFirstInvalidCredentials = true;
	private boolean isFirstCancellation = true;

	CameraLoginManager(CameraLoginListener listener, List<ConnectionInfo> connectionInfoList,
					   String sitePassword, List<UserRole> userRolePrioList,
					   TaskCancellation taskCancellation, ContentResolver contentResolver) {

		this.listener = listener;
		// Copies, so later changes to the caller's lists do not alter which connections or roles
		// are tried.
		this.connectionInfos = Collections.unmodifiableList(new ArrayList<>(connectionInfoList));
		this.sitePassword = sitePassword;
		this.userRolePrioList = Collections.unmodifiableList(new ArrayList<>(userRolePrioList));
		this.contentResolver = contentResolver;

		// cancelListener is a field initializer, which runs before this constructor body, so it is
		// already set here.
		taskCancellation.addListener(cancelListener);
		setupCancellationMap();
	}

	void loginToCamera() {
		for (ConnectionInfo connectionInfo : connectionInfos) {
			// Every connection starts with the highest-priority role; get(0) throws if the role
			// list is empty.
			login(connectionInfo, userRolePrioList.get(0));
		}
	}

	/*
	 * Performs a vapix login on the given connection with the given user role.
	 */
	synchronized void login(final ConnectionInfo connectionInfo, UserRole userRole) {
        // The role is stored on the ConnectionInfo because onInvalidCredentials reads it back to
        // choose the next role.
        connectionInfo.setUserRole(userRole);
		AxisLog.d("Login on " + connectionInfo.getIdentifier() + " with " + userRole
				+ "@" + connectionInfo.getType());

        VapixDevice device = new VapixDevice(connectionInfo.getAddress(), connectionInfo.getPort(),
				UserRoleHelper.toString(userRole), sitePassword, connectionInfo.getSerialNumber());

		// The request token follows this connection's TaskCancellation, so cancelling that entry
		// aborts the parameter request.
		// A connection whose entry was removed has been cancelled and is not retried.
		TaskCancellation cancellation = cancellationMap.get(connectionInfo);
		if (cancellation == null) {
			return;
		}
		// Each call makes a fresh token source and adds one more listener to the entry, so every
		// retry on a connection gets its own token.
		CancellationToken cancellationToken = createCancellationToken(cancellation);

		paramClient.getParametersAsync(device, cancellationToken,
				LoginResponseHandler.getParametersToFetch(connectionInfo.getVideoSource()))
				.continueWith(new Continuation<Map<String, String>, Void>() {
					@Override
					public Void then(Task<Map<String, String>> task) throws Exception {
						new LoginResponseHandler(CameraLoginManager.this, connectionInfo, contentResolver).handleResponse(task);
						return null;
					}
				});
	}

	@Override
	public synchronized void onLoginSuccessful(ConnectionInfo connectionInfo) {
		AxisLog.d("Successful login for " + connectionInfo.getIdentifier()
				+ " with " + connectionInfo.getUserRole() + "@" + connectionInfo.getType()
				+ " on " + connectionInfo.getAddress() + ":" + connectionInfo.getPort());
		// Cancels the others only if nothing was cancelled before; after an earlier credential
		// rejection they are already gone.
		cancelOtherLoginAttempts(connectionInfo);
		listener.onCameraLoginSuccessful(connectionInfo);
	}

	@Override
	public synchronized void onInvalidCredentials(ConnectionInfo connectionInfo) {
		AxisLog.d("Invalid credentials for " + connectionInfo.getIdentifier()
                      + " with " + connectionInfo.getUserRole() + "@" + connectionInfo.getType());

		// The first rejection cancels every other connection, so role retries go on over this
		// connection only.
		if (isFirstInvalidCredentials) {
			cancelOtherLoginAttempts(connectionInfo);
			isFirstInvalidCredentials = false;
		}

		int currentIndex = userRolePrioList.indexOf(connectionInfo.getUserRole());

		// Example with three roles: a rejection at index 0 retries with index 1, at index 1 with
		// index 2, and at index 2 (size - 1) the login is reported failed with
		// INVALID_CREDENTIALS; a role not in the list gives -1 and retries from index 0.
		if (currentIndex >= (userRolePrioList.size() - 1)) {
			listener.onCameraLoginFailed(connectionInfo, ConnectionStatus.INVALID_CREDENTIALS);
		} else {
			// Re-enters the synchronized login on the monitor this thread already holds.
			login(connectionInfo, userRolePrioList.get(++currentIndex));
		}
	}

	@Override
	public synchronized void onNoContact(ConnectionInfo connectionInfo) {
		AxisLog.d("No contact for " + connectionInfo.getIdentifier() + " with "
                      + connectionInfo.getUserRole() + "@" + connectionInfo.getType());
		// Example with three connections: the third no-contact reports DISCONNECTED. After any
		// credential rejection only one connection is still in play, so a single no-contact
		// reports failure at once.
		if (nbrOfAddressLoginFailures.incrementAndGet() >= connectionInfos.size() || !isFirstInvalidCredentials) {
			listener.onCameraLoginFailed(connectionInfo, ConnectionStatus.DISCONNECTED);
		}
	}

    private void setupCancellationMap() {
        for (ConnectionInfo connectionInfo : connectionInfos) {
            cancellationMap.put(connectionInfo, new TaskCancellation());
        }
    }

	private synchronized void cancelOtherLoginAttempts(ConnectionInfo usedConnection) {
		// Runs its loop at most once per manager, for whichever of success or rejection arrives
		// first.
		if (isFirstCancellation) {
			isFirstCancellation = false;
			for (ConnectionInfo connectionInfo : connectionInfos) {
				if (connectionInfo.equals(usedConnection)) {
					continue;
				}

				if (cancellationMap.get(connectionInfo) != null) {
					AxisLog.d("Cancel connection for " + connectionInfo.getIdentifier() + " with " +
                                      connectionInfo.getUserRole() + "@" + connectionInfo.getType());
					cancellationMap.get(connectionInfo).cancel();
					// Removing the entry makes later login calls on that connection return early
					// and keeps cancelListener from cancelling it again.
					cancellationMap.remove(connectionInfo);
				}
			}
		}
	}

	/**
	 * Bridges a TaskCancellation to a bolts token: cancelling the given entry cancels the returned
	 * token.
	 */
	private static CancellationToken createCancellationToken(TaskCancellation cancellation) {
		final CancellationTokenSource cts = new CancellationTokenSource();

		cancellation.addListener(new TaskCancellation.OnCancelListener() {
			@Override
			public void onCancel() {
				cts.cancel();
			}
		});

		return cts.getToken();
	}

    private TaskCancellation.OnCancelListener cancelListener = new TaskCancellation.OnCancelListener() {
        @Override
        public void onCancel() {
            // Only entries still present are cancelled; removed ones were cancelled when removed.
            for (Map.Entry<ConnectionInfo, TaskCancellation> entry : cancellationMap.entrySet()) {
                entry.getValue().cancel();
            }
        }
    };
}
