/*
 * Runs a local HTTPS server on the login host and port. It checks that
 * JYYLSDKPost.ApiuserLoginPost sends a POST with the query "action=ApiuserLogin" and a JSON body
 * holding the user id and password, and that it returns the server's reply body unchanged. The
 * handler stores the method, query and body in the request array, and the assertions read them
 * after the call returns.
 */
package com.jalnorix.sdk;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JYYLSDKPostTest {

	@Test
	public void loginPostsItsValuesToTheLoginUrlAndReturnsTheReply() throws Exception {
		// Holds the method, query string and body text, in that order; the handler fills it on the
		// server's thread.
		final String[] request = new String[3];
		// Binding needs the login host name to resolve to an address of this machine, and the port
		// must be free.
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.lockcloud.example"), 8080), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/jyapi/user.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				request[0] = exchange.getRequestMethod();
				request[1] = exchange.getRequestURI().getQuery();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[256];
				// The body is read until read returns -1, so the whole JSON text is captured
				// whatever its length.
				for (int len; (len = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, len);
				}
				request[2] = body.toString("UTF-8");
				byte[] reply = "{\"error_code\":0,\"error_msg\":\"ok\",\"accessToken\":\"t1\"}".getBytes("UTF-8");
				// The exact length is declared before writing, so the client reads exactly the
				// reply's bytes.
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		try {
			String result = JYYLSDKPost.ApiuserLoginPost("13800000000", "pw123", "YOUR_APP_ID", "YOUR_APP_SECRET", "Android");
			assertEquals("{\"error_code\":0,\"error_msg\":\"ok\",\"accessToken\":\"t1\"}", result);
			assertEquals("POST", request[0]);
			assertEquals("action=ApiuserLogin", request[1]);
			JSONObject sent = new JSONObject(request[2]);
			assertEquals("13800000000", sent.getString("userId"));
			assertEquals("pw123", sent.getString("password"));
		} finally {
			// The server is stopped in finally, so the port is released even when an assertion
			// fails.
			server.stop(0);
		}
	}
}
