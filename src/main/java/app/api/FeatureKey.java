/*
 * Value key combining an AccountNode and a Feature, so it can be used in hash-based collections.
 * equals compares both fields with null-tolerant Objects.equal, and hashCode hashes the same two
 * fields, so equal keys hash alike.
 */
package app.api;

import java.util.Arrays;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Objects;

public final class FeatureKey {

    public final AccountNode key;

	public final Feature feature;

	public FeatureKey(AccountNode node, Feature feature) {
		key = node;
		this.feature = feature;
	}

	@Override
    public final boolean equals(Object o) {
		// A null argument or one of any other class gives false.
		if (o != null) {
			if (o instanceof FeatureKey) {
				FeatureKey other = (FeatureKey) o;
				if (Objects.equal(key, other.key) && Objects.equal(feature, other.feature))
					return true;
			}
		}
		return false;
	}

	@Override
    public final int hashCode() {
		return Arrays.hashCode(new Object[]{key, feature});
	}

	@Override
    public final String toString() {
		ValueHolder helper = new ValueHolder(this);
		helper.add(key, "key");
		helper.add(feature, "feature");
		return helper.toString();
	}
}
