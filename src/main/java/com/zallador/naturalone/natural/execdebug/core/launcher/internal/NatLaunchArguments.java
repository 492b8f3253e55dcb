/*
 * Concrete launch-argument type with an empty body, so all its state and behavior come from
 * AbstractLaunchArguments.
 */
package com.zallador.naturalone.natural.execdebug.core.launcher.internal;

import com.zallador.natural.devenv.services.runtimeproxyclient.AbstractLaunchArguments;

public class NatLaunchArguments extends AbstractLaunchArguments
{

}
