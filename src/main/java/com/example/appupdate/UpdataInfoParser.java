package com.example.appupdate;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the update XML (&lt;version&gt; and &lt;url&gt; elements) that MainActivity fetches.
 * Elements that are absent leave their field null.
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				// A later element of the same name replaces the value read before.
				if ("version".equals(parser.getName())) {
					// nextText leaves the parser on the end tag, so the next() below moves past
					// it.
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
