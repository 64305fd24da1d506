/*
 * Turns a device parameter map into a list of IO port descriptions. parseIOPorts adds the input
 * and output counts, then parsePortIndex builds one IOPortOptions per index from the usage,
 * direction and pulse-time parameters named with that index. Only a malformed count aborts with a
 * ParseException. Missing or malformed per-port values instead become null usage, UNKNOWN
 * direction or DURATION_UNSET.
 */
package com.dortedex.acc.device.io;

import com.dortedex.lib.log.AxisLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IOParameterParser {
    /**
     * Holds the two count names and wildcard forms of the per-port names. The constants referenced
     * here are declared below, but as compile-time string constants they already have their values
     * when this initializer runs.
     */
    public static final Set<String> IO_PORT_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
        add(PARAM_IO_PORT_USAGE);
        add(PARAM_IO_PORT_DIRECTION);
        add(PARAM_INPUT_NBR_OF_INPUTS);
        add(PARAM_INPUT_NBR_OF_OUTPUTS);

        add(PARAM_IOPORT_OUTPUT_PULSETIME);
    }});

    private static final String PARAM_INPUT_NBR_OF_INPUTS = "Input.NbrOfInputs";
    private static final String PARAM_INPUT_NBR_OF_OUTPUTS = "Output.NbrOfOutputs";
    private static final String PARAM_IO_PORT_USAGE = "IOPort.*.Usage";
    private static final String PARAM_IO_PORT_USAGE_FORMAT = "IOPort.I%d.Usage";
    private static final String PARAM_IO_PORT_DIRECTION = "IOPort.*.Direction";
    private static final String PARAM_IO_PORT_DIRECTION_FORMAT = "IOPort.I%d.Direction";
    private static final String PARAM_IOPORT_OUTPUT_PULSETIME_FORMAT = "IOPort.I%d.Output.PulseTime";
    private static final String PARAM_IOPORT_OUTPUT_PULSETIME = "IOPort.*.Output.PulseTime";

    private static final String OUTPUT_DURATION_REGEX = "^(\\d+)([hs])$"; // ex: 1s, 2h
    /**
     * Group 1 is the digits and group 2 the unit letter. matches() requires the whole value to
     * fit, so 1.5s or 2 s are rejected.
     */
    private static final Pattern OUTPUT_DURATION_PATTERN =
            Pattern.compile(OUTPUT_DURATION_REGEX);

    private static final String OUTPUT_DURATION_HUNDREDTHS_OF_A_SECOND_SUFFIX = "h";
    private static final String OUTPUT_DURATION_SECONDS_SUFFIX = "s";

    /**
     * Returned by parseOutputPulseTime whenever a port has no usable pulse time.
     */
    public static final int DURATION_UNSET = 0;

    /**
     * Ports are numbered straight through from 0 to inputs + outputs - 1, so 2 inputs and 1 output
     * read IOPort.I0 to IOPort.I2. With neither count present, the list is empty.
     */
    public static List<IOPortOptions> parseIOPorts(Map<String, String> parameters)
            throws ParseException {
        int totalNumberOfPorts =
                parseInputCount(parameters) +
                parseOutputCount(parameters);

        return parsePortIndex(parameters, totalNumberOfPorts);
    }

    private static int parseInputCount(Map<String, String> parameters) throws ParseException {
        // An absent count counts as zero, but a present non-numeric or null value becomes a
        // ParseException with offset 0.
        if (!parameters.containsKey(PARAM_INPUT_NBR_OF_INPUTS)) {
            return 0;
        }
        String nbrOfInputsString = parameters.get(PARAM_INPUT_NBR_OF_INPUTS);
        try {
            return Integer.parseInt(nbrOfInputsString);
        } catch (NumberFormatException e) {
            throw new ParseException("Unable to parse number of inputs from "
                                     + nbrOfInputsString, 0);
        }
    }

    private static int parseOutputCount(Map<String, String> parameters) throws ParseException {
        if (!parameters.containsKey(PARAM_INPUT_NBR_OF_OUTPUTS)) {
            return 0;
        }
        String nbrOfOutPutsString = parameters.get(PARAM_INPUT_NBR_OF_OUTPUTS);
        try {
            return Integer.parseInt(nbrOfOutPutsString);
        } catch (NumberFormatException e) {
            throw new ParseException("Unable to parse number of outputs from "
                                     + nbrOfOutPutsString, 0);
        }
    }

    private static List<IOPortOptions> parsePortIndex(Map<String, String> parameters,
                                                      int totalNumberOfPorts) {
        List<IOPortOptions> ports = new ArrayList<>();

        for (int portIndex = 0; portIndex < totalNumberOfPorts; portIndex++) {
            String usage = parameters.get(String.format(Locale.US, PARAM_IO_PORT_USAGE_FORMAT, portIndex));
            String directionString = parameters.get(String.format(Locale.US, PARAM_IO_PORT_DIRECTION_FORMAT, portIndex));
            // A missing direction gives UNKNOWN, because equalsIgnoreCase returns false for null.
            IOPortOptions.IODirection direction = IOPortOptions.IODirection.fromString(directionString);
            int pulseTime = parseOutputPulseTime(parameters, portIndex);

            IOPortOptions options = new IOPortOptions(portIndex, usage, direction, pulseTime);
            ports.add(options);
        }

        // Wrapped so callers cannot add or remove ports.
        return Collections.unmodifiableList(ports);
    }

    private static int parseOutputPulseTime(Map<String, String> parameters, int portIndex) {
        String pulseTimeString =
            parameters.get(
                String.format(Locale.US, PARAM_IOPORT_OUTPUT_PULSETIME_FORMAT, portIndex)
            );

        // An absent parameter and a value not matching the pattern both give DURATION_UNSET.
        if (pulseTimeString == null) {
            return DURATION_UNSET;
        }

        Matcher matcher = OUTPUT_DURATION_PATTERN.matcher(pulseTimeString);

        if (!matcher.matches()) {
            return DURATION_UNSET;
        }

        String suffix = matcher.group(2);
        int baseDuration = 0;

        // The regex limits group 1 to digits, so only values too large for an int, such as
        // 99999999999s, reach this catch.
        try {
            baseDuration = Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException e) {
            AxisLog.w("Failed to parse IO port output duration as integer, format " + pulseTimeString);
            return DURATION_UNSET;
        }

        // Scales both units to a common one: 5h gives 50 and 2s gives 2000.
        switch (suffix) {
            case OUTPUT_DURATION_HUNDREDTHS_OF_A_SECOND_SUFFIX:
                return baseDuration * 10;
            case OUTPUT_DURATION_SECONDS_SUFFIX:
                return baseDuration * 1000;
            default:
                AxisLog.d("Unhandled suffix parsing IO port duration, format"
                          + pulseTimeString);
                return DURATION_UNSET;
        }
    }
}
