/*
 * Stand-in for a network camera / door station / recorder (a VAPIX device), written for this
 * project's tests and runs. Not the device maker's firmware.
 */
package com.dortedex.stubs.device;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The action service (SOAP, action1): the action templates the device offers, and the action
 * configurations and rules it is given, kept until removed. Operations: GetActionTemplates,
 * AddActionConfiguration, RemoveActionConfiguration, GetActionRules, AddActionRule,
 * RemoveActionRule. A rule's primary (and failover) action must name a configuration it has.
 */
public final class ActionService {
    /** Records to a disk for as long as the rule is active. */
    public static final String RECORDING_TEMPLATE = "com.dortedex.action.unlimited.recording.storage";
    private static final String TOPIC_DIALECT = "http://www.onvif.org/ver10/tev/topicExpression/ConcreteSet";
    private static final String CONTENT_DIALECT = "http://www.onvif.org/ver10/tev/messageContentFilter/ItemFilter";

    /** A named use of a template, with values for its parameters. */
    public static final class Configuration {
        public final int id;
        public final String name;
        public final String templateToken;
        public final Map<String, String> parameters;

        Configuration(int id, String name, String templateToken, Map<String, String> parameters) {
            this.id = id;
            this.name = name;
            this.templateToken = templateToken;
            this.parameters = Collections.unmodifiableMap(parameters);
        }

        @Override
        public String toString() {
            return "Configuration{" + id + ", " + name + ", " + templateToken + ", " + parameters + "}";
        }
    }

    /** An event a rule waits for: a topic expression and a message content filter, either may be null. */
    public static final class EventDescription {
        public final String topicExpression;
        public final String messageContent;

        EventDescription(String topicExpression, String messageContent) {
            this.topicExpression = topicExpression;
            this.messageContent = messageContent;
        }

        @Override
        public String toString() {
            return topicExpression + (messageContent == null ? "" : " " + messageContent);
        }
    }

    public static final class Rule {
        public final int id;
        public final String name;
        public final boolean enabled;
        /** Null when the rule has none. */
        public final EventDescription startEvent;
        public final List<EventDescription> conditions;
        public final int primaryAction;
        /** Null when the rule has none. */
        public final Integer failoverAction;

        Rule(int id, String name, boolean enabled, EventDescription startEvent, List<EventDescription> conditions,
             int primaryAction, Integer failoverAction) {
            this.id = id;
            this.name = name;
            this.enabled = enabled;
            this.startEvent = startEvent;
            this.conditions = Collections.unmodifiableList(conditions);
            this.primaryAction = primaryAction;
            this.failoverAction = failoverAction;
        }

        @Override
        public String toString() {
            return "Rule{" + id + ", " + name + ", enabled=" + enabled + ", conditions=" + conditions
                    + ", primaryAction=" + primaryAction + "}";
        }
    }

    /**
     * This stub offers just this one template, and no call adds another, whereas a real device
     * lists the templates its firmware provides.
     */
    private final List<String> templates = new ArrayList<>(Collections.singletonList(RECORDING_TEMPLATE));
    private final Map<Integer, Configuration> configurations = new LinkedHashMap<>();
    /**
     * Rules and configurations are only stored and returned here; the stub never runs a rule's
     * action when its event occurs, as a real device's action service does.
     */
    private final Map<Integer, Rule> rules = new LinkedHashMap<>();
    private int lastConfigurationId;
    private int lastRuleId;

    public synchronized List<String> templates() {
        return new ArrayList<>(templates);
    }

    public synchronized List<Configuration> configurations() {
        return new ArrayList<>(configurations.values());
    }

    public synchronized List<Rule> rules() {
        return new ArrayList<>(rules.values());
    }

    /** The rule with this name, or null. */
    public synchronized Rule rule(String name) {
        for (Rule rule : rules.values()) {
            if (rule.name.equals(name)) {
                return rule;
            }
        }
        return null;
    }

    synchronized String call(Element operation) throws SoapCgi.Fault {
        switch (operation.getLocalName()) {
            case "GetActionTemplates":
                return getActionTemplates();
            case "AddActionConfiguration":
                return addActionConfiguration(Xml.child(operation, "NewActionConfiguration"));
            case "RemoveActionConfiguration":
                configurations.remove(existing(configurations, Xml.text(operation, "ConfigurationID"), "action configuration"));
                return "<aa:RemoveActionConfigurationResponse/>";
            case "GetActionRules":
                return getActionRules();
            case "AddActionRule":
                return addActionRule(Xml.child(operation, "NewActionRule"));
            case "RemoveActionRule":
                rules.remove(existing(rules, Xml.text(operation, "RuleID"), "action rule"));
                return "<aa:RemoveActionRuleResponse/>";
            default:
                throw SoapCgi.unknownOperation(operation);
        }
    }

    private String getActionTemplates() {
        // Each template here carries only its token, with no description of the parameters it
        // takes, unlike a real device's GetActionTemplates answer.
        StringBuilder xml = new StringBuilder("<aa:GetActionTemplatesResponse><aa:ActionTemplates>");
        for (String template : templates) {
            xml.append("<aa:ActionTemplate><aa:TemplateToken>").append(Xml.escape(template))
                    .append("</aa:TemplateToken></aa:ActionTemplate>");
        }
        return xml.append("</aa:ActionTemplates></aa:GetActionTemplatesResponse>").toString();
    }

    private String addActionConfiguration(Element configuration) throws SoapCgi.Fault {
        String name = required(configuration, "Name");
        String template = required(configuration, "TemplateToken");
        if (!templates.contains(template)) {
            throw new SoapCgi.Fault("No action template " + template);
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        for (Element parameter : Xml.children(Xml.child(configuration, "Parameters"), "Parameter")) {
            parameters.put(parameter.getAttribute("Name"), parameter.getAttribute("Value"));
        }
        int id = ++lastConfigurationId;
        configurations.put(id, new Configuration(id, name, template, parameters));
        return "<aa:AddActionConfigurationResponse><aa:ConfigurationID>" + id
                + "</aa:ConfigurationID></aa:AddActionConfigurationResponse>";
    }

    private String addActionRule(Element rule) throws SoapCgi.Fault {
        String name = required(rule, "Name");
        int primaryAction = existing(configurations, required(rule, "PrimaryAction"), "action configuration");
        String failover = Xml.text(rule, "FailoverAction");
        Integer failoverAction = failover == null || failover.isEmpty() ? null
                : existing(configurations, failover, "action configuration");
        Element startEvent = Xml.child(rule, "StartEvent");
        List<EventDescription> conditions = new ArrayList<>();
        for (Element condition : Xml.children(Xml.child(rule, "Conditions"), "Condition")) {
            conditions.add(eventDescription(condition));
        }
        int id = ++lastRuleId;
        rules.put(id, new Rule(id, name, "true".equalsIgnoreCase(Xml.text(rule, "Enabled")),
                startEvent == null ? null : eventDescription(startEvent), conditions, primaryAction, failoverAction));
        return "<aa:AddActionRuleResponse><aa:RuleID>" + id + "</aa:RuleID></aa:AddActionRuleResponse>";
    }

    private String getActionRules() {
        StringBuilder xml = new StringBuilder("<aa:GetActionRulesResponse><aa:ActionRules>");
        for (Rule rule : rules.values()) {
            xml.append("<aa:ActionRule><aa:RuleID>").append(rule.id).append("</aa:RuleID><aa:Name>")
                    .append(Xml.escape(rule.name)).append("</aa:Name><aa:Enabled>").append(rule.enabled)
                    .append("</aa:Enabled>");
            if (rule.startEvent != null) {
                xml.append(eventXml("aa:StartEvent", rule.startEvent));
            }
            if (!rule.conditions.isEmpty()) {
                xml.append("<aa:Conditions>");
                for (EventDescription condition : rule.conditions) {
                    xml.append(eventXml("aa:Condition", condition));
                }
                xml.append("</aa:Conditions>");
            }
            xml.append("<aa:PrimaryAction>").append(rule.primaryAction).append("</aa:PrimaryAction>");
            if (rule.failoverAction != null) {
                xml.append("<aa:FailoverAction>").append(rule.failoverAction).append("</aa:FailoverAction>");
            }
            xml.append("</aa:ActionRule>");
        }
        return xml.append("</aa:ActionRules></aa:GetActionRulesResponse>").toString();
    }

    private static EventDescription eventDescription(Element description) {
        return new EventDescription(Xml.text(description, "TopicExpression"), Xml.text(description, "MessageContent"));
    }

    private static String eventXml(String tag, EventDescription description) {
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        if (description.topicExpression != null) {
            xml.append("<wsnt:TopicExpression Dialect=\"").append(TOPIC_DIALECT).append("\">")
                    .append(Xml.escape(description.topicExpression)).append("</wsnt:TopicExpression>");
        }
        if (description.messageContent != null) {
            xml.append("<wsnt:MessageContent Dialect=\"").append(CONTENT_DIALECT).append("\">")
                    .append(Xml.escape(description.messageContent)).append("</wsnt:MessageContent>");
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    private static String required(Element parent, String name) throws SoapCgi.Fault {
        String text = parent == null ? null : Xml.text(parent, name);
        if (text == null || text.isEmpty()) {
            throw new SoapCgi.Fault("Missing " + name);
        }
        return text;
    }

    /** The id, when the map has it. */
    private static int existing(Map<Integer, ?> items, String id, String what) throws SoapCgi.Fault {
        try {
            int number = Integer.parseInt(id == null ? "" : id.trim());
            if (items.containsKey(number)) {
                return number;
            }
        } catch (NumberFormatException e) {
            // Answered below.
        }
        throw new SoapCgi.Fault("No " + what + " " + id);
    }
}
