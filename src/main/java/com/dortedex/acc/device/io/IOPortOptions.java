/*
 * Holds one parsed IO port's index, usage string, direction and output pulse time as immutable
 * fields. A nested enum maps direction text to constants.
 */
package com.dortedex.acc.device.io;

public class IOPortOptions {
    private final int portIndex;
    private final String usage;
    private final IOPortOptions.IODirection direction;
    private final int outputPulseTime;

    public IOPortOptions(int portIndex, String usage,
                         IODirection direction, int outputPulseTime) {
        this.portIndex = portIndex;
        this.usage = usage;
        this.direction = direction;
        this.outputPulseTime = outputPulseTime;
    }

    public int getPortIndex() {
        return this.portIndex;
    }

    public String getUsage() {
        return this.usage;
    }

    public IODirection getDirection() {
        return this.direction;
    }

    /**
     * Returns the stored outputPulseTime argument; IOParameterParser passes DURATION_UNSET when
     * none was parsed.
     */
    public int getPulseTime() {
        return this.outputPulseTime;
    }

    public enum IODirection {
        INPUT("input"),
        OUTPUT("output"),
        UNKNOWN("unknown");

        private final String direction;

        IODirection(String direction) {
            this.direction = direction;
        }

        @Override
        public String toString() {
            return direction;
        }

        /**
         * Compares text without regard to case, so OUTPUT or Output both give OUTPUT. Null or
         * unmatched text falls through to UNKNOWN.
         */
        public static IODirection fromString(String direction) {
            for (IODirection type : values()) {
                if (type.direction.equalsIgnoreCase(direction)) {
                    return type;
                }
            }
            // If no matching direction is found, return UNKNOWN
            return UNKNOWN;
        }
    }
}
