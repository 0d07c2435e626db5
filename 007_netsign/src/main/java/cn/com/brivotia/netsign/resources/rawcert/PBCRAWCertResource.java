package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.resources.FileResource;

import java.util.List;

/**
 * A partner bank's entry: its name, bank code, certificate and change history.
 */
public interface PBCRAWCertResource extends RAWCertResource, FileResource {
	String getBankName();

	String getBankCode();

	/**
	 * Certificate validity bounds as numbers; their unit is the implementation's.
	 */
	long getNotBeforeLong();

	long getNotAfterLong();

	List getModifyTimes();
}
