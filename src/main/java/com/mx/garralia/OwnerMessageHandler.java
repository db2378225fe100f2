/*
 * Starts autocomplete queries on the handler's thread: a message with what 1 carries the query
 * String in obj and starts the owner adapter's query task, and other codes are ignored.
 */
package com.mx.garralia;

import android.os.Handler;
import android.os.Message;

final class OwnerMessageHandler extends Handler
{
  private AutoCompleteAdapter owner;
  
  OwnerMessageHandler(AutoCompleteAdapter owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
        String query;
        switch (message.what) {
        case 1:
        	query = (String)message.obj;
  	        AutoCompleteAdapter.startQueryTask(this.owner, query);
          break;
      }
  }
}
