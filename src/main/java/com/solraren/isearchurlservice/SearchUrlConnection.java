/*
 * Bridges binding callbacks into SearchUrlClient. A connection stores the interface before setting
 * bound, so a caller that sees bound true also sees remote. A disconnect clears only bound, which
 * each client call checks first.
 */
package com.solraren.isearchurlservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final  class SearchUrlConnection implements ServiceConnection {
    final SearchUrlClient owner;


    SearchUrlConnection(SearchUrlClient owner)
    {
      this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      this.owner.remote = ISearchUrlServiceStub.asInterface(binder);
      this.owner.bound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      this.owner.bound = false;
    }
}
