/*
 * Names one source field of a descriptor, with the begin and end of the part it contributes.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.external;

/**
 * A source field of a sub-, super-, hyper- or phonetic descriptor, with the byte range it takes.
 */
public interface ISubSuperDescriptor {

    String getName();

    int getBegin();

    int getEnd();
}
