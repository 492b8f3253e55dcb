/*
 * Extends the runtime proxy base with a setter for an INaturalProcess.
 */
package com.zallador.naturalone.natural.execdebug.core.model;

import com.zallador.natural.devenv.services.runtimeproxy.INaturalProxyBase;

public interface INaturalProxyJob extends INaturalProxyBase
{
  public void setNaturalProcess(INaturalProcess naturalProcess);
}
