/*
 * Listener notified with a single natural object through its one listen method.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public interface INaturalBuilderManagerChangedListener
{
    public void listen(INaturalObject naturalObject);
}
