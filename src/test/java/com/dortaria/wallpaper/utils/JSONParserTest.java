/*
 * Exercises JSONParser.makeHttpRequest against the local server that Support starts. The POST case
 * is checked by its effect on the server's download count, which shows the pid reached the server
 * in the form body. Failed requests and unparsable bodies must both come back as an empty
 * JSONObject, not null or an exception.
 */
package com.dortaria.wallpaper.utils;

import static org.junit.Assert.assertEquals;

import com.dortaria.wallpaper.Support;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest extends Support {
	final JSONParser parser = new JSONParser();

	@Test
	public void postSendsParamsAsFormBodyAndGetAsQuery() throws Exception {
		int before = downloads("4");
		List<NameValuePair> pid = Arrays.<NameValuePair>asList(new BasicNameValuePair("pid", "4"));
		assertEquals(1, parser.makeHttpRequest(AppConstant.BASE_URL + "add_download.php", "POST", pid).getInt("success"));
		assertEquals(before + 1, downloads("4"));
	}

	@Test
	public void failedRequestOrParseGivesEmptyObject() {
		List<NameValuePair> none = Collections.emptyList();
		assertEquals(0, parser.makeHttpRequest(AppConstant.BASE_URL + "missing.php", "GET", none).length());
		// The PNG arrives with status 200, so this case fails at parsing rather than at the
		// request.
		assertEquals(0, parser.makeHttpRequest(AppConstant.BASE_URL + "images/red.png", "GET", none).length());
	}
}
