package com.dortedex.acc.whatsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.dortedex.acc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureXmlParserTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsEveryFeatureOfTheFeaturesFileInOrder() {
        List<Feature> features = new FeatureXmlParser(context).getWhatsNewFeatures();

        assertEquals(3, features.size());
        assertEquals(context.getString(R.string.whats_new_feature_tv_title), features.get(0).getTitle());
        assertEquals(context.getString(R.string.whats_new_feature_door_station_description), features.get(1).getDescription());
        assertEquals(context.getString(R.string.whats_new_feature_multiview_title), features.get(2).getTitle());
        for (Feature feature : features) {
            assertNotNull(feature.getImage());
        }
    }

    @Test
    public void aFeatureNamingNoStringIsLeftOutAndAMissingImageLeavesItWithoutOne() throws Exception {
        // As aapt compiles it: no whitespace between the elements.
        String xml = "<features>"
                + "<feature><title>whats_new_feature_tv_title</title><description>no_such_string</description>"
                + "<image>whats_new_feature_tv</image></feature>"
                + "<feature><image>no_such_drawable</image><title>whats_new_feature_multiview_title</title>"
                + "<description>whats_new_feature_multiview_description</description></feature>"
                + "</features>";

        List<Feature> features = new FeatureXmlParser(context, parserOf(xml)).getWhatsNewFeatures();

        assertEquals(1, features.size());
        assertEquals(context.getString(R.string.whats_new_feature_multiview_description), features.get(0).getDescription());
        assertNull(features.get(0).getImage());
    }

    @Test
    public void aBrokenFileGivesNoFeatures() throws Exception {
        String xml = "<features><feature><title>whats_new_feature_tv_title</title>"
                + "<description>whats_new_feature_tv_description</description></feature><feature><title>";

        assertTrue(new FeatureXmlParser(context, parserOf(xml)).getWhatsNewFeatures().isEmpty());
    }

    /**
     * A resource parser over the given text.
     */
    private static XmlResourceParser parserOf(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return (XmlResourceParser) Proxy.newProxyInstance(FeatureXmlParserTest.class.getClassLoader(),
                new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        return null;
                    }
                    try {
                        return method.invoke(parser, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
