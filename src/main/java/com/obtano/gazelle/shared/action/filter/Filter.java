/*
 * The common serializable type of the filter classes, which lets CompoundFilter hold any mix of
 * them.
 */
package com.obtano.gazelle.shared.action.filter;

import java.io.Serializable;

public interface Filter extends Serializable {

}
