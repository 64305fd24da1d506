/*
 * Fetches what rule installation needs from a device: first the action templates, then the event
 * instances, returned together as a pair with the templates first. The two requests run one after
 * another, not in parallel. A failed or cancelled template request skips the event request, and
 * the fault reaches the returned task.
 */
package com.dortedex.acc.setup.installation.actionrules;

import android.util.Pair;

import bolts.CancellationToken;
import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.action.ActionClient;
import com.dortedex.lib.vapix3.action.VapixActionTemplate;
import com.dortedex.lib.vapix3.event.EventClient;
import com.dortedex.lib.vapix3.event.VapixTopic;

import java.util.List;

class ActionRulesPreparation {
    private EventClient eventClient;
    private ActionClient actionClient;

    public ActionRulesPreparation() {
        this(new EventClient(), new ActionClient());
    }

    /**
     * Package-private constructor taking both clients; the public constructor creates new ones.
     */
    ActionRulesPreparation(EventClient eventClient, ActionClient actionClient) {
        this.eventClient = eventClient;
        this.actionClient = actionClient;
    }

    Task<Pair<List<VapixActionTemplate>, List<VapixTopic>>> getTemplatesAndConditionsAsync(final VapixDevice vapixDevice, final CancellationToken ct) {
        // Holds the templates between the two continuations, because the second continuation only
        // receives the event instance result.
        final Capture<List<VapixActionTemplate>> templatesCapture = new Capture<>();
        return actionClient.getActionTemplatesAsync(vapixDevice, ct).onSuccessTask(
                new Continuation<List<VapixActionTemplate>, Task<List<VapixTopic>>>() {
                    @Override
                    public Task<List<VapixTopic>> then(Task<List<VapixActionTemplate>> task) {
                        templatesCapture.set(task.getResult());
                        return eventClient.getEventInstancesAsync(vapixDevice, ct);
                    }
                }).onSuccess(new Continuation<List<VapixTopic>, Pair<List<VapixActionTemplate>, List<VapixTopic>>>() {
            @Override
            public Pair<List<VapixActionTemplate>, List<VapixTopic>> then(Task<List<VapixTopic>> task) {
                // Read only after the event request has succeeded, so the capture has already been
                // set by the first continuation.
                List<VapixActionTemplate> actionTemplates = templatesCapture.get();
                List<VapixTopic> eventInstances = task.getResult();
                return new Pair<>(actionTemplates, eventInstances);
            }
        });
    }
}
