/*
 * Feeds parameter maps built by DeviceParametersTest.params to the two parsers and checks the
 * MultiPortMultiViewStatus each returns. The full parser counts only views whose
 * Image.I<n>.Enabled is set. The simplified parser reads only the two counts and gives ports
 * precedence. A count that is not a number makes the full parser throw
 * InvalidServerResponseVapixException.
 */
package com.dortedex.acc.setup.multiportmultiview;

import static com.dortedex.acc.device.DeviceParametersTest.params;
import static org.junit.Assert.assertEquals;

import com.dortedex.lib.vapix3.InvalidServerResponseVapixException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Whether a device has several video ports, several views of one port, or neither.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiPortMultiViewParsingTest {

    @Test
    public void onlyEnabledViewsMakeAMultiViewDeviceWhichCountsAsMultiPortToo() throws Exception {
        // Four views and one source, but I1 and I3 are disabled, as "no" and as "NO", and I2 and
        // I4 are absent, so no view counts and the result is neither.
        assertEquals(MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW, MultiPortMultiViewStatusParser
                .parseMultiPortMultiViewStatus(params("Properties.Image.NbrOfViews", "4", "ImageSource.NbrOfSources", "1",
                        "Image.I1.Enabled", "no", "Image.I3.Enabled", "NO")));
        // One enabled view, I3 with "Yes", is enough, and the result is MULTI_PORT_MULTI_VIEW; no
        // value here means multi-view without multi-port.
        assertEquals(MultiPortMultiViewStatus.MULTI_PORT_MULTI_VIEW, MultiPortMultiViewStatusParser
                .parseMultiPortMultiViewStatus(params("Properties.Image.NbrOfViews", "4", "ImageSource.NbrOfSources", "1",
                        "Image.I3.Enabled", "Yes")));
        // Four sources with a single view is multi-port only.
        assertEquals(MultiPortMultiViewStatus.MULTI_PORT_NOT_MULTI_VIEW, MultiPortMultiViewStatusParser
                .parseMultiPortMultiViewStatus(params("Properties.Image.NbrOfViews", "1", "ImageSource.NbrOfSources", "4")));
    }

    @Test
    public void theSimplifiedReadingCountsViewsWithoutAskingWhetherTheyAreOnAndPortsFirst() throws Exception {
        // Four views and one source is multi-view with no Enabled keys present; with two sources
        // the ports win even with four views; an empty map is neither.
        assertEquals(MultiPortMultiViewStatus.MULTI_PORT_MULTI_VIEW, MultiPortMultiViewStatusSimplifiedParser
                .parseMultiPortMultiViewStatus(params("Properties.Image.NbrOfViews", "4", "ImageSource.NbrOfSources", "1")));
        assertEquals(MultiPortMultiViewStatus.MULTI_PORT_NOT_MULTI_VIEW, MultiPortMultiViewStatusSimplifiedParser
                .parseMultiPortMultiViewStatus(params("Properties.Image.NbrOfViews", "4", "ImageSource.NbrOfSources", "2")));
        assertEquals(MultiPortMultiViewStatus.NOT_MULTI_PORT_NOT_MULTI_VIEW,
                MultiPortMultiViewStatusSimplifiedParser.parseMultiPortMultiViewStatus(params()));
    }

    @Test(expected = InvalidServerResponseVapixException.class)
    public void aCountThatIsNoNumberIsAnInvalidAnswer() throws Exception {
        // "two" cannot be read as a source count, so the answer is rejected as invalid.
        MultiPortMultiViewStatusParser.parseMultiPortMultiViewStatus(params("ImageSource.NbrOfSources", "two"));
    }
}
