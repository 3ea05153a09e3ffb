/*
 * Stand-in for the game's billing server behind http://billing.example/product, which
 * HPActivity.syncPayToServer reports each Google Play order to. It recomputes the request's
 * sign with the shared check key and answers {"result":1} when it matches, {"result":0} when not.
 * Runs on this machine's loopback; a hosts setting points billing.example at it.
 */
package com.example.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class BillingServer
{
	private final HttpServer mServer;
	private final String mCheckKey;

	public BillingServer(int port, String checkKey) throws IOException
	{
		mCheckKey = checkKey;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/product", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				byte[] body = ("{\"result\":" + (signMatches(exchange.getRequestURI().getRawQuery()) ? 1 : 0) + "}")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private boolean signMatches(String query)
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String preSign = p.get("app_id") + p.get("transaction") + p.get("platform") + p.get("area")
				+ p.get("player") + p.get("shopType") + mCheckKey;
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(preSign.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, md5)).equals(p.get("sign"));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
