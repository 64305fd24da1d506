/*
 * Checks how EventClient builds the event topic tree from a SOAP GetEventInstances reply served by
 * a FakeDevice. Each test queues a canned envelope with answer, calls getEventInstancesAsync, then
 * waits on the task with await or awaitError and inspects both the result and the request the fake
 * recorded. The envelope helper wraps a body fragment in a SOAP envelope that declares every
 * namespace prefix the fragments use, so each prefix in the body resolves to a namespace URI.
 */
package com.dortedex.lib.vapix3.event;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixSoapClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventClientTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own client and
     * fake, and stop closes that fake afterwards.
     */
    private final EventClient client = new EventClient();
    private final FakeDevice fake = new FakeDevice();

    /**
     * The empty constructor exists to declare the checked exception that the FakeDevice field
     * initializer may throw.
     */
    public EventClientTest() throws Exception {
    }

    @After
    public void stop() {
        fake.close();
    }

    @Test
    public void readsTheTopicTreeWithNamespacesAndSkipsMessageDescriptions() throws Exception {
        // Two top-level Storage elements share a local name but use the tns1 and tnsaxis prefixes,
        // and must stay separate topics. The MessageInstance inside Available describes a message
        // rather than a topic, so it must not show up among Available's subtopics.
        fake.answer(envelope("<aev:GetEventInstancesResponse><wstop:TopicSet>"
                + "<tns1:Storage><tnsaxis:Status><tnsaxis:Available wstop:topic=\"true\">"
                + "<aev:MessageInstance><aev:SourceInstance/></aev:MessageInstance></tnsaxis:Available>"
                + "<tnsaxis:Full wstop:topic=\"true\"/></tnsaxis:Status></tns1:Storage>"
                + "<tnsaxis:Storage><tnsaxis:Disruption wstop:topic=\"true\"/></tnsaxis:Storage>"
                + "</wstop:TopicSet></aev:GetEventInstancesResponse>"));

        List<VapixTopic> topics = await(client.getEventInstancesAsync(fake.device(), null));

        // The call goes to the shared SOAP services path, and the operation is named in the
        // request body.
        assertEquals(VapixSoapClient.SERVICES_PATH, fake.lastRequest().path);
        assertTrue(fake.lastRequest().body.contains("GetEventInstances"));
        assertEquals(2, topics.size());
        VapixTopic onvifStorage = topics.get(0);
        assertEquals("Storage", onvifStorage.getName());
        assertEquals(Namespace.ONVIF, onvifStorage.getNamespace());
        // Status is the only child of the ONVIF Storage topic, so the first element of its
        // subtopics is the one to check.
        VapixTopic status = onvifStorage.getSubTopics().iterator().next();
        assertEquals(Namespace.AXIS, status.getNamespace());
        List<String> states = new ArrayList<>();
        for (VapixTopic state : status.getSubTopics()) {
            states.add(state.getNamespace() + ":" + state.getName() + state.getSubTopics());
        }
        // Leaves keep document order, Available before Full, and both have empty subtopics, which
        // shows the MessageInstance element was skipped.
        assertEquals("[AXIS:Available[], AXIS:Full[]]", states.toString());
        assertEquals(Namespace.AXIS, topics.get(1).getNamespace());
    }

    @Test
    public void answerWithoutTopicSetIsInvalidServerResponse() throws Exception {
        // A response element with no TopicSet child gives nothing to build the tree from, so the
        // task must fail instead of returning an empty list.
        fake.answer(envelope("<aev:GetEventInstancesResponse/>"));

        Exception error = awaitError(client.getEventInstancesAsync(fake.device(), null));

        assertTrue(error instanceof InvalidServerResponseVapixException);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope"
                + " xmlns:env=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:aev=\"http://www.axis.com/vapix/ws/event1\" xmlns:wstop=\"http://docs.oasis-open.org/wsn/t-1\""
                + " xmlns:tns1=\"http://www.onvif.org/ver10/topics\" xmlns:tnsaxis=\"http://www.axis.com/2009/event/topics\">"
                + "<env:Body>" + body + "</env:Body></env:Envelope>";
    }
}
