package com.ixsavan.ovipush.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Ovipush push server, which is not part of this project: a small HTTP server on
 * loopback that accepts each registration {@link LocationUploader} POSTs (form fields ak, pk, udid,
 * regId), records it and answers 200 "OK".
 */
public class PushServerStub
{
	private final HttpServer server;
	private final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();

	/** Starts the stub on the given loopback port (0 picks a free one). */
	public PushServerStub(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** The address to put in the "server_url" preference. */
	public String getUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/register";
	}

	public synchronized List<Map<String, String>> getRegistrations()
	{
		return new ArrayList<Map<String, String>>(registrations);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		if (!"POST".equals(exchange.getRequestMethod()))
		{
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0;)
			body.write(buffer, 0, n);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		synchronized (this)
		{
			registrations.add(fields);
		}
		System.out.println("registration " + fields);
		byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Usage: PushServerStub [port], default 8089. */
	public static void main(String[] args) throws IOException
	{
		PushServerStub stub = new PushServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Push server stand-in listening on " + stub.getUrl());
	}
}
