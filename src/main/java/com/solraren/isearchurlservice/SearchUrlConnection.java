package com.solraren.isearchurlservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final  class SearchUrlConnection implements ServiceConnection {
    final SearchUrlClient owner;


    SearchUrlConnection(SearchUrlClient paramSearchUrlClient)
    {
      this.owner = paramSearchUrlClient;
    }

    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      // remote is assigned before bound is set, so callers that see bound true find remote set.
      this.owner.remote = ISearchUrlServiceStub.asInterface(paramIBinder);
      this.owner.bound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      // The stale remote reference is kept. Callers check bound before using it.
      this.owner.bound = false;
    }
}
