package com.dataeye.stubs;

import com.dataeye.data.DCConfig;
import com.dataeye.data.DCReqConfig;
import com.dataeye.data.DCReqConfigParams;
import com.dataeye.data.DCRespConfigParams;
import com.dataeye.data.DCSync;
import com.dataeye.protocol.JceInputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the SDK's own analytics server, which can't be had here: a plain local server, not
 * a rebuild of it. stubs/hosts points the server names in the code at 127.0.0.1, where this listens
 * on port 80 (POST /dc/cfg_b, POST /dc/sync_adr) and port 8001 (POST /config/update). It decodes
 * each request with the project's own data classes and keeps what it received for its caller; it
 * answers from what its caller set: the upload config's intervals, the online parameters (their
 * etag derived from their content) and the status given to syncs.
 */
public class ServerStandIn {
	public final List<DCReqConfig> configRequests = Collections.synchronizedList(new ArrayList<DCReqConfig>());
	public final List<DCReqConfigParams> paramsRequests = Collections.synchronizedList(new ArrayList<DCReqConfigParams>());
	public final List<DCSync> syncs = Collections.synchronizedList(new ArrayList<DCSync>());

	/** the upload config's answer, in seconds as the real server sends them */
	public volatile int syncIntval = 180;
	public volatile int minSyncIntval = 60;
	public volatile int syncIntvalFirst3Mins = 60;
	public volatile int retryTime = 3;
	public volatile boolean isDebug = false;
	/** the online parameters served by /config/update */
	public volatile Map<String, String> params = new HashMap<String, String>();
	/** the HTTP status given to each sync */
	public volatile int syncStatus = 200;

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	public static ServerStandIn start() throws IOException {
		ServerStandIn standIn = new ServerStandIn();
		HttpServer main = standIn.listen(80);
		main.createContext("/dc/cfg_b", exchange -> standIn.config(exchange));
		main.createContext("/dc/sync_adr", exchange -> standIn.sync(exchange));
		standIn.listen(8001).createContext("/config/update", exchange -> standIn.params(exchange));
		return standIn;
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.start();
		servers.add(server);
		return server;
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	private void config(HttpExchange exchange) throws IOException {
		DCReqConfig request = new DCReqConfig();
		request.readFrom(new JceInputStream(body(exchange)));
		configRequests.add(request);
		ArrayList<String> hosts = new ArrayList<String>();
		hosts.add(exchange.getRequestHeaders().getFirst("Host").replaceFirst(":80$", ""));
		DCConfig config = new DCConfig();
		config.setSyncIntval(syncIntval);
		config.setMinSyncIntval(minSyncIntval);
		config.setSyncIntvalFirst3Mins(syncIntvalFirst3Mins);
		config.setRetryTime(retryTime);
		config.setIsDebug(isDebug);
		config.setIpList(hosts);
		config.setIpList1(hosts);
		config.setIpList2(hosts);
		config.setIpList3(hosts);
		config.setServerTime((int) (System.currentTimeMillis() / 1000));
		answer(exchange, 200, config.toByteArray());
	}

	private void params(HttpExchange exchange) throws IOException {
		DCReqConfigParams request = new DCReqConfigParams();
		request.readFrom(new JceInputStream(body(exchange)));
		paramsRequests.add(request);
		Map<String, String> current = new TreeMap<String, String>(params);
		String etag = Integer.toHexString(current.toString().hashCode());
		if (etag.equals(request.etag)) {
			answer(exchange, 304, new byte[0]);
			return;
		}
		DCRespConfigParams resp = new DCRespConfigParams();
		resp.setEtag(etag);
		resp.setParamsMap(current);
		ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
		gzip.write(resp.toByteArray());
		gzip.close();
		answer(exchange, 200, gzipped.toByteArray());
	}

	private void sync(HttpExchange exchange) throws IOException {
		DCSync sync = new DCSync();
		sync.readFrom(new JceInputStream(body(exchange)));
		syncs.add(sync);
		answer(exchange, syncStatus, new byte[0]);
	}

	private static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
