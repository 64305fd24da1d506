/*
 * Each of the six public methods builds a SOAP body string by hand and runs the call in a
 * background task under the caller's cancellation token. Answers are then read from the first
 * element of the SOAP Body by local name. Texts and attribute values go through VapixXml.escape
 * before they enter a body, and parseEventDescription reads back what eventDescription writes. Any
 * required value that is missing or not a number becomes an InvalidServerResponseVapixException,
 * which fails the returned task.
 */
package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;
import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixSoapClient;
import com.dortedex.lib.vapix3.VapixXml;
import com.dortedex.lib.vapix3.event.VapixEventDescription;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Manages action rules and action configurations through the device's action service (SOAP,
 * action1, see {@link VapixSoapClient}). Requests and answers, in the aa prefix:
 * <ul>
 * <li>GetActionTemplates → ActionTemplates/ActionTemplate/TemplateToken;</li>
 * <li>AddActionConfiguration/NewActionConfiguration (Name, TemplateToken,
 * Parameters/Parameter[@Name, @Value]) → ConfigurationID;</li>
 * <li>RemoveActionConfiguration/ConfigurationID;</li>
 * <li>GetActionRules → ActionRules/ActionRule (RuleID, Name, Enabled, StartEvent?,
 * Conditions/Condition*, PrimaryAction, FailoverAction?);</li>
 * <li>AddActionRule/NewActionRule (the same children less RuleID) → RuleID;</li>
 * <li>RemoveActionRule/RuleID.</li>
 * </ul>
 * StartEvent and each Condition hold a wsnt:TopicExpression and a wsnt:MessageContent.
 */
public class ActionClient {
    /**
     * Both dialects are written, as fixed Dialect attributes, on each TopicExpression and
     * MessageContent of an outgoing rule; incoming rules are read without checking them.
     */
    private static final String TOPIC_DIALECT = "http://www.onvif.org/ver10/tev/topicExpression/ConcreteSet";
    private static final String CONTENT_DIALECT = "http://www.onvif.org/ver10/tev/messageContentFilter/ItemFilter";

    /**
     * Created with its default HTTP client and shared by every call this instance makes; there is
     * no way to pass in another one.
     */
    private final VapixSoapClient soapClient = new VapixSoapClient();

    /**
     * A missing ActionTemplates element gives an empty list, not an error.
     */
    public Task<List<VapixActionTemplate>> getActionTemplatesAsync(final VapixDevice device,
                                                                   final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<List<VapixActionTemplate>>() {
            @Override
            public List<VapixActionTemplate> call() throws Exception {
                Element response = soapClient.call(device, "<aa:GetActionTemplates/>", cancellationToken);
                List<VapixActionTemplate> templates = new ArrayList<>();
                for (Element template : listIn(response, "ActionTemplates", "ActionTemplate")) {
                    // One template without a non-empty token fails the whole task; it is not
                    // skipped.
                    templates.add(new VapixActionTemplate(required(template, "TemplateToken", device)));
                }
                return templates;
            }
        }, cancellationToken);
    }

    /**
     * Returns the new configuration's id, which a rule's primary action refers to.
     */
    public Task<Integer> addActionConfigurationAsync(final VapixDevice device,
                                                     final VapixActionConfiguration configuration,
                                                     final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Name and TemplateToken pass through element(), so a null value is sent as an
                // empty element.
                StringBuilder body = new StringBuilder("<aa:AddActionConfiguration><aa:NewActionConfiguration>")
                        .append(element("aa:Name", configuration.getName()))
                        .append(element("aa:TemplateToken", configuration.getTemplateToken()))
                        .append("<aa:Parameters>");
                // Parameters are sent in the map's iteration order. An empty map still sends an
                // empty Parameters wrapper. Values are escaped, quotes included, because they sit
                // inside double-quoted attributes: a"b is sent as a&quot;b.
                for (Map.Entry<String, String> parameter : configuration.getParameters().entrySet()) {
                    body.append("<aa:Parameter Name=\"").append(VapixXml.escape(parameter.getKey()))
                            .append("\" Value=\"").append(VapixXml.escape(parameter.getValue())).append("\"/>");
                }
                body.append("</aa:Parameters></aa:NewActionConfiguration></aa:AddActionConfiguration>");
                Element response = soapClient.call(device, body.toString(), cancellationToken);
                // The id is read directly under the response element: "12" gives 12, while "abc"
                // or a missing id fails the task.
                return requiredInt(response, "ConfigurationID", device);
            }
        }, cancellationToken);
    }

    public Task<Void> removeActionConfigurationAsync(final int configurationId, final VapixDevice device,
                                                     final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only the success or fault of the SOAP call counts; the answer's content is
                // ignored.
                soapClient.call(device, "<aa:RemoveActionConfiguration>"
                        + element("aa:ConfigurationID", String.valueOf(configurationId))
                        + "</aa:RemoveActionConfiguration>", cancellationToken);
                return null;
            }
        }, cancellationToken);
    }

    public Task<List<VapixActionRule>> getActionRulesAsync(final VapixDevice device,
                                                           final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<List<VapixActionRule>>() {
            @Override
            public List<VapixActionRule> call() throws Exception {
                Element response = soapClient.call(device, "<aa:GetActionRules/>", cancellationToken);
                List<VapixActionRule> rules = new ArrayList<>();
                // Rules are parsed one by one, so a single unreadable rule fails the whole list.
                for (Element rule : listIn(response, "ActionRules", "ActionRule")) {
                    rules.add(parseRule(rule, device));
                }
                return rules;
            }
        }, cancellationToken);
    }

    /**
     * Adds the rule (its id, if any, is not sent) and returns the id the device gave it.
     */
    public Task<Integer> addActionRuleAsync(final VapixDevice device, final VapixActionRule rule,
                                            final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Children are written in the order Name, Enabled, StartEvent, Conditions,
                // PrimaryAction, FailoverAction. Enabled is sent as "true" or "false".
                StringBuilder body = new StringBuilder("<aa:AddActionRule><aa:NewActionRule>")
                        .append(element("aa:Name", rule.getName()))
                        .append(element("aa:Enabled", String.valueOf(rule.isEnabled())));
                if (rule.getStartEvent() != null) {
                    body.append(eventDescription("aa:StartEvent", rule.getStartEvent()));
                }
                // With no conditions, the Conditions wrapper is left out entirely rather than sent
                // empty.
                if (!rule.getConditions().isEmpty()) {
                    body.append("<aa:Conditions>");
                    for (VapixEventDescription condition : rule.getConditions()) {
                        body.append(eventDescription("aa:Condition", condition));
                    }
                    body.append("</aa:Conditions>");
                }
                // The primary action is a configuration id, as returned by
                // addActionConfigurationAsync.
                body.append(element("aa:PrimaryAction", String.valueOf(rule.getPrimaryAction())));
                if (rule.getFailoverAction() != null) {
                    body.append(element("aa:FailoverAction", String.valueOf(rule.getFailoverAction())));
                }
                body.append("</aa:NewActionRule></aa:AddActionRule>");
                Element response = soapClient.call(device, body.toString(), cancellationToken);
                return requiredInt(response, "RuleID", device);
            }
        }, cancellationToken);
    }

    public Task<Void> removeActionRuleAsync(final int ruleId, final VapixDevice device,
                                            final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                soapClient.call(device, "<aa:RemoveActionRule>" + element("aa:RuleID", String.valueOf(ruleId))
                        + "</aa:RemoveActionRule>", cancellationToken);
                return null;
            }
        }, cancellationToken);
    }

    /**
     * RuleID and PrimaryAction are required integers, while Name may come back null. Enabled is
     * true only for "true" in any case, so "1" reads as false. A missing or empty FailoverAction
     * becomes null, and "7" becomes 7.
     */
    private static VapixActionRule parseRule(Element rule, VapixDevice device)
            throws InvalidServerResponseVapixException {
        List<VapixEventDescription> conditions = new ArrayList<>();
        Element conditionList = VapixXml.child(rule, "Conditions");
        if (conditionList != null) {
            for (Element condition : VapixXml.children(conditionList, "Condition")) {
                conditions.add(parseEventDescription(condition));
            }
        }
        Element startEvent = VapixXml.child(rule, "StartEvent");
        String failoverAction = VapixXml.childText(rule, "FailoverAction");
        // The try catches only the NumberFormatException from Integer.valueOf on FailoverAction,
        // e.g. "x"; requiredInt already converts its own parse errors.
        try {
            return new VapixActionRule(requiredInt(rule, "RuleID", device), VapixXml.childText(rule, "Name"),
                    "true".equalsIgnoreCase(VapixXml.childText(rule, "Enabled")),
                    requiredInt(rule, "PrimaryAction", device),
                    failoverAction == null || failoverAction.isEmpty() ? null : Integer.valueOf(failoverAction),
                    startEvent == null ? null : parseEventDescription(startEvent), conditions);
        } catch (NumberFormatException e) {
            // Chaining the cause keeps the unparsable text in the stack trace.
            throw new InvalidServerResponseVapixException("Unreadable action rule from " + device, e);
        }
    }

    /**
     * Matching by local name accepts wsnt or any other prefix. A missing TopicExpression or
     * MessageContent leaves that filter null.
     */
    private static VapixEventDescription parseEventDescription(Element description) {
        return new VapixEventDescription(VapixXml.childText(description, "TopicExpression"),
                VapixXml.childText(description, "MessageContent"));
    }

    /**
     * A null filter is left out, so parsing the rule back yields null for it again. Filter text is
     * escaped: a content filter containing < is sent as &lt;, and the device's parser restores it.
     */
    private static String eventDescription(String tag, VapixEventDescription description) {
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        if (description.getTopicFilter() != null) {
            xml.append("<wsnt:TopicExpression Dialect=\"").append(TOPIC_DIALECT).append("\">")
                    .append(VapixXml.escape(description.getTopicFilter())).append("</wsnt:TopicExpression>");
        }
        if (description.getContentFilter() != null) {
            xml.append("<wsnt:MessageContent Dialect=\"").append(CONTENT_DIALECT).append("\">")
                    .append(VapixXml.escape(description.getContentFilter())).append("</wsnt:MessageContent>");
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    /**
     * element("aa:Name", null) gives <aa:Name></aa:Name>, and "A&B" gives
     * <aa:Name>A&amp;B</aa:Name>. The tag itself is not escaped, so callers pass only fixed tags.
     */
    private static String element(String tag, String text) {
        return "<" + tag + ">" + VapixXml.escape(text == null ? "" : text) + "</" + tag + ">";
    }

    /**
     * The items of a list element in the answer; a missing list element counts as empty.
     */
    private static List<Element> listIn(Element response, String listName, String itemName) {
        // The empty list is a new, mutable ArrayList, so callers may add to it.
        Element list = VapixXml.child(response, listName);
        return list == null ? new ArrayList<Element>() : VapixXml.children(list, itemName);
    }

    /**
     * childText trims first, so text of only spaces counts as missing, just like an absent
     * element.
     */
    private static String required(Element parent, String name, VapixDevice device)
            throws InvalidServerResponseVapixException {
        String text = VapixXml.childText(parent, name);
        if (text == null || text.isEmpty()) {
            throw new InvalidServerResponseVapixException("No " + name + " in the answer from " + device);
        }
        return text;
    }

    /**
     * " 42 " reads as 42 because required trims it. "4.2" or a value beyond int range fails, with
     * the text in the message.
     */
    private static int requiredInt(Element parent, String name, VapixDevice device)
            throws InvalidServerResponseVapixException {
        String text = required(parent, name, device);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new InvalidServerResponseVapixException("Unreadable " + name + " from " + device + ": " + text, e);
        }
    }
}
