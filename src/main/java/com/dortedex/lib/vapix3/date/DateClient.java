package com.dortedex.lib.vapix3.date;

import com.dortedex.lib.vapix3.VapixDevice;
import com.dortedex.lib.vapix3.VapixHttpClient;
import com.dortedex.lib.vapix3.VapixTextAnswer;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import bolts.CancellationToken;
import bolts.Task;

/**
 * Sets the device clock through the older date CGI, for devices without the time API.
 */
public class DateClient {
    private static final String PATH = "/axis-cgi/date.cgi";

    private final VapixHttpClient httpClient = new VapixHttpClient();

    /**
     * GET date.cgi?action=set&amp;year=..&amp;month=..&amp;day=..&amp;hour=..&amp;minute=..&amp;second=.. with the
     * calendar's fields as they read in its own time zone (month 1-12, hour 0-23), which is the
     * device's local time once its time zone matches; the device answers "OK".
     */
    public Task<Void> setDateAndTimeAsync(final VapixDevice device, final Calendar calendar,
                                          final CancellationToken cancellationToken) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String path = String.format(Locale.US,
                        "%s?action=set&year=%d&month=%d&day=%d&hour=%d&minute=%d&second=%d", PATH,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                VapixTextAnswer.requireOk(httpClient.getText(device, path, cancellationToken), device, "Date set");
                return null;
            }
        }, cancellationToken);
    }
}
