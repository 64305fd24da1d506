/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import org.w3c.dom.Element;

/**
 * The event service (SOAP, event1): GetEventInstances answers the topic tree of the events the
 * device can send, as a wstop:TopicSet of tns1 (ONVIF) and tnsaxis (Axis) elements, leaves marked
 * wstop:topic="true". The device reports the topics that action rules are built on:
 * <ul>
 * <li>with disks: tns1:Storage/tnsaxis:Status/{Available, Full, Locked} and (but on the door
 * station's older firmware) tnsaxis:Storage/Disruption;</li>
 * <li>with the VMD3 application installed: tns1:RuleEngine/tnsaxis:VMD3/vmd3_video_&lt;n&gt; for
 * each video source n from 1.</li>
 * </ul>
 */
final class EventService {
    private static final String LEAF = " wstop:topic=\"true\"/>";

    private final DeviceStandIn device;

    EventService(DeviceStandIn device) {
        this.device = device;
    }

    String call(Element operation) throws SoapCgi.Fault {
        if (!"GetEventInstances".equals(operation.getLocalName())) {
            throw SoapCgi.unknownOperation(operation);
        }
        StringBuilder xml = new StringBuilder("<aev:GetEventInstancesResponse><wstop:TopicSet>");
        if (!device.disks().disks().isEmpty()) {
            xml.append("<tns1:Storage><tnsaxis:Status>")
                    .append("<tnsaxis:Available").append(LEAF)
                    .append("<tnsaxis:Full").append(LEAF)
                    .append("<tnsaxis:Locked").append(LEAF)
                    .append("</tnsaxis:Status></tns1:Storage>");
            if (device.getKind() != DeviceKind.DOOR_STATION) {
                xml.append("<tnsaxis:Storage><tnsaxis:Disruption").append(LEAF).append("</tnsaxis:Storage>");
            }
        }
        if (device.applications().containsKey("VMD3")) {
            xml.append("<tns1:RuleEngine><tnsaxis:VMD3>");
            for (int camera = 1; device.hasCamera(String.valueOf(camera)); camera++) {
                xml.append("<tnsaxis:vmd3_video_").append(camera).append(LEAF);
            }
            xml.append("</tnsaxis:VMD3></tns1:RuleEngine>");
        }
        return xml.append("</wstop:TopicSet></aev:GetEventInstancesResponse>").toString();
    }
}
