/*
 * Reads the list of new-feature entries from an XML resource and resolves each entry's text and
 * image names into app resources. getWhatsNewFeatures drives extractFeatures, which hands every
 * start tag to extractFeature. That method gathers the title, description and image until the
 * closing feature tag. Entries lacking a title or description are dropped, and any parse failure
 * yields an empty list.
 */
package com.dortedex.acc.whatsnew;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeatureXmlParser {

  private static final String RES_TYPE_DRAWABLE = "drawable";
  private static final String RES_TYPE_STRING = "string";

  private static final String FEATURE = "feature";
  private static final String TITLE = "title";
  private static final String DESCRIPTION = "description";
  private static final String IMAGE = "image";

  private static final int WHATS_NEW_FEATURES_XML = R.xml.whatsnewfeatures;


  private final XmlResourceParser xmlParser;
  private final Context context;

  FeatureXmlParser(Context context) {
    this.context = context;
    xmlParser = context.getResources().getXml(R.xml.whatsnewfeatures);
  }

  /**
   * Lets a caller supply the parser instead of loading the bundled resource.
   */
  FeatureXmlParser(Context context, XmlResourceParser expectedXmlResourceParser) {
    this.context = context;
    this.xmlParser = expectedXmlResourceParser;
  }

  public List<Feature> getWhatsNewFeatures() {
    List<Feature> features;
    try {
      features = extractFeatures();
    } catch (XmlPullParserException | IOException e) {
      AxisLog.exception(e);
      features = Collections.emptyList();
    } finally {
      // The parser is closed on every path, so an instance can serve only one call.
      xmlParser.close();
    }
    return features;
  }

  private List<Feature> extractFeatures() throws XmlPullParserException, IOException {

    List<Feature> featureList = new ArrayList<>();
    int eventType;
    do {
      eventType = xmlParser.next();
      // Each start tag seen here starts a new feature. extractFeature consumes events up to the
      // next feature end tag, so the outer loop resumes after it.
      if (eventType == XmlPullParser.START_TAG) {
        Feature feature = extractFeature();
        if (feature != null) {
          featureList.add(feature);
        }
      }
    } while (eventType != XmlPullParser.END_DOCUMENT);

    return featureList;
  }

  private Feature extractFeature() throws XmlPullParserException, IOException {

    String title = null;
    String description = null;
    Drawable image = null;

    int eventType;
    String elementName;

    do {
      eventType = xmlParser.next();
      elementName = xmlParser.getName();

      if (eventType == XmlPullParser.START_TAG) {
        switch (elementName) {
          case TITLE:
            // nextText reads the element's text and leaves the parser on its end tag. The text is
            // a resource name, looked up as a string.
            title = parseStringToStringResource(xmlParser.nextText());
            break;
          case DESCRIPTION:
            description = parseStringToStringResource(xmlParser.nextText());
            break;
          case IMAGE:
            image = parseStringToDrawable(xmlParser.nextText());
            break;
          default:
            break;
        }
      }
    } while (!elementName.equals(FEATURE) || eventType != XmlPullParser.END_TAG);

    // The image may be missing; in that case the feature is kept with a null image.
    if (title != null && description != null) {
      return new Feature(title, description, image);
    } else {
      AxisLog.e("Fields were unexpectedly null. \nTitle: " + title + "\nDescription: " + description);
      // Return null if parsing fails. This prevents a crash.
      return null;
    }
  }

  private Drawable parseStringToDrawable(String string) {
    int drawableRes = context.getResources()
        .getIdentifier(string, RES_TYPE_DRAWABLE, context.getPackageName());

    // getIdentifier returns 0 when no resource has that name, so a positive value means it was
    // found.
    if (drawableRes > 0) {
      return ResourcesCompat.getDrawable(context.getResources(), drawableRes, null);
    } else {
      return (Drawable) resourceError(string, Drawable.class);
    }
  }

  private String parseStringToStringResource(String string) {
    int stringRes = context.getResources()
        .getIdentifier(string, RES_TYPE_STRING, context.getPackageName());

    if (stringRes > 0) {
      return context.getResources().getString(stringRes);
    } else {
      return (String) resourceError(string, String.class);
    }
  }

  /**
   * Logs the missing name and resource type, then returns null so callers can cast it to either
   * resource type.
   */
  private Object resourceError(String string, Class resource) {
    AxisLog.e("No " + resource.getSimpleName() + " resource was found with the name " +
        string + ", please re-check.");
    return null;
  }
}
