package com.obtano.gazelle.shared.action.base;

import com.obtano.gazelle.shared.response.base.Response;

/**
 * Base of every action; carries the tenant, the client instance and a tag that the server copies
 * onto the response.
 */
public abstract class GazelleAction<T extends Response> implements Action<T> {

	private static final long serialVersionUID = -6412830194728613850L;

	private String tenant;
	private String instanceId;
	private String tag;

	public GazelleAction() {

	}

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getTenant() {
		return tenant;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
