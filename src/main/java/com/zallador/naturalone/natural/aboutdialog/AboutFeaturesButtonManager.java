/*
 * Extends the workbench's internal button manager to remember the first feature of every product
 * button, and lets a declared feature and its own label stand for that button. add records buttons
 * in the order they appear, and declareRepresentativeFeature fills a label map keyed by provider
 * and feature id. getOneInfoPerKey and getLabel read that map, so declarations must come first.
 */
package com.zallador.naturalone.natural.aboutdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.internal.about.AboutBundleGroupData;

/**
 * Groups the installed features into product buttons, as the workbench does (one button per
 * provider and feature image), and lets a product be represented by a declared feature with its
 * own label.
 */
@SuppressWarnings("restriction")
public class AboutFeaturesButtonManager extends org.eclipse.ui.internal.about.AboutFeaturesButtonManager {

	/** The first feature of each button, in the order added. */
	private final List<AboutBundleGroupData> firstInfos = new ArrayList<AboutBundleGroupData>();

	/** The labels of the representative features by provider and feature id. */
	private final Map<String, String> representativeLabels = new HashMap<String, String>();

	@Override
	public boolean add(AboutBundleGroupData info) {
		// Records the info only when the superclass reports that it opened a new button.
		boolean isNewButton = super.add(info);
		if (isNewButton) {
			firstInfos.add(info);
		}
		return isNewButton;
	}

	/**
	 * Declares the feature that represents the button of its product, and the label it shows.
	 */
	public void declareRepresentativeFeature(String providerName, String featureId, String label) {
		// The key is provider + '/' + id, built the same way in getOneInfoPerKey and getLabel;
		// declaring it again replaces the label.
		representativeLabels.put(providerName + '/' + featureId, label);
	}

	/**
	 * @return one feature per button: the declared representative where the button has one, else
	 *         its first feature
	 */
	public AboutBundleGroupData[] getOneInfoPerKey() {
		List<AboutBundleGroupData> result = new ArrayList<AboutBundleGroupData>();
		for (AboutBundleGroupData firstInfo : firstInfos) {
			AboutBundleGroupData representative = firstInfo;
			// The first declared feature in related order wins; without one, the button keeps its
			// first feature.
			for (AboutBundleGroupData related : getRelatedInfos(firstInfo)) {
				if (representativeLabels.containsKey(related.getProviderName() + '/' + related.getId())) {
					representative = related;
					break;
				}
			}
			result.add(representative);
		}
		// The array keeps the order in which the buttons were added.
		return result.toArray(new AboutBundleGroupData[result.size()]);
	}

	/**
	 * @return the declared label of a representative feature, else the feature name
	 */
	public String getLabel(AboutBundleGroupData info) {
		String label = representativeLabels.get(info.getProviderName() + '/' + info.getId());
		// Features that were never declared show their own name.
		return label != null ? label : info.getName();
	}
}
