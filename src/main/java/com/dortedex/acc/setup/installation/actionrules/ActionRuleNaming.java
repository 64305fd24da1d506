/*
 * Derives the fixed names of the recording action rules for one video source and checks rule names
 * read back from a device against them. The build methods produce the name that installation gives
 * a new rule. The is... predicates rebuild that name for an index and compare it, and
 * isRecordingActionRuleName combines the continuous, high motion and low motion checks. How a name
 * is matched also depends on whether TunnelCamerasCache holds an entry for the device's serial
 * number.
 */
package com.dortedex.acc.setup.installation.actionrules;

import com.dortedex.acc.setup.multiportmultiview.MultiPortMultiViewStatus;
import com.dortedex.acc.tunnel.TunnelCamerasCache;

public class ActionRuleNaming {
    private ActionRuleNaming() {
    }

    private static final String CONTINUOUS_ACTION_RULE_NAME_BASE = "ACC_Continuous";
    private static final String MOTION_HIGH_QUALITY_ACTION_RULE_NAME_BASE = "ACC_Motion";
    private static final String MOTION_LOW_QUALITY_ACTION_RULE_NAME_BASE = "ACC_Low";

    /**
     * Package-private so ContinuousActionRuleInfoBuilder can use it, which keeps the names that
     * installation creates the same as the names that cleanup looks for.
     */
    static String buildContinuousRecordingActionRuleName(int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
        return buildActionRuleName(CONTINUOUS_ACTION_RULE_NAME_BASE, videoSourceIndex, multiPortMultiViewStatus);
    }

    /**
     * isHighQualityProfile picks the base: true gives ACC_Motion names and false gives ACC_Low
     * names, with the same index rules for both.
     */
    static String buildMotionRecordingActionRuleName(boolean isHighQualityProfile, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
        String base = isHighQualityProfile ? MOTION_HIGH_QUALITY_ACTION_RULE_NAME_BASE : MOTION_LOW_QUALITY_ACTION_RULE_NAME_BASE;
        return buildActionRuleName(base, videoSourceIndex, multiPortMultiViewStatus);
    }

    /**
     * The Integer index is unboxed when it is passed to the int builder, so a null index throws
     * NullPointerException.
     */
    public static boolean isContinuousRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        String name = buildContinuousRecordingActionRuleName(videoSourceIndex, multiPortMultiViewStatus);
        return isActionRuleNameValid(actionRuleName, serialNumber, name);
    }

    public static boolean isMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        return isLowMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialNumber) ||
                isHighMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialNumber);
    }

    public static boolean isHighMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        String name = buildMotionRecordingActionRuleName(true, videoSourceIndex, multiPortMultiViewStatus);
        return isActionRuleNameValid(actionRuleName, serialNumber, name);
    }

    public static boolean isLowMotionRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        String name = buildMotionRecordingActionRuleName(false, videoSourceIndex, multiPortMultiViewStatus);
        return isActionRuleNameValid(actionRuleName, serialNumber, name);
    }

    public static boolean isRecordingActionRuleName(String actionRuleName, Integer videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus, String serialNumber) {
        return isContinuousRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialNumber) ||
                isMotionRecordingActionRuleName(actionRuleName, videoSourceIndex, multiPortMultiViewStatus, serialNumber);
    }

    /**
     * Example with base ACC_Continuous: single port and single view give ACC_Continuous for every
     * index; multiple port with index 2 gives ACC_Continuous3; multiple view gives ACC_Continuous
     * for index 0 and ACC_Continuous2 for index 1. The view check comes first, so it decides when
     * both flags are set.
     */
    private static String buildActionRuleName(String actionRuleNameBase, int videoSourceIndex, MultiPortMultiViewStatus multiPortMultiViewStatus) {
        String name = actionRuleNameBase + (videoSourceIndex + 1);

        if (multiPortMultiViewStatus.isMultipleView()) {
            return videoSourceIndex == 0 ? actionRuleNameBase : name;
        }

        return multiPortMultiViewStatus.isMultiplePort() ? name : actionRuleNameBase;
    }

    private static boolean isActionRuleNameValid(final String actionRuleName,
                                                 String serialNumbers,
                                                 final String actionRuleNameTemplate) {
        // The flag is true when the cache has no tunnel camera info for the serial number. In that
        // case the name must equal the template exactly; otherwise it must start with the template
        // and end with the serial number.
        boolean camerasInCache = TunnelCamerasCache.getInstance().getTunnelCameraInfo(serialNumbers) == null;
        return camerasInCache ?
                actionRuleName.equals(actionRuleNameTemplate) :
                actionRuleName.startsWith(actionRuleNameTemplate) &&
                        actionRuleName.endsWith(serialNumbers);
    }
}
