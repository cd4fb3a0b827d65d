/*
 * Runs file transfers over WebRTC data channels as an Android service. onCreate initialises the
 * WebRTC globals and subscribes to SnsController events, and onBind returns one binder object
 * wrapping this service. startTransfer keeps one TransferSession per id in sessions and, for the
 * initiator, opens a new data channel for the task and starts the session. Six event codes from
 * SnsController are copied into Messages for handler, and enableTask, disableTask and resetTask
 * find a task by session id and task name.
 */
package com.solraren.sns.file.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.solraren.sns.SnsController;
import com.solraren.sns.SnsEventListener;
import com.solraren.sns.file.FileTransferTask;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnectionFactory;

public class SNSFileTransService extends Service implements SnsEventListener {
	
    public static String formatPercent(int value, int total){
        // Example: value 3, total 4 gives 0.75, shown as 75.00%; under 1% there is no leading
        // zero, so 1 of 200 gives .50%. The division is in floating point, so a total of 0 does
        // not throw.
        double p = (value*1.0)/(total*1.0);

        DecimalFormat df1 = new DecimalFormat("##.00%");

        return df1.format(p);
    }

    List taskList = new ArrayList();
	List pendingList = new ArrayList();
    /**
     * Maps session id to its TransferSession; startTransfer adds entries, and this class never
     * removes them.
     */
    Map sessions = new HashMap();

    private final int msgCode256 = 256;
    private final int msgCode257 = 257;
    private final int msgCode258 = 258;
    private final int msgCode259 = 259;

    Handler handler = new TransferHandler(this);
    /**
     * One binder instance, handed to every client by onBind.
     */
    private final BinderInterface binder = new TransferStub(this);
	
	public SNSFileTransService()
    {
        super();
    }

    @Override
    public final void onEvent(int timeout, int total, int err, Object obj)
    {
        // Only these six codes pass; the parameters are copied unchanged into what, arg1, arg2 and
        // obj of a new Message.
        boolean ok = (161153028 == timeout) || (161153029 == timeout) || (161153040 == timeout)
                || (161153041 == timeout) || (161153056 == timeout) || (161153057 == timeout);

        if(ok && handler != null)
        {
            Message m = new Message();
            m.what = timeout;
            m.arg1 = total;
            m.arg2 = err;
            m.obj  = obj;
            handler.sendMessage(m);
        }
    }
	
	@Override
	public IBinder onBind(Intent intent)
    {
		return this.binder;
	}

    @Override
    public void onStart(Intent intent, int start)
    {
        Log.i("TEST", "---------------------onStart");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // 初始化底层WEBRTC库
        if(!PeerConnectionFactory.initializeAndroidGlobals(this, false, false))
        {
            // The service cannot work without the WebRTC globals, so failure aborts creation.
            throw new RuntimeException("Failed to initializeAndroidGlobals");
        }

        // Added only after the globals succeed; onDestroy removes it before calling super.
        SnsController.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        SnsController.getInstance().removeListener(this);
        super.onDestroy();
    }

    public final void enableTask(String task, String id){
        // An unknown session id or task name is ignored without notice, here and in disableTask
        // and resetTask.
        TransferSession session = (TransferSession) sessions.get(id);
        if(session != null) {
            FileTransferTask t = (FileTransferTask) session.tasks.get(task);
            if(t != null) {
                t.setEnabled(true);
            }
        }
    }

    public final void disableTask(String task, String id){
        TransferSession session = (TransferSession) sessions.get(id);
        if(session != null) {
            FileTransferTask t = (FileTransferTask) session.tasks.get(task);
            if(t != null) {
                t.setEnabled(false);
            }
        }
    }

    public final void resetTask(String task, String id){
        TransferSession session = (TransferSession) sessions.get(id);
        if(session != null){
            FileTransferTask t = (FileTransferTask) session.tasks.get(task);
            if(t != null) {
                t.reset();
            }
        }
    }
	
	public final void startTransfer(boolean initiator, String title, String id, String key, String filepath)
    {
        TransferSession ts = null;

        // A new task is built on every call, even when the session already exists.
        FileTransferTask ft = new FileTransferTask(title, id, key, filepath);

        ft.setProgressListener(new ProgressListener(this));

        ts = (TransferSession)this.sessions.get(id);

        // The first call for an id creates the session, and its completion listener is tied to
        // that first task; later calls reuse the session and add no listener.
        if(ts == null)
        {
            ts = new TransferSession(initiator, id);

            ts.setCompletionListener(new CompletionListener(this, ft, ts));

            // ready is set true on creation, so a newly created session passes the start check
            // below.
            ts.ready = true;

            this.sessions.put(id, ts);
        }

        // Only the initiator opens a data channel; for a non-initiator this call only creates or
        // reuses the session.
        if(initiator)
        {
            // The label is the current time in milliseconds, so transfers started in different
            // milliseconds get distinct labels.
            DataChannel dc = ts.createDataChannel(String.valueOf(System.currentTimeMillis()));
            dc.registerObserver(new ChannelObserver(this, dc, ft, ts));

            ft.setDataChannel(dc);

            // 检查链接是否就绪
            if(ts.ready)
            {
                ts.start();
            }
        }
	}

}
