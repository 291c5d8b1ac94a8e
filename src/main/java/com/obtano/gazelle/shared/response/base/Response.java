/*
 * Marker type with no methods; implementing it only adds Serializable to a class.
 */
package com.obtano.gazelle.shared.response.base;

import java.io.Serializable;

public interface Response extends Serializable
{

}
