/*
 * Exposes the user ID held by the framework passed in at construction; each call reads it from the
 * framework again.
 */
package com.norrerix.etublecore.bi.info;

import com.norrerix.etublecore.framework.IFramework;

/**
 * 全局信息
 */
public final class GlobalInfoProvider implements IGlobalInfo {

	private IFramework framework;

	public GlobalInfoProvider(IFramework framework) {
		this.framework = framework;
	}

	/* (non-Javadoc)
	 * @see com.norrerix.etublecore.bi.info.IGlobalInfo#getUID()
	 */
	@Override
	public final String getUID() {
		return framework.getUid();
	}

}
