/*
 * Pools debug variable containers so that a container equal to one already held is reused. A new
 * container is stored and subscribed to its target thread's suspend notifications, so registration
 * happens once per distinct container.
 */
package com.zallador.naturalone.natural.execdebug.core.variables;

import com.zallador.natural.devenv.services.debug.variables.AbstractContainer;
import com.zallador.natural.devenv.services.debug.variables.AbstractContainerPool;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugTarget;
import com.zallador.naturalone.natural.execdebug.core.variables.internal.Container;

import java.util.List;

public class ContainerPool extends AbstractContainerPool {

  public ContainerPool(List<? extends AbstractContainer> containers) {
    super(containers);
  }

  @Override
  public AbstractContainer get(AbstractContainer varContainer) {
    AbstractContainer retContainer = varContainer;
    index = pool.indexOf(varContainer);
    // On a miss (-1), the argument itself is stored and returned, after its target is cast to
    // NatDebugTarget. On a hit, the lookup is left to the superclass.
    if (index == -1) {
      pool.add(varContainer);
      NatDebugTarget natTarget = (NatDebugTarget) ((Container) varContainer).getTarget();
      natTarget.getThread().getSuspendTeller().addObserver((Container) varContainer);
    } else {
      retContainer = super.get(varContainer);
    }
    return retContainer;
  }
}
