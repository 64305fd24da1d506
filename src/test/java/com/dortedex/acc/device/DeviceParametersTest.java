/*
 * Checks the parsers that turn a device's parameter map into a product type, a number of video
 * sources, an aspect ratio and usable resolutions, and checks how versions compare. Each test
 * builds its own map with params and compares the parser's answer to a fixed value, so the tests
 * share no state.
 */
package com.dortedex.acc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortedex.acc.device.producttype.ProductType;
import com.dortedex.acc.device.producttype.ProductTypeParser;
import com.dortedex.acc.device.resolution.AspectRatioParser;
import com.dortedex.acc.device.resolution.ResolutionConverter;
import com.dortedex.acc.device.resolution.ResolutionFilter;
import com.dortedex.acc.device.videosource.VideoSourceParser;
import com.dortedex.lib.data.Version;
import com.dortedex.lib.media.data.AspectRatio;
import com.dortedex.lib.media.data.Resolution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The rules the login and installation rest on when they read a device's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceParametersTest {

    /** A device's parameters, given as name, value, name, value, … */
    public static Map<String, String> params(String... namesAndValues) {
        // Reads the arguments in pairs, name first. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value. A name given twice keeps its later
        // value, because HashMap.put replaces the earlier one.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void productTypeRefusesSpeakersBeforeMatchingCameras() {
        // The first two types map to their own product types. The third contains the camera text
        // word for word and still gives UNSUPPORTED. An empty map also gives UNSUPPORTED rather
        // than throwing.
        assertEquals(ProductType.CAMERA, ProductTypeParser.parseProductType(params("Brand.ProdType", "Network Camera")));
        assertEquals(ProductType.DOOR_STATION,
                ProductTypeParser.parseProductType(params("Brand.ProdType", "Network Video Door Station")));
        assertEquals(ProductType.UNSUPPORTED,
                ProductTypeParser.parseProductType(params("Brand.ProdType", "Network Camera Speaker")));
        assertEquals(ProductType.UNSUPPORTED, ProductTypeParser.parseProductType(params()));
    }

    @Test
    public void oldFirmwareWithoutTiltCountsOneViewAndSourcesWinOverViews() {
        // The same four views count as one on 5.40.1 and as four on 6.50.1, so the view count is
        // used only from some firmware between those two. The keys differ in case ("properties."
        // against "Properties."), and HashMap lookups are case-sensitive, so each key must match
        // exactly what the parser asks for.
        assertEquals(1, VideoSourceParser.parseNumberOfVideoSources(
                params("properties.Image.NbrOfViews", "4", "Properties.Firmware.Version", "5.40.1")));
        assertEquals(4, VideoSourceParser.parseNumberOfVideoSources(
                params("properties.Image.NbrOfViews", "4", "Properties.Firmware.Version", "6.50.1")));
        // With both counts present, the three sources win over the two views.
        assertEquals(3, VideoSourceParser.parseNumberOfVideoSources(params("properties.Image.NbrOfViews", "2",
                "ImageSource.NbrOfSources", "3", "Properties.Firmware.Version", "9.80.1")));
    }

    @Test
    public void aspectRatioFallsBackToTheSensorOfSourceZero() {
        // Source 0 takes its ratio from its sensor parameter. For source 1, with nothing to read,
        // the result is AspectRatio.UNKNOWN rather than null.
        assertEquals(AspectRatio.calculate(16, 9), AspectRatioParser.parseAspectRatio(
                params("ImageSource.I0.Sensor.AspectRatio", "16:9"), 0));
        assertEquals(AspectRatio.UNKNOWN, AspectRatioParser.parseAspectRatio(params(), 1));
    }

    @Test
    public void analogResolutionsNeedTheirVideoMode() {
        // 4CIF has no fixed height: PAL gives 704x528 and NTSC gives 704x480.
        assertEquals(new Resolution(704, 528), ResolutionConverter.parseResolution("4CIF", "PAL"));
        assertEquals(new Resolution(704, 480), ResolutionConverter.parseResolution("4CIF", "NTSC"));
        // A size written as WxH ignores the mode, yet with a null mode even 1280x720 gives null.
        assertEquals(new Resolution(1280, 720), ResolutionConverter.parseResolution("1280x720", "PAL"));
        assertEquals(null, ResolutionConverter.parseResolution("1280x720", null));
    }

    @Test
    public void usableResolutionsAreAspectGroupsOfTwoWithALowOne() {
        // The list groups by ratio: 1920x1080 with 640x360 (16:9), 1280x960 with 800x600 (4:3),
        // and 320x320 alone (1:1).
        Set<Resolution> usable = ResolutionFilter.filterUsableResolutions(Arrays.asList(new Resolution(1920, 1080),
                new Resolution(640, 360), new Resolution(1280, 960), new Resolution(800, 600), new Resolution(320, 320)));
        // A single 16:9 size forms a group of one, so nothing is usable.
        assertEquals(Collections.emptySet(), ResolutionFilter.filterUsableResolutions(
                Collections.singletonList(new Resolution(1920, 1080))));
        assertTrue(usable.contains(new Resolution(640, 360)));
        assertTrue(usable.contains(new Resolution(1920, 1080)));
        // 320x320 has no partner of its ratio and is dropped.
        assertFalse(usable.contains(new Resolution(320, 320)));
    }

    @Test
    public void versionsCompareByPartWithMissingPartsAsZero() {
        // "5.50" reads as 5.50.0, so the two are equal and the check holds.
        assertTrue(Version.fromString("5.50").isGreaterThanOrEqual(Version.fromString("5.50.0")));
        // Parts compare as numbers: 10 beats 9, although "10" sorts before "9" as text.
        assertTrue(Version.fromString("10.2").isGreaterThanOrEqual(Version.fromString("9.80.1")));
        // Whatever follows the third part, 5.40 is below 5.50.
        assertFalse(Version.fromString("5.40.9_beta").isGreaterThanOrEqual(new Version(5, 50)));
        // Unlike fromString, this variant maps the text "unknown" to the UNKNOWN_VERSION constant.
        assertEquals(Version.UNKNOWN_VERSION, Version.fromStringAllowUnknownVersion("unknown"));
    }
}
