/*
 * Offers one admin channel, built from the admin config that frame.config.ConfigManager holds; a
 * lookup of service channels always gives null.
 */
package cn.com.brivotia.netsign;

import cn.com.brivotia.netsign.frame.config.AdminConfig;
import cn.com.brivotia.netsign.frame.config.ConfigManager;

/**
 * The admin channel of nsadmin.xml (loaded by frame.config.ConfigManager): one channel, "admin".
 */
public class ChannelDAOImpl implements ChannelDAO {
	private static final String ADMIN = "admin";

	private AdminConfig admin;

	public ChannelDAOImpl() throws CAException {
		admin = ConfigManager.getAdmin();
		// Construction fails when nsadmin.xml is not yet loaded, so later lookups never see a null
		// config.
		if (admin == null) {
			throw new CAException("admin config (nsadmin.xml) is not loaded");
		}
	}

	public String[] list() {
		return new String[] { ADMIN };
	}

	public NSChannel lookup(String name) {
		return null;
	}

	public AdminChannelConfig lookupAdmin(String name) {
		// Matching is case-sensitive; a null name gives null.
		if (!ADMIN.equals(name)) {
			return null;
		}
		return new AdminChannelConfig(name, admin);
	}
}
