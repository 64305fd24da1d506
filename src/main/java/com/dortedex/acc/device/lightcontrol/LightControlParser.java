/*
 * Decides light-control support from a device parameter map: LIGHT_CONTROL_PARAMETERS names the
 * single parameter to fetch, and parseLightControlSupport reads it back.
 */
package com.dortedex.acc.device.lightcontrol;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class LightControlParser {

  private static final String PARAM_CONTROL_LIGHT_SUPPORT = "Properties.LightControl.LightControl";
  private static final String YES  = "yes";

  public final static Set<String> LIGHT_CONTROL_PARAMETERS = Collections.unmodifiableSet(new HashSet<String>() {{
    add(PARAM_CONTROL_LIGHT_SUPPORT);
  }});

  private LightControlParser() {}

  public static boolean parseLightControlSupport(Map<String, String> paramMap) throws ParseException {
    String isLightControlSupported = paramMap.get(PARAM_CONTROL_LIGHT_SUPPORT);
    // A missing parameter is an error, with offset 0, not a plain "unsupported".
    if(isLightControlSupported == null) {
      throw new ParseException(PARAM_CONTROL_LIGHT_SUPPORT + " didn't exist!", 0);
    }
    // Exact, case-sensitive match, so "Yes" or "no" both give false.
    return YES.equals(isLightControlSupported);
  }
}
