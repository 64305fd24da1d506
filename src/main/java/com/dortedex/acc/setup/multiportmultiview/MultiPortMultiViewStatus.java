package com.dortedex.acc.setup.multiportmultiview;

/**
 * Only three combinations exist; a view bit without the port bit (mask 2) has no constant, so
 * fromBitmask(2) throws.
 */
public enum MultiPortMultiViewStatus {
    // Values are bitmasks where the bits represent view/port status
    NOT_MULTI_PORT_NOT_MULTI_VIEW(false, false),    // 00 = None
    MULTI_PORT_MULTI_VIEW(true, true),              // 11 = Both
    MULTI_PORT_NOT_MULTI_VIEW(true, false);         // 01 = Port only

    public static final int BITMASK_MULTIPLE_PORT = 0x01;     // Port bitmask
    public static final int BITMASK_MULTIPLE_VIEW = 0x02;     // View bitmask

    private int portAndViewBitmask = 0;

    /**
     * Construct enum instance with definition of multiple view and port support
     *
     * @param isMultiplePort Indicate if multiple port are supported
     * @param isMultipleView Indicate if multiple view are supported
     */
    private MultiPortMultiViewStatus(boolean isMultiplePort, boolean isMultipleView) {
        // Example: (true, true) gives 0x02 | 0x01 = 3, and (true, false) gives 1.
        portAndViewBitmask = (isMultipleView ? BITMASK_MULTIPLE_VIEW : 0) |
                (isMultiplePort ? BITMASK_MULTIPLE_PORT : 0);
    }

    /**
     * Find the enum instance matching the bitmask parameter
     *
     * @param bitmask Value to match port and view bitmask to
     * @return The instance matching the given bitmask value.
     * @throws IllegalArgumentException If no matching instance is found
     */
    public static MultiPortMultiViewStatus fromBitmask(int bitmask) {
        // Linear scan over the three constants; masks such as 2, 4 or -1 match none and throw.
        for (MultiPortMultiViewStatus status : MultiPortMultiViewStatus.values()) {
            if (bitmask == status.portAndViewBitmask) {
                return status;
            }
        }
        throw new IllegalArgumentException("Illegal port/view bitmask: " + bitmask);
    }

    public boolean isMultipleView() {
        return (portAndViewBitmask & BITMASK_MULTIPLE_VIEW) != 0;
    }

    public boolean isMultiplePort() {
        return (portAndViewBitmask & BITMASK_MULTIPLE_PORT) != 0;
    }
}
