package com.dortedex.lib.vapix3.event;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixSoapClient;
import com.dortedex.lib.vapix3.VapixXml;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Reads the events a device can send, from its event service (SOAP, event1 GetEventInstances).
 * <p>
 * The answer's GetEventInstancesResponse holds a wstop:TopicSet whose child elements are the
 * topic tree: each element in the ONVIF (tns1) or Axis (tnsaxis) topic namespace is a topic named
 * by its local name, and its child elements in those namespaces are its subtopics. Elements in
 * other namespaces (the aev:MessageInstance descriptions) are skipped.
 */
public class EventClient {
    private static final String GET_EVENT_INSTANCES = "<aev:GetEventInstances/>";

    private final VapixSoapClient soapClient = new VapixSoapClient();

    public Task<List<VapixTopic>> getEventInstancesAsync(final VapixDevice device,
                                                         final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<List<VapixTopic>>() {
            @Override
            public List<VapixTopic> call() throws Exception {
                Element response = soapClient.call(device, GET_EVENT_INSTANCES, cancellationToken);
                Element topicSet = VapixXml.child(response, "TopicSet");
                if (topicSet == null) {
                    throw new InvalidServerResponseVapixException("No topic set in the answer from " + device);
                }
                return topicsIn(topicSet);
            }
        }, cancellationToken);
    }

    private static List<VapixTopic> topicsIn(Element parent) {
        List<VapixTopic> topics = new ArrayList<>();
        for (Element element : VapixXml.children(parent, null)) {
            Namespace namespace = Namespace.fromUri(element.getNamespaceURI());
            if (namespace != null) {
                topics.add(new VapixTopic(VapixXml.localNameOf(element), namespace, topicsIn(element)));
            }
        }
        return topics;
    }
}
