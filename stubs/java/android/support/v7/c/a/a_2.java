package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Stand-in for the support library's AppCompatColorStateListInflater (obfuscated name a_2), as
 * android/support/v7/c/a/b.java calls it: createFromXml(Resources, XmlPullParser, Theme) is a(...).
 * It hands the call to the framework (ColorStateList.createFromXml; b calls it below API 23 only).
 */
public final class a_2 {
    public static ColorStateList a(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        return ColorStateList.createFromXml(resources, parser);
    }
}
