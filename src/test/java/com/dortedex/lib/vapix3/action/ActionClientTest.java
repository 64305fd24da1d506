/*
 * Checks ActionClient's SOAP calls against a FakeDevice. Each test sets a canned SOAP envelope
 * with fake.answer, awaits the client's task, and then parses the recorded request to see both
 * what was sent and what was read back. envelope wraps a body fragment in an envelope that
 * declares the SOAP-ENV, aa and wsnt prefixes the fragments use. bodyOf digs the operation element
 * out of a recorded request, so assertions can read child elements by local name.
 */
package com.dortedex.lib.vapix3.action;

import static com.dortedex.lib.vapix3.FakeDevice.await;
import static com.dortedex.lib.vapix3.FakeDevice.awaitError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dortedex.lib.vapix3.FakeDevice;
import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixSoapClient;
import com.dortedex.lib.vapix3.VapixXml;
import com.dortedex.lib.vapix3.event.MessageContent;
import com.dortedex.lib.vapix3.event.TopicFilter;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionClientTest {
    /**
     * A topic expression whose tns1 and tnsaxis prefixes must survive the round trip: it is
     * embedded in a canned answer and must come back unchanged as the parsed topic filter.
     */
    private static final String VMD3_TOPIC = "tns1:RuleEngine/tnsaxis:VMD3/vmd3_video_1";
    /**
     * A content filter holding quotes and brackets; it is passed through VapixXml.escape before it
     * is put into canned XML, and the parsed condition must equal this unescaped text.
     */
    private static final String ACTIVE = "boolean(//SimpleItem[@Name=\"active\" and @Value=\"1\"])";

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own client and
     * fake.
     */
    private final ActionClient client = new ActionClient();
    private final FakeDevice fake = new FakeDevice();

    /**
     * The FakeDevice field initializer can throw a checked exception, so the constructor has to
     * declare it even though its body is empty.
     */
    public ActionClientTest() throws Exception {
    }

    @After
    public void stop() {
        // Closes the fake after every test so that the next test's fresh fake starts from nothing.
        fake.close();
    }

    @Test
    public void readsTheRulesWithTheirConditionsAndActions() throws Exception {
        // Two rules: the first has one condition and a PrimaryAction but no FailoverAction, and
        // the second is disabled, has no Conditions element and carries FailoverAction 9. This
        // covers how absent elements are parsed.
        fake.answer(envelope("<aa:GetActionRulesResponse><aa:ActionRules>"
                + "<aa:ActionRule><aa:RuleID>3</aa:RuleID><aa:Name>ACC_Motion</aa:Name><aa:Enabled>true</aa:Enabled>"
                + "<aa:Conditions><aa:Condition><wsnt:TopicExpression Dialect=\"x\">" + VMD3_TOPIC
                + "</wsnt:TopicExpression><wsnt:MessageContent Dialect=\"y\">" + VapixXml.escape(ACTIVE)
                + "</wsnt:MessageContent></aa:Condition></aa:Conditions>"
                + "<aa:PrimaryAction>7</aa:PrimaryAction></aa:ActionRule>"
                + "<aa:ActionRule><aa:RuleID>4</aa:RuleID><aa:Name>ACC_Continuous</aa:Name>"
                + "<aa:Enabled>false</aa:Enabled><aa:PrimaryAction>8</aa:PrimaryAction>"
                + "<aa:FailoverAction>9</aa:FailoverAction></aa:ActionRule>"
                + "</aa:ActionRules></aa:GetActionRulesResponse>"));

        List<VapixActionRule> rules = await(client.getActionRulesAsync(fake.device(), null));

        // The request must be a POST to the shared services path; startsWith lets the Content-Type
        // carry parameters after the media type.
        assertEquals("POST", fake.lastRequest().method);
        assertEquals(VapixSoapClient.SERVICES_PATH, fake.lastRequest().path);
        assertTrue(fake.lastRequest().header("Content-Type").startsWith("application/soap+xml"));
        assertEquals("GetActionRules", VapixXml.localNameOf(bodyOf(fake.lastRequest())));
        assertEquals(2, rules.size());
        VapixActionRule motion = rules.get(0);
        // getId is boxed, so it is compared with Integer.valueOf, while getPrimaryAction is
        // compared with a plain int.
        assertEquals(Integer.valueOf(3), motion.getId());
        assertEquals("ACC_Motion", motion.getName());
        assertTrue(motion.isEnabled());
        assertEquals(7, motion.getPrimaryAction());
        // The first rule has no FailoverAction element, and that reads as null rather than as a
        // default number.
        assertNull(motion.getFailoverAction());
        assertEquals(VMD3_TOPIC, motion.getConditions().get(0).getTopicFilter());
        assertEquals(ACTIVE, motion.getConditions().get(0).getContentFilter());
        assertEquals(Integer.valueOf(9), rules.get(1).getFailoverAction());
    }

    @Test
    public void addsARuleWithDeclaredTopicPrefixesAndReturnsItsId() throws Exception {
        fake.answer(envelope("<aa:AddActionRuleResponse><aa:RuleID>12</aa:RuleID></aa:AddActionRuleResponse>"));
        // Combining the three parts yields "tns1:Storage/tnsaxis:Status/Available", the text
        // checked on the second condition below.
        String storageTopic = TopicFilter.combine(TopicFilter.createOnvif("Storage"),
                TopicFilter.createAxis("Status"), TopicFilter.create("Available"));
        // AND joins the two single-item filters with " and ", giving the two boolean(...) clauses
        // asserted at the end of this test.
        String storageFilter = MessageContent.combine(MessageContent.create("disk_id", "SD_DISK"),
                MessageContent.MessageContentOperator.AND, MessageContent.create("available", "1"));
        // The rule's first argument is null; the id the test expects (12) comes only from the
        // canned AddActionRuleResponse.
        VapixActionRule rule = new VapixActionRule(null, "ACC_Motion", true, 7, null, null, Arrays.asList(
                new VapixEventDescription(VMD3_TOPIC, ACTIVE), new VapixEventDescription(storageTopic, storageFilter)));

        Integer ruleId = await(client.addActionRuleAsync(fake.device(), rule, null));

        assertEquals(Integer.valueOf(12), ruleId);
        Element newRule = VapixXml.child(bodyOf(fake.lastRequest()), "NewActionRule");
        assertEquals("ACC_Motion", VapixXml.childText(newRule, "Name"));
        assertEquals("true", VapixXml.childText(newRule, "Enabled"));
        assertEquals("7", VapixXml.childText(newRule, "PrimaryAction"));
        // No FailoverAction element is written for this rule at all, not even an empty one.
        assertNull(VapixXml.child(newRule, "FailoverAction"));
        List<Element> conditions = VapixXml.children(VapixXml.child(newRule, "Conditions"), "Condition");
        assertEquals(2, conditions.size());
        Element topic = VapixXml.child(conditions.get(1), "TopicExpression");
        assertEquals("tns1:Storage/tnsaxis:Status/Available", topic.getTextContent());
        // The topic text uses the tns1 and tnsaxis prefixes, so the request must declare them in
        // scope of the TopicExpression element; a lookup returning null here would mean the device
        // cannot resolve the topic.
        assertEquals(VapixSoapClient.ONVIF_TOPICS_NAMESPACE, topic.lookupNamespaceURI("tns1"));
        assertEquals(VapixSoapClient.AXIS_TOPICS_NAMESPACE, topic.lookupNamespaceURI("tnsaxis"));
        assertEquals("boolean(//SimpleItem[@Name=\"disk_id\" and @Value=\"SD_DISK\"]) and "
                        + "boolean(//SimpleItem[@Name=\"available\" and @Value=\"1\"])",
                VapixXml.childText(conditions.get(1), "MessageContent"));
    }

    @Test
    public void addsARecordingConfigurationAndReturnsItsId() throws Exception {
        fake.answer(envelope("<aa:AddActionConfigurationResponse><aa:ConfigurationID>7</aa:ConfigurationID>"
                + "</aa:AddActionConfigurationResponse>"));

        // The arguments are the name, the stream options, the storage id and the two durations
        // (5000 and 30000); the expected parameters below show where each one ends up.
        Integer id = await(client.addActionConfigurationAsync(fake.device(),
                new RecordToLocalStorageUnlimitedVapixActionConfiguration("ACC_Motion", "streamprofile=ACC_High&camera=2",
                        "SD_DISK", 5000, 30000), null));

        assertEquals(Integer.valueOf(7), id);
        Element configuration = VapixXml.child(bodyOf(fake.lastRequest()), "NewActionConfiguration");
        assertEquals("ACC_Motion", VapixXml.childText(configuration, "Name"));
        // The template token is fixed by the configuration class rather than passed in.
        assertEquals("com.dortedex.action.unlimited.recording.storage",
                VapixXml.childText(configuration, "TemplateToken"));
        // Parameters are sent as Name and Value attributes in a fixed order: stream_options first,
        // then storage_id, pre_duration and post_duration.
        List<Element> parameters = VapixXml.children(VapixXml.child(configuration, "Parameters"), "Parameter");
        assertEquals("stream_options", parameters.get(0).getAttribute("Name"));
        // getAttribute returns the decoded value, so the '&' in the stream options must read back
        // as written.
        assertEquals("streamprofile=ACC_High&camera=2", parameters.get(0).getAttribute("Value"));
        // The three remaining parameters are joined into one string, so that a single assertion
        // pins both their order and their values.
        assertEquals("storage_id=SD_DISK pre_duration=5000 post_duration=30000",
                parameters.get(1).getAttribute("Name") + "=" + parameters.get(1).getAttribute("Value") + " "
                        + parameters.get(2).getAttribute("Name") + "=" + parameters.get(2).getAttribute("Value") + " "
                        + parameters.get(3).getAttribute("Name") + "=" + parameters.get(3).getAttribute("Value"));
    }

    @Test
    public void readsTemplatesAndRemovesByIdentifier() throws Exception {
        fake.answer(envelope("<aa:GetActionTemplatesResponse><aa:ActionTemplates><aa:ActionTemplate>"
                + "<aa:TemplateToken>com.dortedex.action.unlimited.recording.storage</aa:TemplateToken>"
                + "</aa:ActionTemplate></aa:ActionTemplates></aa:GetActionTemplatesResponse>"));
        List<VapixActionTemplate> templates = await(client.getActionTemplatesAsync(fake.device(), null));
        assertEquals("com.dortedex.action.unlimited.recording.storage", templates.get(0).getTemplateToken());

        // Each answer is set just before the call that uses it, and lastRequest is checked before
        // the next call replaces it.
        fake.answer(envelope("<aa:RemoveActionRuleResponse/>"));
        // The rule id is the first argument here, before the device, and it is sent as the decimal
        // text "3".
        await(client.removeActionRuleAsync(3, fake.device(), null));
        assertEquals("3", VapixXml.childText(bodyOf(fake.lastRequest()), "RuleID"));

        fake.answer(envelope("<aa:RemoveActionConfigurationResponse/>"));
        await(client.removeActionConfigurationAsync(7, fake.device(), null));
        assertEquals("7", VapixXml.childText(bodyOf(fake.lastRequest()), "ConfigurationID"));
    }

    @Test
    public void soapFaultIsInvalidServerResponse() throws Exception {
        // An HTTP 500 whose body is a SOAP Fault; its Reason text is what the resulting exception
        // has to carry.
        fake.answer(new FakeDevice.Answer(500, envelope("<SOAP-ENV:Fault><SOAP-ENV:Code><SOAP-ENV:Value>"
                + "SOAP-ENV:Sender</SOAP-ENV:Value></SOAP-ENV:Code><SOAP-ENV:Reason><SOAP-ENV:Text xml:lang=\"en\">"
                + "No such rule</SOAP-ENV:Text></SOAP-ENV:Reason></SOAP-ENV:Fault>")));

        Exception error = awaitError(client.removeActionRuleAsync(99, fake.device(), null));

        assertTrue(error instanceof InvalidServerResponseVapixException);
        // Passing the message as the assertion message shows the actual text if it lacks the
        // reason.
        assertTrue(error.getMessage(), error.getMessage().contains("No such rule"));
    }

    /**
     * Wraps a body fragment in an XML declaration and an envelope that declares the only prefixes
     * the canned fragments use (SOAP-ENV, aa, wsnt).
     */
    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:aa=\"http://www.axis.com/vapix/ws/action1\" xmlns:wsnt=\"http://docs.oasis-open.org/wsn/b-2\">"
                + "<SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /**
     * Parses the recorded body as UTF-8 and returns the first child of Body as listed by
     * VapixXml.children with a null name, which is the operation element; get(0) throws if Body
     * has no children.
     */
    private static Element bodyOf(FakeDevice.Request request) throws Exception {
        Element envelope = VapixXml.parse(request.body.getBytes(StandardCharsets.UTF_8));
        return VapixXml.children(VapixXml.child(envelope, "Body"), null).get(0);
    }
}
