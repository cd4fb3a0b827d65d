package com.solraren.video;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

public final class IndexPlayServer extends Thread implements RedirectHandler {
    private static IndexPlayServer instance;
    private ServerSocket serverSocket;
    public String charset;
    /**
     * Remote URLs by play index, with a trailing duration parameter removed. Each buildPlayList
     * call replaces the whole list, and handler threads read it.
     */
    List urls;
    PlayHook callback;
    /**
     * Advances on every bind attempt, failed ones included, and never resets, so a rebind after an
     * error continues upward from the last port tried.
     */
    private int nextPort;
    private final int basePort;

    static {
        IndexPlayServer.instance = null;
    }

    /**
     * Binds and starts the accept thread at once, so getInstance returns a server that is already
     * listening if a bind succeeded.
     */
    private IndexPlayServer() {
        this.basePort = 7890;
        this.nextPort = 7890;
        this.charset = "GBK";
        this.urls = new ArrayList();
        this.callback = null;
        this.bindPort();
        this.start();
    }

    public static IndexPlayServer getInstance() {
        if (IndexPlayServer.instance == null) {
            IndexPlayServer.instance = new IndexPlayServer();
        }
        return IndexPlayServer.instance;
    }

    /**
     * Returns the text after the first "name=" up to the next '&' or the end, or null when absent.
     * For example, "index" on "/play?index=3&duration=60" gives "3". It is a plain substring
     * search, so a longer key that ends in the same name also matches.
     */
    private static String extractParam(final String uri, final String name) {
        String param = null;
        final String key = String.valueOf(name) + "=";
        if (uri.contains(key)) {
            final int pos = uri.indexOf(key);
            param = uri.substring(pos + key.length());
            if (param.contains("&")) {
                final int pos2 = param.indexOf("&");
                param = param.substring(0, pos2);
            }
        }
        return param;
    }

    static void closeSocket(final Socket socket) {
        try {
            socket.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(socket + "\u79bb\u5f00\u4e86HTTP\u670d\u52a1\u5668");
    }

    /**
     * Tries up to ten ports from nextPort, on loopback only, and stops at the first bind that
     * succeeds; the first startup tries 7890 through 7899. If all ten fail, serverSocket keeps its
     * previous value.
     */
    private void bindPort() {
        for (int i = 0; i < 10; ++i) {
            try {
                this.serverSocket = new ServerSocket(this.nextPort++, 0, InetAddress.getByName("127.0.0.1"));
                if (this.serverSocket != null) {
                    break;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a plain GET with 8-second connect and read timeouts. Returns true only for status 200
     * and false for any other status or exception; the connection manager is shut down in every
     * case.
     */
    static boolean isReachable(final String url) {
        boolean reachable = false;
        final BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
        HttpConnectionParams.setSoTimeout(httpParameters, 8000);
        final HttpClient httpclient = new DefaultHttpClient(httpParameters);
        final HttpGet httpget = new HttpGet(url);
        try {
            final HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                reachable = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            httpclient.getConnectionManager().shutdown();
        }
        return reachable;
    }

    /**
     * Makes one GET that does not follow redirects, because this object is installed as the
     * RedirectHandler, and returns the first Location header of a 301 or 302. Returns null for a
     * null, empty or slash-leading URL, for status 200 or any other status, and on any exception.
     */
    private String resolveRedirect(String url) {
        String location = null;
        if (url != null && url.length() > 0 && !url.startsWith("/")) {
            final BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            final DefaultHttpClient eachHttpClient = new DefaultHttpClient(httpParameters);
            eachHttpClient.setRedirectHandler(this);
            final HttpGet eachHttpGet = new HttpGet(url);
            try {
                final HttpResponse eachHttpResponse = eachHttpClient.execute(eachHttpGet);
                final int status = eachHttpResponse.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    if (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY) {
                        final Header[] headers = eachHttpResponse.getHeaders("location");
                        if (headers.length > 0) {
                            location = headers[0].getValue();
                        }
                    }
                }
            }
            catch (Exception ex) {}
            finally {
                eachHttpClient.getConnectionManager().shutdown();
            }
        }
        return location;
    }

    /**
     * Follows Location hops until none is returned or a hop repeats, and the visited set stops
     * cycles. For A→B→A it returns B; a URL with no redirect comes back unchanged.
     */
    protected final String followRedirects(final String url) {
        String t = url;
        final Set visited = new HashSet();
        visited.add(url);
        while (true) {
            final String s = t;
            final String redirect = this.resolveRedirect(s);
            if (redirect != null && redirect.length() > 0 && visited.add(redirect)) {
                t = redirect;
            }
            else {
                break;
            }
        }
        return t;
    }

    public final List buildPlayList(final List urlList) {
        final List tmpList = new ArrayList();
        this.urls.clear();
        for (int i = 0; i < urlList.size(); ++i) {
            final StringBuilder urlBuilder = new StringBuilder();
            // Uses the currently bound port, so URLs returned before a rebind point at the old
            // port.
            urlBuilder.append("http://127.0.0.1:" + this.serverSocket.getLocalPort() + "/play?");
            urlBuilder.append("index");
            urlBuilder.append("=");
            urlBuilder.append(i);
            String tmpUrl = new String(urlBuilder);
            final String tmpduration = extractParam((String) urlList.get(i), "duration");
            if (((String) urlList.get(i)).endsWith("&duration=" + tmpduration)) {
                this.urls.add(((String) urlList.get(i)).substring(0, ((String) urlList.get(i)).lastIndexOf("&duration=" + tmpduration)));
            }
            else {
                this.urls.add(urlList.get(i));
            }
            if (tmpduration != null && tmpduration.length() > 0) {
                tmpUrl = new StringBuilder(String.valueOf(tmpUrl)).append("&duration=").append(tmpduration).toString();
            }
            tmpList.add(tmpUrl);
        }
        return tmpList;
    }

    public final void setCallback(final PlayHook obj) {
        this.callback = obj;
    }

    public final URI getLocationURI(final HttpResponse response, final HttpContext context) {
        return null;
    }

    /**
     * Returning false makes HttpClient hand each 301/302 back to resolveRedirect unfollowed, so
     * getLocationURI is never needed.
     */
    public final boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
        return false;
    }

    /**
     * Accept loop that runs forever on this thread. Each connection is read byte by byte only up
     * to its first '\n' (byte 10); a client that closes before that gets its socket closed with
     * nothing dispatched.
     */
    public final void run() {
        while (true) {
            try {
                final Socket socket = this.serverSocket.accept();
                if (socket == null) {
                    continue;
                }
                try {
                    final InputStream is = socket.getInputStream();
                    final ArrayList bl = new ArrayList();
                    while (true) {
                        final int ch = is.read();
                        if (ch == -1) {
                            closeSocket(socket);
                            break;
                        }
                        bl.add(Byte.valueOf((byte) ch));
                        if (ch != 10) {
                            continue;
                        }
                        final byte[] bytes = new byte[bl.size()];
                        for (int j = 0; j < bl.size(); ++j) {
                            bytes[j] = (Byte) bl.get(j);
                        }
                        bl.clear();
                        String firstLine = new String(bytes, this.charset);
                        // The line is decoded with charset, GBK unless changed, and decoded again
                        // as UTF-8 only when it starts with "Referer".
                        if (firstLine.startsWith("Referer")) {
                            firstLine = new String(bytes, "UTF-8");
                        }
                        // Cuts from the first '/' to five characters before the last '/'. In "GET
                        // /play?index=2 HTTP/1.1" the last '/' is the one in "HTTP/", so the
                        // result is "/play?index=2". A line without '/' throws here, and the catch
                        // closes the socket.
                        String uri = firstLine.substring(firstLine.indexOf('/'), firstLine.lastIndexOf('/') - 5);
                        uri = URLDecoder.decode(uri, this.charset);
                        new StringTokenizer(firstLine).nextElement().toString();
                        if (uri.startsWith("/play")) {
                            final String tmpparam = extractParam(uri, "index");
                            // parseInt throws when the index is missing or not numeric, and the
                            // catch then closes the socket; otherwise the handler owns the socket.
                            final int idx = Integer.parseInt(tmpparam);
                            new IndexPlayHandler(this, socket, idx).start();
                        }
                        else {
                            closeSocket(socket);
                        }
                        break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    closeSocket(socket);
                }
            }
            catch (Exception e) {
                // accept itself failed, so the listening socket is closed and a fresh bind is
                // tried from nextPort onward.
                e.printStackTrace();
                if (this.serverSocket != null) {
                    try {
                        this.serverSocket.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                this.bindPort();
                continue;
            }
        }
    }
}
