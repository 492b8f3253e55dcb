/*
 * Concrete attach-argument type with an empty body, so all its state and behavior come from
 * AbstractAttachArguments.
 */
package com.zallador.naturalone.natural.execdebug.core.launcher.internal;

import com.zallador.natural.devenv.services.runtimeproxyclient.AbstractAttachArguments;

public class NatAttachArguments extends AbstractAttachArguments
{

}
