/*
 * Answers one /play request for IndexPlayServer. It takes the stored URL at the requested index,
 * walks its redirect chain, lets the server's PlayHook rewrite it, and replies with a bodiless 302
 * pointing at the result. An index outside the server's URL list gets no reply; the socket is only
 * closed.
 */
package com.solraren.video;

import java.io.PrintWriter;
import java.net.Socket;

public final class IndexPlayHandler extends Thread{
    final IndexPlayServer server;
    Socket socket;
    int index;

    public IndexPlayHandler(final IndexPlayServer server, final Socket socket, final int index) {
        this.socket = null;
        this.index = 0;
        this.server = server;
        this.socket = socket;
        this.index = index;
    }

    public final void run() {
        try {
            // Bounds check against the shared list that each buildPlayList call refills.
            if (this.index >= 0 && this.index < this.server.urls.size()) {
                String newurl = (String) this.server.urls.get(this.index);
                newurl = this.server.followRedirects(newurl);
                if (this.server.callback != null) {
                    newurl = this.server.callback.transformUrl(newurl);
                }
                // isReachable runs even without a callback. Only when a callback exists is
                // refresh() called and the entry at the same index re-read and rewritten, and this
                // time it does not go through followRedirects.
                if (!IndexPlayServer.isReachable(newurl) && this.server.callback != null) {
                    this.server.callback.refresh();
                    newurl = (String) this.server.urls.get(this.index);
                    if (this.server.callback != null) {
                        newurl = this.server.callback.transformUrl(newurl);
                    }
                }
                final PrintWriter out = new PrintWriter(this.socket.getOutputStream(), true);
                out.println("HTTP/1.1 302 Found");
                out.println("Expires:-1");
                out.println("Cache-Control: private, max-age=0");
                out.println("Pragma: no-cache");
                out.println("Location:" + newurl);
                out.println("Content-Type:text/html");
                out.println("Content-Length: " + 0);
                out.println("Connection: close");
                out.println();
                out.flush();
                this.socket.getOutputStream().flush();
                // The connection stays open for 3 seconds after the flush, and then the streams
                // close.
                sleep(3000);
                out.close();
                this.socket.getOutputStream().close();
                IndexPlayServer.closeSocket(this.socket);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                // Runs on every path. Closing an already closed Socket has no effect, though
                // closeSocket logs again.
                IndexPlayServer.closeSocket(this.socket);
            }
            catch (Exception e) {}
        }
    }
}
