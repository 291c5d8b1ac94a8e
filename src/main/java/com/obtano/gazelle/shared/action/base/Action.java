/*
 * Serializable marker for requests, typed by the Response each one expects.
 */
package com.obtano.gazelle.shared.action.base;

import com.obtano.gazelle.shared.response.base.Response;

import java.io.Serializable;

public interface Action<T extends Response> extends Serializable {
    
}
