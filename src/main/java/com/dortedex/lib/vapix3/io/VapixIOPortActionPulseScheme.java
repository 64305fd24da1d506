package com.dortedex.lib.vapix3.io;

/**
 * A sequence of I/O port actions in the port CGI's notation: "/" sets the port active, "\" sets
 * it inactive and a number waits that many milliseconds, e.g. "/7000\".
 */
public class VapixIOPortActionPulseScheme {
    private final String scheme;

    private VapixIOPortActionPulseScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    @Override
    public String toString() {
        return scheme;
    }

    public static class Builder {
        private final StringBuilder scheme = new StringBuilder();

        public Builder pulseUp() {
            scheme.append('/');
            return this;
        }

        public Builder pulseDown() {
            scheme.append('\\');
            return this;
        }

        public Builder delay(int millis) {
            scheme.append(millis);
            return this;
        }

        public VapixIOPortActionPulseScheme build() {
            return new VapixIOPortActionPulseScheme(scheme.toString());
        }
    }
}
