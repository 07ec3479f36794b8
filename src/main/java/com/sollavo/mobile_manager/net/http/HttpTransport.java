/*
 * Sends HTTP requests through an Apache HttpClient and returns response bodies as text. configure
 * builds a thread-safe connection manager with at most four connections and 20-second timeouts,
 * and registers an https scheme whose socket factory depends on allowSelfsigned. executeForString
 * adds a gzip Accept-Encoding header and runs the request through execute, which wraps failures in
 * NetworkException. A 401 becomes AccessDeniedException and any other status outside 200–203
 * becomes HttpStatusException; otherwise the possibly gzipped body is read. createPostRequest
 * builds UTF-8 XML POST requests for it.
 */
package com.sollavo.mobile_manager.net.http;

import android.net.Uri;

import com.sollavo.mobile_manager.net.error.AccessDeniedException;
import com.sollavo.mobile_manager.net.error.HttpStatusException;
import com.sollavo.mobile_manager.net.error.NetworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class HttpTransport {
	/**
	 * Replaced together with httpClient by configure; execute prunes its expired and idle
	 * connections before each request.
	 */
	private ClientConnectionManager connectionManager;
	private DefaultHttpClient httpClient;

	public HttpTransport(boolean allowSelfsigned) {
		configure(allowSelfsigned);
	}

	private static String readStream(InputStream is) throws IOException {
		Writer writer = new StringWriter();
		// Reading stops once at least 262144 chars (256 KB) have been taken. With full 32 KB reads
		// that happens after the eighth chunk, so a 300 KB body comes back as only its first
		// 262144 chars.
		char[] buffer = new char[1024 * 32];
		InputStreamReader reader = new InputStreamReader(is, "UTF-8");
		BufferedReader in = new BufferedReader(reader, 1024 * 32);
		int length = 0;
		int total = 0;
		do {
			length = in.read(buffer);
			total += length;
			if (length > 0)
				writer.write(buffer, 0, length);
		} while (length > 0 && total < 1024 * 256);
		// Closing the BufferedReader also closes the wrapped stream.
		in.close();
		return writer.toString();
	}

	private static ClientConnectionManager createConnectionManager(HttpParams params, boolean allowSelfsigned) {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		if (allowSelfsigned) {
			try {
				// no trust store of its own: certificates are checked against the platform's
				KeyStore trustKeystore = null;
				// Used with the browser-compatible hostname verifier; if building the factory
				// throws, the default socket factory below is used instead.
				SSLSocketFactory sf = new TrustStoreSocketFactory(trustKeystore);
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

				schemeRegistry.register(new Scheme("https", sf, 443));
			} catch (Exception e) {
				// fall back to the default socket factory
				schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			}
		} else
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe manager lets one transport serve requests from several threads within the
		// connection limits set in params.
		return new ThreadSafeClientConnManager(params, schemeRegistry);
	}

	private void closeIdleConnections() {
		// Drop expired and idle connections before each request
		connectionManager.closeExpiredConnections();
		// Connections idle for more than 5 seconds are closed so a stale pooled socket is not
		// reused.
		connectionManager.closeIdleConnections(5, TimeUnit.SECONDS);
	}

	private void consumeEntity(HttpEntity entity) {
		try {
			if (entity != null)
				entity.consumeContent();
		} catch (Exception e) {
			// we don't care for consuming issues
		}
	}

	private void consumeResponse(HttpResponse response) {
		try {
			// Used on error statuses; any failure here, including a response without an entity, is
			// ignored so the status exception is still thrown.
			response.getEntity().consumeContent();
		} catch (Exception e) {
			// we don't care for consuming issues
		}
	}

	private boolean isSuccessStatus(int status) {
		// Only 200 to 203 count as success: a 201 is read normally, while a 204 or 206 throws
		// HttpStatusException.
		return status >= HttpStatus.SC_OK && status < HttpStatus.SC_NO_CONTENT;
	}

	private InputStream getDecodedContent(HttpEntity entity) throws IOException {
		InputStream result = entity.getContent();
		if (result != null) {
			Header header = entity.getContentEncoding();
			if (header != null) {
				String headerValue = header.getValue();
				if (headerValue != null) {
					// contains matches any value with "gzip" in it, such as "x-gzip".
					boolean isZipped = headerValue.contains("gzip");
					if (isZipped)
						result = new GZIPInputStream(result);
				}
			}
		}
		return result;
	}

	private HttpResponse execute(HttpUriRequest request) {
		closeIdleConnections();
		HttpResponse response = null;
		try {
			response = httpClient.execute(request);
			if (response == null)
				throw new NetworkException("Couldn't get a response from the server");

			return response;
		} catch (ClientProtocolException e) {
			throw new NetworkException("HTTP protocol failure", e);
		} catch (IOException e) {
			throw new NetworkException("Network error", e);
		} catch (Exception e) {
			throw new NetworkException("Unknown exception", e);
		}
	}

	private void addGzipHeader(HttpUriRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * Executes request and returns the response body as text, read up to the
	 * supported size limit. If response status code is not within range 200...
	 * 203, consumes response entity and throws Exception.
	 */
	public String executeForString(HttpUriRequest request) {
		addGzipHeader(request);
		HttpResponse response = execute(request);
		final HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();

		if (!isSuccessStatus(status)) {
			consumeResponse(response);
			if (HttpStatus.SC_UNAUTHORIZED == status)
				throw new AccessDeniedException(request.getURI().toString());
			else
				throw new HttpStatusException(status);
		}

		// A success response without an entity yields an empty string rather than an error.
		if (entity == null)
			return "";

		try {
			return readStream(getDecodedContent(entity));
		} catch (IOException e) {
			throw new NetworkException("Couldn't get HTTP entity text", e, status);
		} finally {
			// Runs even when reading fails or stops at the size limit, so the rest of the body is
			// consumed and the connection released.
			consumeEntity(entity);
		}
	}

	public HttpUriRequest createPostRequest(Uri uri, String body) {
		final HttpPost post = new HttpPost(uri.toString());
		post.setHeader("Content-Type", "text/xml");
		// Asks the server to close the connection after each response rather than keep it alive.
		post.setHeader("Connection", "Close");
		try {
			post.setEntity(new StringEntity(body, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this branch does not run.
			throw new RuntimeException("Should not happen");
		}
		return post;
	}

	public void configure(boolean allowSelfsigned) {
		final HttpParams params = new BasicHttpParams();
		ConnManagerParams.setMaxTotalConnections(params, 4);
		// The per-route limit equals the total, so requests to one server can use all four
		// connections; a fifth concurrent request waits for one to free.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
			@Override
			public int getMaxForRoute(HttpRoute route) {
				return 4;
			}
		});
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// Disables Expect: 100-continue, so a POST body is sent at once without waiting for an
		// interim reply.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 20000 ms applies both to connecting and to each wait for data on the socket.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		connectionManager = createConnectionManager(params, allowSelfsigned);
		httpClient = new DefaultHttpClient(connectionManager, params);
	}
}
