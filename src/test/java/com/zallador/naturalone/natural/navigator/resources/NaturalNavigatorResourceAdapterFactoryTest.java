package com.zallador.naturalone.natural.navigator.resources;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

import org.junit.jupiter.api.Test;

/**
 * Show Dependencies asks each selected node for its project: an object's node answers the project
 * it is in.
 */
class NaturalNavigatorResourceAdapterFactoryTest {

    private static <T> T proxy(Class<T> type, String method, Object answer) {
        return type.cast(Proxy.newProxyInstance(NaturalNavigatorResourceAdapterFactoryTest.class.getClassLoader(),
                new Class<?>[] { type }, (p, m, args) -> m.getName().equals(method) ? answer : null));
    }

    @Test
    void anObjectNodeAnswersItsFileAndItsProject() {
        IProject project = proxy(IProject.class, "getProject", null);
        IFile file = proxy(IFile.class, "getProject", project);
        INaturalNavigatorResource node = proxy(INaturalNavigatorResource.class, "getResource", file);
        NaturalNavigatorResourceAdapterFactory factory = new NaturalNavigatorResourceAdapterFactory();

        assertSame(project, factory.getAdapter(node, IProject.class));
        assertSame(file, factory.getAdapter(node, IFile.class));
        assertNull(factory.getAdapter(node, IFolder.class));
    }
}
