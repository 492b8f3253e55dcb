/*
 * Holds a root DDM for an editor; the root is set once at construction and never replaced.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

/**
 * The model a DDM editor shows: the DDM at its root.
 */
public class DDMModel {

    private final DDM root;

    public DDMModel(DDM root) {
        this.root = root;
    }

    public DDM getRoot() {
        return root;
    }
}
