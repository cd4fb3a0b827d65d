/*
 * Replies to one key-based /play request with a 200 whose body is the URL that CrcUrlStore holds
 * for the key. The body is the text "error" when the key is null, empty or unknown.
 */
package com.solraren.video;

import java.io.PrintWriter;
import java.net.Socket;

public final class KeyPlayHandler extends Thread {
    final KeyPlayServer server;
    Socket socket;
    String key;

    public KeyPlayHandler(KeyPlayServer server, Socket socket, String key) {
        this.socket = null;
        this.key = null;
        this.server = server;
        this.socket = socket;
        this.key = key;
    }

    @Override
    public final void run() {
        try {
            // A request without "key=" arrives with a null key, and CrcUrlStore.get then returns
            // null.
            String lastMatchUrl = CrcUrlStore.get(this.key);
            if (lastMatchUrl == null) {
                lastMatchUrl = "error";
            }
            PrintWriter out = new PrintWriter(this.socket.getOutputStream(), true);
            out.println("HTTP/1.1 200 OK");
            out.println("Server: QWS");
            out.println("Content-Type: application/octet-stream");
            out.println("Content-Length: " + lastMatchUrl.length());
            out.println("Connection: keep-alive");
            out.println("Cache-Control: no-cache");
            out.println("Access-Control-Allow-Credentials: true");
            out.println();
            out.println(lastMatchUrl);
            out.flush();
            this.socket.getOutputStream().flush();
            // Waits 3 seconds after flushing before closing, the same as IndexPlayHandler.
            sleep(3000);
            out.close();
            this.socket.getOutputStream().close();
            KeyPlayServer.closeSocket(this.socket);
        } catch (Exception ex) {
            // On any failure the socket is closed directly, without closeSocket's log line.
            ex.printStackTrace();
            try {
                this.socket.close();
            } catch (Exception closeEx) {
            }
        }
    }
}
