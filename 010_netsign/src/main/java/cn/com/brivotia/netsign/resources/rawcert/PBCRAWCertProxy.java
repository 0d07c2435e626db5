/*
 * Adds, updates, looks up, searches and deletes PBC raw certificates held in
 * PBCRAWCertResourceList instances, either in one list or across a ResourcePool. The inherited
 * type field picks the operation: 3001 and 3002 for set, 1001, 1003 and 1004 for filtrateResource,
 * 4001 and 4002 for delete. Parameters arrive through the inherited query map under the keys
 * "resource", "name", "subjectorbankcode" and "findstr". Pool-level methods either go to the list
 * named by "name" or walk every list in the pool. Set and delete build an internal 1001 proxy to
 * find an existing entry by bank code or DN before changing the list, its DN and bank-code maps
 * and its saved detail.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.util.PBCUtil;
import cn.com.brivotia.netsign.resources.ResourceException;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourcePool;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PBCRAWCertProxy extends RAWCertProxy {
	public PBCRAWCertProxy() {
	}

	/**
	 * Type 3001 merges and persists, and 3002 merges in memory only; any other type returns false
	 * without touching the list.
	 */
	public boolean set(ResourceList rs) throws ResourceException {
		switch (type) {
		case 3001:
			return setResourceByBankcodeAndSave(rs, null, true);
		case 3002:
			return setResourceByBankcodeAndSave(rs, null, false);
		}
		return false;
	}

	/**
	 * Merges query "resource" into the list by bank code, which fills an empty slot, replaces a
	 * certificate, or refreshes bank name, blacklist flag and update times. With save set it
	 * returns false only when cert.save() fails, and true even when nothing changed. Without save
	 * it returns whether anything changed. The synchronized lock is this proxy instance, not the
	 * list.
	 */
	private synchronized boolean setResourceByBankcodeAndSave(ResourceList list,
			ResourcePool pool, boolean save) throws ResourceException {
		PBCRAWCert cert = (PBCRAWCert) query.get("resource");
		if (cert == null)
			return false;
		// When no list is given, the target list is taken from the pool by query "name", or else
		// found through the certificate's path; with neither, nothing is done.
		if (list == null)
			if (pool == null)
				return false;
			else {
				String listName = (String) query.get("name");
				if (listName != null)
					list = pool.get(listName); // 通过 name 指定 list
				else if (cert.getPath() != null) { // 通过 cert 的 path
													// 获取list
					PBCRAWCertProxy proxy = new PBCRAWCertProxy();
					proxy.addCondition("path", cert.getPath());
					proxy.setType(ResourcePool.FIND_LIST_BY_PATH);
					list = pool.getResourceList(proxy);
				} else {
					return false;
				}
				if (list == null)
					return false;
			}

		PBCRAWCertProxy proxy = new PBCRAWCertProxy();
		proxy.setType(1001);
		proxy.addCondition("subjectorbankcode", cert.getBankCode());
		// Only the first match is used if the lookup returns several.
		List ps = list.getResource(proxy);
		PBCRAWCertResourceList certList = (PBCRAWCertResourceList) list;
		boolean needSaveDetail = false;
		boolean needSaveCert = false;
		if (ps != null && ps.size() > 0) {
			PBCRAWCert certOld = (PBCRAWCert) ps.get(0);
			if (cert.getCert() != null) {
				if (!Arrays.equals(cert.getCertEncoded(), certOld
						.getCertEncoded())) {

					// The old DN is read before setCert replaces the certificate. The DN map entry
					// is dropped only when certOld is the sole holder of that DN, so other entries
					// sharing it keep their map slot.
					int count = certList.countCertByDN(certOld.getCertDN());
					if (count == 1)
						certList.getDnCertMap().remove(certOld.getCertDN());

					certOld.setCert(cert.getCert());

					if (cert.getBankName() != null
							&& !"".equals((cert.getBankName()))
							&& !cert.getBankName().equals(certOld.getBankName())) {
						certOld.setBankName(cert.getBankName());
					}
					if (cert.isInBlackList() != certOld.isInBlackList())
						certOld.setBlackList(cert.isInBlackList());
					// In the replace branch update times are copied even when the incoming list is
					// empty, unlike the same-certificate branch below, which copies only a
					// non-empty list.
					certOld.setUpdateTimes((ArrayList) cert.getModifyTimes());
					certOld.setFileName(cert.getFileName());

					// The entry is re-keyed under the DN of the new certificate, so a changed DN
					// moves the map entry.
					certList.getDnCertMap().put(certOld.getCertDN(), certOld);
					needSaveCert = true;
					needSaveDetail = true;
					certList.log(new StringBuffer("Certificate [").append(
							certOld.getCertDN()).append("] of [").append(certList.getName()).append("] updated.").toString());

				} else {
					if (cert.getBankName() != null
							&& !"".equals((cert.getBankName()))
							&& !cert.getBankName().equals(certOld.getBankName())) {
						certOld.setBankName(cert.getBankName());
						needSaveDetail = true;
					}
					if (cert.isInBlackList() != certOld.isInBlackList()) {
						certOld.setBlackList(cert.isInBlackList());
						needSaveDetail = true;
					}
					if (cert.getModifyTimes().size() > 0) {
						certOld.setUpdateTimes((ArrayList) cert.getModifyTimes());
						needSaveDetail = true;
					}
					certList.log(new StringBuffer("Certificate [").append(
							cert.getCertDN()).append("] uploaded is a same certificate in the list [").append(certList.getName()).append("].").toString());
				}
			} else {
				certList.log(new StringBuffer("Update CertInfo : No Certificate entry of bankcode:[").append(cert.getBankCode()).append("]").toString());

				if (cert.getBankName() != null
						&& !"".equals((cert.getBankName()))
						&& !cert.getBankName().equals(certOld.getBankName())) {
					certOld.setBankName(cert.getBankName());
					needSaveDetail = true;
				}
				if (cert.isInBlackList() != certOld.isInBlackList()) {
					certOld.setBlackList(cert.isInBlackList());
					needSaveDetail = true;
				}
			}
		} else {
			certList.log(new StringBuffer("Certificate [").append(
					cert.getCertDN()).append("] bankcode[").append(cert.getBankCode()).append("] is a new one of [").append(certList.getName()).append("]").toString());
			// A new entry with no certificate still counts as a change to the detail, but no
			// certificate file is saved for it.
			certList.add(cert);
			if (cert.getCert() != null)
				needSaveCert = true;
			needSaveDetail = true;
		}
		if (save) {
			if (needSaveCert) {
				// The incoming object's save() is called, not certOld's, including in the replace
				// branch.
				if (!cert.save()) {
					certList.log(new StringBuffer("Save certificate to ").append(certList.getName()).append(" failed. DN[").append(cert.getCertDN()).append("] BankCode[").append(cert.getBankCode()).append("]").toString());
					return false;
				}
				certList.log(new StringBuffer("Save certificate to ").append(certList.getName()).append(" successed. DN[").append(cert.getCertDN()).append("] BankCode[").append(cert.getBankCode()).append("]").toString());
			}
			if (needSaveDetail) {
				certList.saveDetail();
				certList.log(new StringBuffer("Save detail for ").append(certList.getName()).append(" successed.").toString());
				return true;
			} else {
				certList.log(new StringBuffer("Nothing changed for ").append(certList.getName()).append(".").toString());
				return true;
			}
		} else {
			// Without saving, the flags alone decide the result: true means a caller that saves
			// later has something to write.
			if (needSaveCert || needSaveDetail) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Same dispatch as the list overload, letting setResourceByBankcodeAndSave choose the list
	 * from the pool.
	 */
	public boolean set(ResourcePool rp) throws ResourceException {
		switch (type) {
		case 3001:
			return setResourceByBankcodeAndSave(null, rp, true);
		case 3002:
			return setResourceByBankcodeAndSave(null, rp, false);
		}
		return false;
	}

	/**
	 * Returns null for any unknown type, the same value the finders use for "no match".
	 */
	public List filtrateResource(ResourceList rs) {
		switch (type) {
		case 1001:
			return findResourceByDNorBankCode(rs);
		case 1003:
			return findResourceByEveryThing(rs);
		case 1004:
			return findResourceByNotinEveryThing(rs);
		}
		return null;
	}

	/**
	 * Returns the entries for which no field contains findstr: bank name, bank code, DN, formatted
	 * notBefore and notAfter, and only the last modify time. Dates are compared only when their
	 * millisecond value is positive. An empty or missing findstr gives null rather than the whole
	 * list. For example, with findstr "abc" an entry whose bank name is "xabcx" is skipped and one
	 * whose fields never contain "abc" is kept.
	 */
	private List findResourceByNotinEveryThing(ResourceList rs) {
		String keyword = (String) query.get("findstr");
		if (keyword == null || "".equals(keyword))
			return null;
		PBCRAWCertResourceList certList = (PBCRAWCertResourceList) rs;
		ArrayList list = new ArrayList();
		int size = certList.size();
		for (int i = 0; i < size; i++) {
			PBCRAWCertResource cert = (PBCRAWCertResource) rs.get(i);
			if (cert.getBankName() != null && cert.getBankName().indexOf(keyword) > -1)
				continue;
			if (cert.getBankCode() != null && cert.getBankCode().indexOf(keyword) > -1)
				continue;
			if (cert.getCertDN() != null && cert.getCertDN().indexOf(keyword) > -1)
				continue;
			if (cert.getNotBeforeLong() > 0) {
				Date date1 = new Date(cert.getNotBeforeLong());
				String datef = PBCUtil.getFromateDate(date1);
				if (datef.indexOf(keyword) > -1)
					continue;
			}
			if (cert.getNotAfterLong() > 0) {
				Date date1 = new Date(cert.getNotAfterLong());
				String datef = PBCUtil.getFromateDate(date1);
				if (datef.indexOf(keyword) > -1)
					continue;
			}
			if (cert.getModifyTimes() != null && cert.getModifyTimes().size() > 0) {
				String time = (String) cert.getModifyTimes().get(cert.getModifyTimes().size()-1);
				if (time.indexOf(keyword) > -1)
					continue;
			}
			list.add(cert);
		}

		return list;
	}

	/**
	 * Complement of the method above: an entry is added once, on the first field that contains
	 * findstr, checked in the same order. The continue statements stop a date match from adding
	 * the same entry twice. An empty or missing findstr gives null.
	 */
	private List findResourceByEveryThing(ResourceList rs) {
		String keyword = (String) query.get("findstr");
		if (keyword == null || "".equals(keyword))
			return null;
		PBCRAWCertResourceList certList = (PBCRAWCertResourceList) rs;
		ArrayList list = new ArrayList();
		int size = certList.size();
		for (int i = 0; i < size; i++) {
			PBCRAWCertResource cert = (PBCRAWCertResource) rs.get(i);
			if (cert.getBankName() != null && cert.getBankName().indexOf(keyword) > -1) {
				list.add(cert);
			} else if (cert.getBankCode() != null && cert.getBankCode().indexOf(keyword) > -1) {
				list.add(cert);
			} else if (cert.getCertDN() != null && cert.getCertDN().indexOf(keyword) > -1) {
				list.add(cert);
			} else {
				if (cert.getNotBeforeLong() > 0) {
					Date date1 = new Date(cert.getNotBeforeLong());
					String datef = PBCUtil.getFromateDate(date1);
					if (datef.indexOf(keyword) > -1) {
						list.add(cert);
						continue;
					}
				}
				if (cert.getNotAfterLong() > 0) {
					Date date1 = new Date(cert.getNotAfterLong());
					String datef = PBCUtil.getFromateDate(date1);
					if (datef.indexOf(keyword) > -1) {
						list.add(cert);
						continue;
					}
				}
				if (cert.getModifyTimes() != null && cert.getModifyTimes().size() > 0) {
					String time = (String) cert.getModifyTimes().get(cert.getModifyTimes().size()-1);
					if (time.indexOf(keyword) > -1)
						list.add(cert);
				}
			}

		}

		return list;
	}

	/**
	 * Looks the key up with PBCRAWCertResourceList.get and wraps a hit in a one-element list. A
	 * missing key or a miss returns null, never an empty list, so callers test for both null and
	 * size.
	 */
	private List findResourceByDNorBankCode(ResourceList rs) {
		PBCRAWCertResourceList list = (PBCRAWCertResourceList) rs;
		ArrayList result = new ArrayList();
		String bankcode = (String) query.get("subjectorbankcode");
		if (bankcode == null)
			return null;
		PBCRAWCertResource cert = list.get(bankcode);
		if (cert != null) {
			result.add(cert);
		} else {
			return null;
		}
		return result;
	}

	/**
	 * Same type codes as the list overload; a null result means no match or an unknown type.
	 */
	public List filtrateResource(ResourcePool rp) {
		switch (type) {
		case 1001:
			return findResourceByDNorBankCode(rp);
		case 1003:
			return findResourceByEveryThing(rp);
		case 1004:
			return findResourceByNotinEveryThing(rp);
		}
		return null;
	}

	/**
	 * With "name" set only that list is searched, and an unknown name gives null. Otherwise each
	 * list's matches are concatenated, and an empty pool gives null while a pool with no matches
	 * gives an empty list.
	 */
	private List findResourceByNotinEveryThing(ResourcePool rp) {
		String listName = (String) query.get("name");
		if (listName != null) {
			ResourceList rs = rp.get(listName);
			if (rs != null) {
				return findResourceByNotinEveryThing(rs);
			} else {
				return null;
			}
		} else {
			if (rp.keySet().isEmpty())
				return null;
			ArrayList result = new ArrayList();
			Iterator iter = rp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				List found = findResourceByNotinEveryThing((ResourceList) entry
						.getValue());
				if (found != null && found.size() > 0)
					result.addAll(found);
			}
			return result;
		}
	}

	/**
	 * Same pool handling as the complement search: one named list, or the matches of every list
	 * concatenated in the pool's iteration order.
	 */
	private List findResourceByEveryThing(ResourcePool rp) {
		String listName = (String) query.get("name");
		if (listName != null) {
			ResourceList rs = rp.get(listName);
			if (rs != null) {
				return findResourceByEveryThing(rs);
			} else {
				return null;
			}
		} else {
			if (rp.keySet().isEmpty())
				return null;
			ArrayList result = new ArrayList();
			Iterator iter = rp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				List found = findResourceByEveryThing((ResourceList) entry
						.getValue());
				if (found != null && found.size() > 0)
					result.addAll(found);
			}
			return result;
		}
	}

	/**
	 * Unlike the searches, this stops at the first list with a hit, so one result list from one
	 * resource list is returned, and which list wins follows the pool's entry order.
	 */
	private List findResourceByDNorBankCode(ResourcePool rp) {
		String listName = (String) query.get("name");
		if (listName != null) {
			ResourceList rs = rp.get(listName);
			if (rs != null)
				return findResourceByDNorBankCode(rs);
			else
				return null;
		} else {
			if (rp.entrySet().isEmpty())
				return null;
			Iterator iter = rp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				List result = findResourceByDNorBankCode((ResourceList) entry
						.getValue());
				if (result != null && result.size() > 0)
					return result;
			}
			return null;
		}
	}

	/**
	 * 4001 removes the entry from the list; 4002 only clears certificate data for a matching entry
	 * and keeps it listed.
	 */
	public boolean delete(ResourceList rs) throws ResourceException {
		switch (type) {
		case 4001:
			return deleteResourceBySubjectOrBankcode(rs);
		case 4002:
			return deleteCertInfoBySubjectOrBankcode(rs);
		}
		return false;
	}

	/**
	 * Entries without a certificate are dropped from the list and bank-code map right away.
	 * Entries with a certificate need deleteAndSaveAs to succeed first, and on failure the list is
	 * left unchanged and false is returned.
	 */
	private boolean deleteResourceBySubjectOrBankcode(ResourceList rs)
			throws ResourceException {
		String keyword = (String) query.get("subjectorbankcode");
		if (keyword == null)
			return false;
		PBCRAWCertProxy rcp = new PBCRAWCertProxy();
		rcp.setType(1001);
		rcp.addCondition("subjectorbankcode", keyword); // dn or bankcode
		List certs = rs.getResource(rcp);
		PBCRAWCertResourceList pcrl = (PBCRAWCertResourceList) rs;
		if (certs != null && certs.size() > 0) {
			PBCRAWCert cert = (PBCRAWCert) certs.get(0);
			if (cert.getCert() == null) {
				pcrl.remove(cert);
				pcrl.getBankCodeCertMap().remove(cert.getBankCode());
				pcrl.saveDetail();
				pcrl.log(new StringBuffer("Delete certificate [").append(keyword).append("] from [").append(pcrl.getName()).append("] successed.").toString());
				return true;
			}
			if (cert.deleteAndSaveAs()) {
				pcrl.remove(cert);
				pcrl.getBankCodeCertMap().remove(cert.getBankCode());
				// The count is taken after removal, so 0 means no other entry shares this DN and
				// its DN map slot can go.
				if (pcrl.countCertByDN(cert.getCertDN()) == 0)
					pcrl.getDnCertMap().remove(cert.getCertDN());
				pcrl.saveDetail();
				pcrl.log(new StringBuffer("Delete certificate [").append(cert.getCertDN()).append("] [").append(cert.getBankCode()).append("] from [").append(pcrl.getName()).append("] successed.").toString());
				return true;
			}
			pcrl.log(new StringBuffer("Delete certificate [").append(cert.getCertDN()).append("] [").append(cert.getBankCode()).append("] from [").append(pcrl.getName()).append("] failed.").toString());
			return false;
		}
		rs.log(new StringBuffer("Delete certificate from [").append(rs.getName()).append("] failed resource [").append(keyword).append("] not exists.").toString());
		return false;
	}

	/**
	 * Expects query "resource" to hold the certificate to clear; its DN is the search key. The
	 * stored entry is kept in the list, its DN map slot is released, and its update times are
	 * replaced by the caller's.
	 */
	private synchronized boolean deleteCertInfoBySubjectOrBankcode(
			ResourceList rs) throws ResourceException {
		PBCRAWCert rawcert = (PBCRAWCert) query.get("resource");
		String keyword = rawcert.getCertDN(); // cert 包含 DN
		if (keyword == null)
			return false;
		PBCRAWCertProxy rcp = new PBCRAWCertProxy();
		rcp.setType(1001);
		// The DN is first reduced with PBCUtil.getBankID and matched as a bank code.
		rcp.addCondition("subjectorbankcode", PBCUtil.getBankID(keyword)); // dn
																	// or
																	// bankcode
		List certs = rs.getResource(rcp);
		if (certs == null || certs.size() == 0) {
			// 按 bankID 未找到时，直接用原值再查一次
			rcp.addCondition("subjectorbankcode", keyword);
			certs = rs.getResource(rcp);
		}
		PBCRAWCertResourceList pcrl = (PBCRAWCertResourceList) rs;
		if (certs != null && certs.size() > 0) {
			PBCRAWCert cert = (PBCRAWCert) certs.get(0);
			// A matching entry with no DN has no certificate to clear, which fails the call.
			if (cert.getCertDN() == null) {
				pcrl.log(new StringBuffer("Delete certificate [").append(keyword).append("] from [").append(pcrl.getName()).append("] failed no certificate entry exists.").toString());
				return false;
			}
			byte[] srccert = null;
			byte[] destcert = null;
			// An encoding failure leaves that side null, which skips the comparison below, so the
			// delete goes ahead.
			try {
				if (rawcert.getCert() != null)
					srccert = rawcert.getCert().getEncoded();
				if (cert.getCert() != null)
					destcert = cert.getCert().getEncoded();
			} catch (CertificateEncodingException e) {
			}
			// The delete is refused only when both certificates are present and their encodings
			// differ; if either is missing, the DN match alone is enough.
			if (srccert != null && destcert != null) {
				if (!Arrays.equals(srccert, destcert)) {
					pcrl.log(new StringBuffer("Delete certificate [").append(cert.getCertDN()).append("] from [").append(pcrl.getName()).append("] failed: srccert not equals with destcert.").toString());
					return false;
				}
			}
			// The entry is still in the list here, so a count below 2 means it is the only holder
			// of the DN.
			if (pcrl.countCertByDN(cert.getCertDN()) < 2) {
				pcrl.getDnCertMap().remove(cert.getCertDN());
			}
			// The certificate file is removed and the entry's certificate data cleared only when
			// ExtendedConfig enables it; otherwise the certificate stays on the entry and only the
			// DN map and update times change. The result of deleteAndSaveAs is not checked.
			if (ExtendedConfig.isDeleteRAWCert()) {
				cert.deleteAndSaveAs();
				cert.clearCertificateInfo();
			}
			// Update times are copied whether or not the certificate was cleared, and saveDetail
			// then persists the change.
			cert.setUpdateTimes((ArrayList) rawcert.getModifyTimes());
			pcrl.saveDetail();
			pcrl.log(new StringBuffer("Delete certificate [").append(cert.getBankCode()).append("] from [").append(pcrl.getName()).append("] successed.").toString());
			return true;
		}
		pcrl.log(new StringBuffer("Delete certificate from [").append(pcrl.getName()).append("] failed resource [").append(keyword).append("] not exists.").toString());
		return false;
	}

	/**
	 * Same type codes as the list overload; anything else deletes nothing.
	 */
	public boolean delete(ResourcePool rp) throws ResourceException {
		switch (type) {
		case 4001:
			return deleteResourceBySubjectOrBankcode(rp);
		case 4002:
			return deleteCertInfoBySubjectOrBankcode(rp);
		}
		return false;
	}

	/**
	 * Without "name" each list is tried in pool order and the first successful deletion ends the
	 * walk. Each list that misses logs its own failure line before the next is tried.
	 */
	private boolean deleteResourceBySubjectOrBankcode(ResourcePool rp)
			throws ResourceException {
		String listName = (String) query.get("name");
		ResourceList list = null;
		if (listName != null) {
			list = rp.get(listName);
			if (list == null)
				return false;
			else
				return deleteResourceBySubjectOrBankcode(list);
		} else {
			if (rp.entrySet().isEmpty())
				return false;
			Iterator iter = rp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (deleteResourceBySubjectOrBankcode((ResourceList) entry
						.getValue()))
					return true;
			}
			return false;
		}
	}

	/**
	 * Same pool handling for clearing certificate info: the named list only, or the first list
	 * where clearing succeeds.
	 */
	private boolean deleteCertInfoBySubjectOrBankcode(ResourcePool rp)
			throws ResourceException {
		String listName = (String) query.get("name");
		ResourceList list = null;
		if (listName != null) {
			list = rp.get(listName);
			if (list == null)
				return false;
			else
				return deleteCertInfoBySubjectOrBankcode(list);
		} else {
			if (rp.entrySet().isEmpty())
				return false;
			Iterator iter = rp.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				if (deleteCertInfoBySubjectOrBankcode((ResourceList) entry
						.getValue()))
					return true;
			}
			return false;
		}
	}

}
