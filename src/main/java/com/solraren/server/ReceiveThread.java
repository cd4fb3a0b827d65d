/*
 * Reads the client's stream and appends each chunk after any bytes left over from the previous
 * read. It cuts out every complete {...} block with extractBraced and passes each one to the
 * client's ControlMessageHandler on this thread. A trailing partial block is carried over to the
 * next read. End of stream or an IOException deregisters the client and closes its streams.
 */
package com.solraren.server;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

final class ReceiveThread extends Thread
{
    final ClientSocket client;
    ReceiveThread(ClientSocket client)
    {
      
      this.client = client;
    }

    @Override
    public final void run()
    {
      try
      {
        // 524288 bytes is 512 KiB, used for each of the three buffers.
        int bufferSize = 524288;
        int pending = 0;
        byte[] readBuf = new byte[bufferSize];
        byte[] dataBuf = new byte[bufferSize];
        byte[] messageBuf = new byte[bufferSize];        
       
        InputStream in = this.client.getInputStream();
        if (in != null)
        {
          while (true)
          {
            int currentRead = in.read(readBuf);
            // read returns -1 at end of stream; since the buffer is not empty, it never returns 0.
            if (currentRead <= 0)
            {
              this.client.closeStreams();
              this.client.removeFromClients();
				break;
            }
			
			Log.e(this.client.logTag, "recvMessage---->read data length " + currentRead + new String(readBuf).substring(0, currentRead));
            // append the new data after the bytes left over from the previous read
            if (pending + currentRead > bufferSize)
            {
              // Leftover bytes are dropped when the new chunk would not fit after them: for
              // example, 524000 pending + 1000 read exceeds 524288, so the chunk is stored from 0.
              pending = 0;
            }
            ClientSocket.copyBytes(readBuf, 0, dataBuf, pending, currentRead);
            int read = currentRead + pending;
			pending=0;
			int offsetRead=0;
			while(true){
				int iBraced=-1;
				// Looks for the next '{' from offsetRead; any bytes before it are skipped and
				// never handled.
				for (int i = 0; i < read - offsetRead; ++i) 
				{
					if (dataBuf[offsetRead + i] == '{') {
						iBraced = i;
						break;
					}
				}
				if (iBraced < 0) {
					break;
				}
				offsetRead += iBraced;
				int length = ClientSocket.extractBraced(
						dataBuf, offsetRead, read - offsetRead,
						messageBuf);
				// An incomplete block stops the scan, and offsetRead still points at its '{', so
				// the whole block is carried over.
				if (length <= 0) {
					break;
				}
				offsetRead += length;		
				this.client.handler.handleCtrlMessage(messageBuf,  length);
			}
			// Example: for "{a}{b", "{a}" is handled and offsetRead becomes 3. "{b" is incomplete,
			// so pending is 2 and those two bytes move to the front. Trailing bytes with no '{'
			// are carried over as well.
			if(read-offsetRead>0)
			{
				pending=read-offsetRead;
				ClientSocket.copyBytes(dataBuf,
						offsetRead, dataBuf, 0,
						pending);
			}		
          }
		  return;
        }
        Log.e(this.client.logTag, "recvMessage----> get inputStream failed");
      }
      catch (IOException e)
      {
        Log.e(this.client.logTag, "IOException: " + e.getMessage());
        this.client.removeFromClients();
        this.client.closeStreams();
      }
      
      return;
  }
}
