/*
 * Adapts a BindCheckTask to TokenRequester's provider interface by delegating getResult to the
 * task's requestBindResult.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.support.share3rd.sharelogic.TokenRequester;

class TokenProviderImpl
  implements TokenRequester.TokenProvider
{
  final BindCheckTask task;

  TokenProviderImpl(BindCheckTask paramBindCheckTask)
  {
    this.task = paramBindCheckTask;
  }

  @Override
  public String getResult()
  {
    return this.task.requestBindResult(this.task.intent);
  }
}
