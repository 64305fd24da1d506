package com.dortedex.lib.vapix3.action;

import com.dortedex.lib.vapix3.event.VapixEventDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An action rule: while all conditions hold (or when its start event comes), the device runs the
 * primary action configuration, or the failover one if that fails. The id is null for a rule not
 * yet added to a device.
 */
public class VapixActionRule {
    private final Integer id;
    private final String name;
    private final boolean enabled;
    private final int primaryAction;
    private final Integer failoverAction;
    private final VapixEventDescription startEvent;
    private final List<VapixEventDescription> conditions;

    public VapixActionRule(Integer id, String name, boolean enabled, int primaryAction, Integer failoverAction,
                           VapixEventDescription startEvent, List<VapixEventDescription> conditions) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.primaryAction = primaryAction;
        this.failoverAction = failoverAction;
        this.startEvent = startEvent;
        this.conditions = conditions == null ? Collections.<VapixEventDescription>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(conditions));
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getPrimaryAction() {
        return primaryAction;
    }

    public Integer getFailoverAction() {
        return failoverAction;
    }

    public VapixEventDescription getStartEvent() {
        return startEvent;
    }

    public List<VapixEventDescription> getConditions() {
        return conditions;
    }

    @Override
    public String toString() {
        return "VapixActionRule{" + id + ", " + name + ", enabled=" + enabled + ", primaryAction=" + primaryAction
                + ", failoverAction=" + failoverAction + "}";
    }
}
