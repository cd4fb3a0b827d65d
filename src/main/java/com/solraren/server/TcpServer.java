/*
 * Holds the listening socket and the client list as static fields; both are shared with
 * AcceptThread, ClientSocket and ReceiveThread. The first getInstance call creates the list and
 * binds the port, so it must come before startTcpServer. Each startTcpServer call clears isExit
 * and starts a new AcceptThread on the same socket.
 */
package com.solraren.server;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
*需要单例模式
*建立serverSocket,使端口一直监听
*建立acceptThread,一直接受连接，并创建ClientSocket,一对一建联
**/
public final class TcpServer
{
      private static TcpServer mInstance = null;
      /**
       * Every add or remove outside the constructor synchronizes on this list; the constructor
       * replaces it, and that runs only once, through getInstance.
       */
      static List clients;
      boolean isExit = false;
      Thread acceptThread;
      static ServerSocket serverSocket;
      
      public static TcpServer getInstance()
      {
        if (mInstance == null)
        {
          mInstance = new TcpServer();
          Log.e(TcpServer.TAG, "getInstance---> first mInstance");
          // The port actually used is recorded only in serverSocket: if 18910 is taken, 18911 is
          // tried next, and so on.
          bindPort(18910);
        }
        return mInstance;
      }
      private TcpServer()
      {
        clients = new ArrayList();
      }

      // on failure, retries with the next port
      private static boolean bindPort(int port)
      {
        try
        {
            serverSocket = new ServerSocket(port);
            Log.e(TcpServer.TAG, "tcpServerBind----> first tcpServer");
        }
        catch (IOException e)
        {
            Log.e(TcpServer.TAG, "bindPort---->exception: " + e.getMessage());
            // No upper limit on retries, and the result is always false whether or not a bind
            // succeeded.
            bindPort(port+1);
        }
        return false;
      }

      public static List getClients()
      {
        return clients;
      }


      public final void startTcpServer()
      {
        Log.e(TAG, "startTcpServer---> starting .......");
        // Cleared here so that a server that was previously set to exit accepts again with the new
        // thread.
        this.isExit = false;
        this.acceptThread = new AcceptThread(this);
        this.acceptThread.start();
      }
     static String TAG = "TcpServerSocket";
}
