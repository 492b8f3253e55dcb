/*
 * AboutFeaturesButtonManager groups About-dialog feature data by provider and image. feature()
 * wraps a fixed IBundleGroup in AboutBundleGroupData, giving it an image URI only when a path is
 * passed. The test adds four features and declares a representative feature and label for one
 * provider. It then checks that one entry comes back per provider and image pair, that the
 * representative's label replaces its name, and that the related infos contain both features
 * sharing that key.
 */
package com.zallador.naturalone.natural.aboutdialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.ui.branding.IBundleGroupConstants;
import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

/**
 * AboutBundleGroupData is internal to the Eclipse UI, hence the suppressed restriction warning.
 */
@SuppressWarnings("restriction")
class AboutFeaturesButtonManagerTest {

	private static AboutBundleGroupData feature(String id, String name, String provider, Path image) {
		return new AboutBundleGroupData(new IBundleGroup() {
			public String getIdentifier() { return id; }
			public String getName() { return name; }
			public String getVersion() { return "1.0.0"; }
			public String getDescription() { return ""; }
			public String getProviderName() { return provider; }
			public String getProperty(String key) {
				// Only the feature image property is answered, as a file URI; every other key
				// gives null.
				return IBundleGroupConstants.FEATURE_IMAGE.equals(key) && image != null ? image.toUri().toString() : null;
			}
			public Bundle[] getBundles() { return new Bundle[0]; }
		});
	}

	@Test
	void oneButtonPerProviderAndImageShownByItsDeclaredFeature(@TempDir Path folder) throws Exception {
		Path productImage = Files.write(folder.resolve("product.png"), new byte[] { 1, 2, 3 });
		Path otherImage = Files.write(folder.resolve("other.png"), new byte[] { 4, 5 });
		AboutBundleGroupData editor = feature("com.zallador.editor", "Editor", "ZallaDor GmbH", productImage);
		AboutBundleGroupData ide = feature("com.zallador.ide", "IDE feature", "ZallaDor GmbH", productImage);
		AboutBundleGroupData tools = feature("org.eclipse.tools", "Tools", "Eclipse", otherImage);
		AboutFeaturesButtonManager manager = new AboutFeaturesButtonManager();
		manager.add(editor);
		manager.add(ide);
		manager.add(tools);
		// A feature without an image adds no entry to the result.
		manager.add(feature("org.other", "No image", "Other", null));
		manager.declareRepresentativeFeature("ZallaDor GmbH", "com.zallador.ide", "Natural IDE");

		// ide stands for its key even though editor was added first, tools has a key of its own,
		// and the imageless feature is left out.
		assertArrayEquals(new AboutBundleGroupData[] { ide, tools }, manager.getOneInfoPerKey());
		assertEquals("Natural IDE", manager.getLabel(ide));
		// A feature that is not the representative keeps its own name as its label.
		assertEquals("Editor", manager.getLabel(editor));
		// editor and ide share provider and image, so each belongs to the other's group of two.
		assertEquals(2, manager.getRelatedInfos(ide).length);
	}
}
