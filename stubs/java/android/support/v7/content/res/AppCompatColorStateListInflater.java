package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for the support library's AppCompatColorStateListInflater, with the
 * createFromXml(Resources, XmlPullParser, Theme) that AppCompatResources calls. It hands the call to the
 * framework (ColorStateList.createFromXml; AppCompatResources calls it below API 23 only).
 */
public final class AppCompatColorStateListInflater {
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // The theme argument is ignored; the library's inflater resolves themed attributes with
        // it.
        return ColorStateList.createFromXml(resources, parser);
    }
}
