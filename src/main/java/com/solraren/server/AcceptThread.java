/*
 * Accepts TCP connections on the listening socket that TcpServer holds, and keeps going until the
 * server's isExit flag is found set. Each accepted socket is wrapped in a ClientSocket and added
 * to the shared TcpServer.clients list under that list's lock. The receive thread of the new
 * client is started only after the list is updated. Any exception ends the loop, and with it the
 * accepting of new connections.
 */
package com.solraren.server;

import android.util.Log;

import java.net.Socket;

final class AcceptThread extends Thread
{
    final TcpServer server;
    AcceptThread(TcpServer server)
    {
      
      this.server = server;
    }

    @Override
    public final void run()
    {
      try
      {
        Log.e(TcpServer.TAG, "startTcpServer---> before while ....... isExit " + this.server.isExit);
        // The flag is checked only between connections, so setting isExit does not interrupt an
        // accept that is already blocked.
        while (!this.server.isExit)
        {
          Log.e(TcpServer.TAG, "startTcpServer---->before start accept");
          // Blocks until a peer connects; if bindPort never set serverSocket, the resulting
          // exception is caught below and the thread ends.
          Socket socket = TcpServer.serverSocket.accept();
          ClientSocket client = new ClientSocket(socket);
          Log.e(TcpServer.TAG, "startTcpServer---> new socket accetp ...... befor check");
          synchronized (TcpServer.clients)
          {
            // a client reconnecting from the same address replaces its old connection
            for (int i = 0; i < TcpServer.clients.size(); ++i)
            {
              if (!((ClientSocket)TcpServer.clients.get(i)).getClientIpAddress().equals(client.getClientIpAddress()))
              {
                continue;
              }
              Log.e(TcpServer.TAG, "acceptThread---->same client login[old]: " + ((ClientSocket)TcpServer.clients.get(i)).toString());
              Log.e(TcpServer.TAG, "acceptThread---->same client login[new]: " + client.toString());
              ((ClientSocket)TcpServer.clients.get(i)).closeStreams();
              TcpServer.clients.remove(i);
              break;              
            }
            TcpServer.clients.add(client);
          }
          // Started outside the lock, so a receive thread that fails at once can take the list
          // lock in removeFromClients without waiting on this loop.
          client.startReceiveThread();
        }
      }
      catch (Exception e)
      {
        Log.e(TcpServer.TAG, "IOException(155): " + e.getMessage());
      }
      
      return;      
    }
    
}
