/*
 * Checks that UpdataInfoParser reads the version and the download url from an update XML document
 * given as a byte stream. The test runs under Robolectric with a plain Application. The
 * description element is present but not asserted.
 */
package com.example.appupdate;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdataInfoParserTest {

	@Test
	public void updateXmlGivesVersionAndUrl() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><info><version>2.1</version>"
				+ "<url>http://update.example:8080/jyapi/app/smartlock.apk</url><description>新版</description></info>";
		// The text is encoded as UTF-8 to match the XML declaration, which matters for the
		// non-ASCII description.
		UpdataInfo info = UpdataInfoParser.getUpdataInfo(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("2.1", info.getVersion());
		assertEquals("http://update.example:8080/jyapi/app/smartlock.apk", info.getUrl());
	}
}
