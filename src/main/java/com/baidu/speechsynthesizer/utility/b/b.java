/*
 * Fetches and caches an OAuth 2.0 client-credentials access token for an API key and secret key
 * pair, held in one shared instance per process. Callers set the keys with a(String, String), then
 * call a(), which refreshes the token under the instance lock when it is missing or past its
 * expiry. A refresh builds a new HTTP client, POSTs the credentials as query parameters, and on a
 * 200 response reads access_token and expires_in from the JSON body. HTTPS uses the platform's
 * default trusted certificates with strict host name checks, through the proxy that ConnectManager
 * reports, if any.
 */
package com.baidu.speechsynthesizer.utility.b;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class b
{
    // singleton instance
    private static b instance = null;

    // API key and secret key used to request the token
    private String apiKey;
    private String secretKey;

    // access token
    private String token;

    // token expiry, in System.nanoTime() units
    private long expiry;

    /**
     * Application context, so the instance does not keep a reference to whatever context its first
     * caller passed; it is used to look up the proxy settings.
     */
    private Context context;
    /**
     * The method is synchronized on the class, so two first callers cannot build two instances.
     * Later calls ignore their context argument.
     */
    public static synchronized b a(Context context)
    {
        if (instance == null)
            instance = new b(context);
        return instance;
    }
    private b(Context context)
    {
        this.context = context.getApplicationContext();
    }
    /**
     * Clears the cached token when either key changes, so a token fetched for old credentials is
     * not returned for new ones. TextUtils.equals treats two nulls as equal, so setting the same
     * pair again keeps the cached token.
     */
    public final void a(String apiKey, String secretKey)
    {
        if ((!TextUtils.equals(apiKey, this.apiKey)) ||
                (!TextUtils.equals(secretKey, this.secretKey))) {
            b();
        }
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    /**
     * Returns null without a network call when either key is null or empty. Otherwise it may block
     * on an HTTP request. A failed refresh keeps the previous token, so the result can be null or
     * an expired token.
     */
    public String a()
    {
        // The token itself is printed only when it is null or empty; a present token shows as
        // asterisks, next to whether each key is empty.
        SpeechLogger.logD(String.format("getToken token is %1$s,%2$s,%3$s", TextUtils.isEmpty(this.token) ? this.token : "***", TextUtils.isEmpty(this.apiKey), TextUtils.isEmpty(this.secretKey)));

        if ((TextUtils.isEmpty(this.apiKey)) || (TextUtils.isEmpty(this.secretKey))) {
            return null;
        }

        synchronized (this)
        {
            // The check and refresh are inside the lock so concurrent callers trigger only one
            // request. Clearing the token alone forces a fetch, whatever nanoTime returns.
            if ((TextUtils.isEmpty(this.token)) || (System.nanoTime() >= this.expiry)) {
                requestToken(this.apiKey, this.secretKey);
            }
        }

        return this.token;
    }

    /**
     * Forgets the token so the next a() fetches a new one; a(String, String) calls this when the
     * keys change.
     */
    public void b()
    {
        this.token = null;
        this.expiry = 0L;
    }

    /**
     * Only a 200 response is parsed. On any other status or an IO error, the token and expiry keep
     * their previous values.
     */
    private void requestToken(String apiKey, String secretKey)
    {
        // Each request gets its own client and connection manager, shut down in the finally block
        // below.
        HttpClient client = createHttpClient();
        String url = buildTokenUrl(apiKey, secretKey);
        HttpPost post = new HttpPost(url);
        try
        {
            HttpResponse response = client.execute(post);
            // The body is read before the status is checked, so the response entity is consumed on
            // every status.
            String result = EntityUtils.toString(response.getEntity());
            SpeechLogger.logV(String.format(Locale.getDefault(), "token response code:%1$d", response.getStatusLine().getStatusCode()));

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                parseTokenResponse(result);
        }
        catch (ClientProtocolException e) {
            SpeechLogger.logD(e.toString());
        } catch (IOException e) {
            SpeechLogger.logD(e.toString());
        } finally {
            // Closes the connections this client opened; the client is not used again after this.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Each field is applied on its own. A response with access_token but no expires_in leaves the
     * expiry unchanged. A non-integer expires_in throws after the token has already been replaced.
     */
    private void parseTokenResponse(String obj)
    {
        try {
            JSONObject result = new JSONObject(obj);
            if (result.has("access_token")) {
                this.token = result.getString("access_token");
                SpeechLogger.logD("token received");
            }
            if (result.has("expires_in")) {
                int expires = result.getInt("expires_in");
                // expiry is capped at one day
                this.expiry = (System.nanoTime() + Math.min(expires, 86400L) * 1000000000L);
                SpeechLogger.logD("expires " + expires);
            }
        } catch (JSONException e) {
            SpeechLogger.logD(e.toString());
        }
    }

    /**
     * Form-encodes the three parameters in UTF-8 in this order; keys k and s give
     * grant_type=client_credentials&client_id=k&client_secret=s. The credentials travel in the
     * query string and the POST has no body.
     */
    private String buildTokenUrl(String apiKey, String secretKey)
    {
        List nvps = new LinkedList();
        nvps.add(new BasicNameValuePair("grant_type", "client_credentials"));
        nvps.add(new BasicNameValuePair("client_id", apiKey));
        nvps.add(new BasicNameValuePair("client_secret", secretKey));
        String url = "https://openapi.baidu.com/oauth/2.0/token?";
        return url + URLEncodedUtils.format(nvps, "utf-8");
    }

    private HttpClient createHttpClient()
    {
        // Any failure while building this client, from the key store, the TLS setup or a
        // non-numeric proxy port in Integer.valueOf, is swallowed. A default DefaultHttpClient is
        // then returned without these timeouts, proxy or socket factory.
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store for the superclass; trust decisions
            // come from the system trust managers set up in TlsSocketFactory.
            trustStore.load(null, null);

            SSLSocketFactory socketFactory = new TlsSocketFactory(trustStore);
            // Strict verification requires a certificate name to match the host, with a wildcard
            // covering only one subdomain level.
            socketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            ConnectManager connectManager = new ConnectManager(context);
            String host = connectManager.getProxy();
            String portStr = connectManager.getProxyPort();
            // The proxy is applied only when ConnectManager reports a non-empty host.
            if(!TextUtils.isEmpty(host)) {
                SpeechLogger.logD("host: " + host + ",port: " + portStr);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Integer.valueOf(portStr)));
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // Connect and read timeouts are both 30 seconds, which bounds each network step of a
            // refresh.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));

            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(cm, params);
        }
        catch (Exception ignored)
        {    }
        // fall back to a plain client if the custom one cannot be built
        return new DefaultHttpClient();
    }

    // SSL socket factory backed by a TLS context using the system trust managers
    private class TlsSocketFactory extends SSLSocketFactory
    {
        /**
         * The field initializer runs right after super(trustStore) and before the rest of the
         * constructor, so init below can use it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore trustStore)
                throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
        {
            super(trustStore);

            TrustManager tm = new TrustManager() {};
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            // A null key store makes the factory use the platform's default trusted certificates.
            tmf.init((KeyStore) null);
            TrustManager[] tms = tmf.getTrustManagers();
            // If the factory yields no trust managers, the context gets a single TrustManager with
            // no methods rather than an empty array.
            if (tms.length == 0) {
                tms = new TrustManager[] { tm };
            }

            // With no key managers, no client certificate is offered; a null SecureRandom lets the
            // provider pick its own.
            this.sslContext.init(null, tms, null);
        }

        /**
         * Both overrides create sockets from the TLS context built here, not from the superclass's
         * own context. The socket layered over a proxy's is checked against the host with the
         * hostname verifier, as the superclass checks a direct connection.
         */
        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException
        {
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory()
                    .createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket()
                throws IOException
        {
            // Returns an unconnected socket from the TLS context; connecting it is left to the
            // caller.
            return this.sslContext.getSocketFactory().createSocket();
        }
    }
}
