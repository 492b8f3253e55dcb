/*
 * Coverage view input that also exposes the NDV object its data comes from.
 */
package com.zallador.naturalone.natural.coverage.view;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;

public interface ICoverageViewNdvInput extends ICoverageViewInput {


    INdvObject getNdvObject();

}
