/*
 * Carries out one operation on lists of bank certificate entries: inserting or updating an entry,
 * searching entries by keyword or bank code, and deleting an entry or only its certificate. The
 * operation is chosen by the inherited type code, and its conditions come from the inherited query
 * map. Each public method takes either a single resource list or a whole pool. The pool forms pick
 * a list by the "name" condition, or walk every list in the pool, and hand each list to the list
 * form. Inside set and delete, existing entries are found with a fresh proxy of type 1001, the
 * code that filtrateResource maps to the bank code lookup. Lists are cast to
 * PBCRAWCertResourceList, and this code keeps that list's DN and bank code maps in step with its
 * entries.
 */
package cn.com.brivotia.netsign.resources.rawcert;

import cn.com.brivotia.netsign.frame.util.PBCUtil;
import cn.com.brivotia.netsign.resources.ResourceException;
import cn.com.brivotia.netsign.resources.ResourceList;
import cn.com.brivotia.netsign.resources.ResourcePool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PBCRAWCertProxy extends RAWCertProxy {

	/**
	 * Set resource according to type.
	 * 
	 * @param rs
	 * @return
	 * @throws cn.com.brivotia.netsign.resources.ResourceException
	 */
	public boolean set(ResourceList rs) throws ResourceException {
		// Type 3001 inserts or updates the entry and then persists it, 3002 only changes the
		// in-memory list, and any other type returns false without touching rs.
		switch (type) {
		case 3001:
			return setResourceByBankcodeAndSave(rs, null, true);
		case 3002:
			return setResourceByBankcodeAndSave(rs, null, false);
		default:
			return false;
		}
	}

	/**
	 * Set resource into cert pool's cert list , and save them to certificate
	 * database.
	 * 
	 * @param rs
	 * @param rp
	 * @param save
	 * @return false if saving the certificate failed, or if nothing changed
	 *         when not saving.
	 * @throws cn.com.brivotia.netsign.resources.ResourceException
	 */
	private synchronized boolean setResourceByBankcodeAndSave(ResourceList rs,
			ResourcePool rp,
			boolean save) throws ResourceException {
		// The incoming entry comes from the "resource" condition, and without it nothing can be
		// set. The method is synchronized on this proxy instance, so two updates through the same
		// proxy cannot interleave.
		PBCRAWCert cert = (PBCRAWCert) this.query.get("resource");
		if (cert == null) {
			return false;
		}
		cert.getBankCode();
		// The pool form passes a null rs, so the target list is resolved here. It is found by the
		// "name" condition first, otherwise by the entry's path through a FIND_LIST_BY_PATH
		// lookup; a missing path or an unresolved list gives false.
		if (rs == null) {
			if (rp == null) {
				return false;
			}
			String listName = (String)query.get("name");
			if(listName!=null){
				rs=rp.get(listName);
			}else{
				if (cert.getPath() == null) {
					return false;
				}
				PBCRAWCertProxy poolget = new PBCRAWCertProxy();
				poolget.addCondition("path",cert.getPath());
				poolget.setType(ResourcePool.FIND_LIST_BY_PATH);
				rs = rp.getResourceList(poolget);
			}
			if (rs == null) {
				return false;
			}
		}
		// Only the first match is used, so each list is expected to hold at most one entry per
		// bank code.
		PBCRAWCertProxy rcp = new PBCRAWCertProxy();
		rcp.setType(1001);
		rcp.addCondition("subjectorbankcode", cert.getBankCode());
		List ps = rs.getResource(rcp);
		// doSaveRecord means the certificate itself must be persisted, and doSaveDetail means the
		// list's detail data must be rewritten; together they drive the save phase below.
		boolean doSaveRecord = false;
		boolean doSaveDetail = false;
		PBCRAWCertResourceList prs = (PBCRAWCertResourceList) rs;
		//contains a bank cert item  ,  modify it 
		if (ps != null && ps.size() > 0) {// contains
			PBCRAWCert certOld = (PBCRAWCert) ps.get(0);
			if (cert.getCert() != null) {//cert is exists
				// Certificates are compared by their encoded bytes, so an identical upload takes
				// the else branch and never marks the record for saving.
				if (!Arrays.equals(cert.getCertEncoded(),certOld.getCertEncoded())) {// a different certificate
					// The old DN key is dropped before the certificate is swapped, because the new
					// certificate may carry a different DN. The entry is then put back under its
					// new DN, so the map keeps no stale key.
					prs.getDnCertMap().remove(certOld.getCertDN());
					certOld.setCert(cert.getCert());
					// A null or empty bank name in the upload keeps the stored name, whereas the
					// blacklist flag is a boolean and is copied whenever it differs.
					if (cert.getBankName() != null && !"".equals(cert.getBankName())) {
						if(!cert.getBankName().equals(certOld.getBankName()))
							certOld.setBankName(cert.getBankName());
					}
					if (cert.isInBlackList() != certOld.isInBlackList()) {
						certOld.setBlackList(cert.isInBlackList());
					}
	
					// In this branch the modify times are replaced even when the uploaded list is
					// empty; the same-certificate branch below replaces them only when the list is
					// non-empty.
					certOld.setUpdateTimes((ArrayList) cert.getModifyTimes());
					prs.getDnCertMap().put(certOld.getCertDN(), certOld);
					
					doSaveRecord = true;
					doSaveDetail = true;
					prs.log(new StringBuffer("Certificate [")
							.append(certOld.getCertDN()).append("] of [")
							.append(prs.getName()).append("] updated.").toString());
				}else{
					// The same certificate bytes were uploaded, so only detail fields can change
					// and doSaveRecord stays false.
					if (cert.getBankName() != null && !"".equals(cert.getBankName())) {
						if(!cert.getBankName().equals(certOld.getBankName())){
							certOld.setBankName(cert.getBankName());
							doSaveDetail = true;
						}
					}
					if(cert.isInBlackList() != certOld.isInBlackList()){
						certOld.setBlackList(cert.isInBlackList());
						doSaveDetail = true;
					}
					if(cert.getModifyTimes().size()>0){
						certOld.setUpdateTimes((ArrayList) cert.getModifyTimes());
						doSaveDetail = true;
					}
					prs.log(new StringBuffer("Certificate [")
					.append(cert.getCertDN())
					.append("] uploaded is a same certificate in the list [")
					.append(prs.getName()).append("].").toString());
				}
			} else {//no certificate uploaded, only update the bank information
				// With no certificate in the upload, the stored certificate and its modify times
				// are left unchanged.
				prs.log(new StringBuffer("Update CertInfo : No Certificate entry of bankcode:[").append(cert.getBankCode()).append(
						"]").toString());
				if (cert.getBankName() != null && !"".equals(cert.getBankName())) {
					if(!cert.getBankName().equals(certOld.getBankName())){
						certOld.setBankName(cert.getBankName());
						doSaveDetail = true;
					}
				}
				if(cert.isInBlackList() != certOld.isInBlackList()){
					certOld.setBlackList(cert.isInBlackList());
					doSaveDetail = true;
				}
			}
		} else {// unique and new App
			prs.log(new StringBuffer("Certificate [").append(cert.getCertDN())
							.append("] bankcode[").append(cert.getBankCode())
							.append("] is a new one of [")
							.append(prs.getName()).append("]").toString());
			// A new entry always needs its detail saved, but it needs a certificate record only
			// when the upload carries a certificate; a bank entry without one is stored as detail
			// only.
			prs.add(cert);
			if(cert.getCert()!=null){
				doSaveRecord = true;
			}
			doSaveDetail = true;
		}

		// Example: an upload identical to the stored entry, with an empty modify-time list, leaves
		// both flags false. With save set, the method logs "Nothing changed" and still returns
		// true; without save, it returns false.
		if (save) {
			if(doSaveRecord){
				// The object persisted is the incoming cert, which in the update case is not the
				// list entry. A failed save returns false before the detail is written, leaving
				// the in-memory changes already made in place.
				if (!cert.save()) 
				{
					prs.log(new StringBuffer("Save certificate to ").append(prs.getName()).append(" failed. DN[")
									.append(cert.getCertDN()).append("] BankCode[").append(cert.getBankCode()).append("]")
									.toString());
					return false;
				} else {
					prs.log(new StringBuffer("Save certificate to ").append(prs.getName()).append(" successed. DN[")
									.append(cert.getCertDN()).append("] BankCode[").append(cert.getBankCode()).append("]")
									.toString());
				}
			}
			if (doSaveDetail) {
				prs.saveDetail();
				prs.log(new StringBuffer("Save detail for ").append(prs.getName()).append(" successed.").toString());
				return true;
			}
			prs.log(new StringBuffer("Nothing changed for ").append(prs.getName()).append(".").toString());
			return true;
		} else {
			if (doSaveRecord || doSaveDetail) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Sets the resource into the resource pool.
	 * 
	 * @param rp
	 *            the resource pool.
	 * @return boolean
	 */

	public boolean set(ResourcePool rp) throws ResourceException {
		// Uses the same type codes as the list form but passes the pool, so the target list is
		// resolved inside setResourceByBankcodeAndSave.
		switch (type) {
		case 3001:
			return setResourceByBankcodeAndSave(null, rp, true);
		case 3002:
			return setResourceByBankcodeAndSave(null, rp, false);
		default:
			return false;
		}
	}

	/**
	 * Type 1001 finds by bank code, 1003 keeps the entries that contain the "findstr" keyword in
	 * any checked field, and 1004 keeps those that contain it in none; other types give null.
	 */
	public List filtrateResource(ResourceList rs) {
		switch (type) {
		case 1001:
			return findResourceByDNorBankCode(rs);
		case 1003:
			return findResourceByEveryThing(rs);
		case 1004:
            return findResourceByNotinEveryThing(rs);
		default:
			return null;
		}
	}
	
//根据任意关键字找出不符合条件的记录
	private List findResourceByNotinEveryThing(ResourceList rs){
		// A null or empty keyword returns null rather than an empty list. An entry is skipped as
		// soon as the keyword is a substring of its bank name, bank code, DN, formatted validity
		// dates or latest modify time. For example, keyword 102 drops an entry whose bank code is
		// A102, even if no other field matches.
		String str = (String)query.get("findstr");
		if(str!=null && !"".equals(str)){
			PBCRAWCertResourceList list = (PBCRAWCertResourceList)rs;
			List resultList = new ArrayList();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				PBCRAWCertResource prs = (PBCRAWCertResource) rs.get(i);
				if ((prs.getBankName() != null
						&& (prs.getBankName().indexOf(str) > -1)) || //bankname
						(prs.getBankCode() != null
								&& (prs.getBankCode().indexOf(str) > -1)) || //bankcode
						(prs.getCertDN() != null
								&& (prs.getCertDN().indexOf(str) > -1))) {
					continue;
				}
				// A date is compared only when its millisecond value is positive, and as the text
				// produced by PBCUtil.dateFormat, so the keyword must match that formatted text.
				if (prs.getNotBeforeLong() > 0) {
					String datef = PBCUtil.dateFormat.format(new Date(prs.getNotBeforeLong()));
					if ((datef.indexOf(str) > -1)) {
						continue;
					}
				}
				if (prs.getNotAfterLong() > 0) {
					String datef = PBCUtil.dateFormat.format(new Date(prs.getNotAfterLong()));
					if ((datef.indexOf(str) > -1)) {
						continue;
					}
				}
				// Only the last element of the modify-time list is checked, and it is cast to
				// String.
				if (prs.getModifyTimes() != null
						&& prs.getModifyTimes().size() > 0) {
					String time = (String) prs.getModifyTimes().get(
							prs.getModifyTimes().size() - 1);
					if ((time.indexOf(str) > -1)) {
						continue;
					}
				}
				resultList.add(prs);
			
			}
			return resultList;
		}
		return null;
	}
	
	/**
	 * 根据任意关键字找出符合条件的记录
	 * 
	 * @param rs
	 * @return
	 */
	private List findResourceByEveryThing(ResourceList rs) {
		// This is the reverse of the 1004 search. Each entry is added at most once, at the first
		// field that contains the keyword, and the continue statements skip the remaining date
		// checks after a match.
		String str = (String) query.get("findstr");
		if (str == null || "".equals(str)) {
			return null;
		}

		PBCRAWCertResourceList list = (PBCRAWCertResourceList) rs;
		List resultList = new ArrayList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			PBCRAWCertResource prs = (PBCRAWCertResource) rs.get(i);
			if (prs.getBankName() != null
					&& (prs.getBankName().indexOf(str) > -1)) {
				resultList.add(prs);
			} else if (prs.getBankCode() != null
					&& (prs.getBankCode().indexOf(str) > -1)) {
				resultList.add(prs);
			} else if (prs.getCertDN() != null
					&& (prs.getCertDN().indexOf(str) > -1)) {
				resultList.add(prs);
			} else {
				if (prs.getNotBeforeLong() > 0) {
					String datef = PBCUtil.dateFormat.format(new Date(prs.getNotBeforeLong()));
					if ((datef.indexOf(str) > -1)) {
						resultList.add(prs);
						continue;
					}
				}
				if (prs.getNotAfterLong() > 0) {
					String datef = PBCUtil.dateFormat.format(new Date(prs.getNotAfterLong()));
					if ((datef.indexOf(str) > -1)) {
						resultList.add(prs);
						continue;
					}
				}
				if (prs.getModifyTimes() != null
						&& prs.getModifyTimes().size() > 0) {
					String time = (String) prs.getModifyTimes().get(
							prs.getModifyTimes().size() - 1);
					if ((time.indexOf(str) > -1)) {
						resultList.add(prs);
					}
				}
			}
		}
		return resultList;
	}

	private List findResourceByDNorBankCode(ResourceList rs) {
		PBCRAWCertResourceList list = (PBCRAWCertResourceList) rs;
		List result = new ArrayList();
		// The bank code condition is required, and the match comes from list.get(String). A miss
		// returns null rather than an empty list, so callers test for both.
		String bankcode = (String) this.query.get("subjectorbankcode");
		if (bankcode == null) {
			return null;
		}
		PBCRAWCertResource pbc = list.get(bankcode);
		if (pbc != null) {
			result.add(pbc);
			return result;
		}
		return null;
	}

	/**
	 * Pool form of filtrateResource, using the same type codes as the list form.
	 */
	public List filtrateResource(ResourcePool rp) {
		switch (type) {
		case 1001:
			return findResourceByDNorBankCode(rp);
		case 1003:
			return findResourceByEveryThing(rp);
		case 1004:
            return findResourceByNotinEveryThing(rp);
		default:
			return null;
		}
	}
	
	//按全部字段不匹配关键字的记录进行检索
	private List findResourceByNotinEveryThing(ResourcePool rp){
		// With a "name" condition, only that list is searched, and an unknown name gives null.
		// Otherwise every list in the pool is searched and the non-empty results are concatenated.
		// An empty pool gives null, while a pool with no matches gives an empty list.
		String listName = (String) query.get("name");
		List result;
		if (listName != null) {
			ResourceList list = rp.get(listName);
			if (list != null) {
				return findResourceByNotinEveryThing(list);
			}
			return null;
		}
		if(rp.keySet().isEmpty()) {
			return null;
		}
		List finallResult = new ArrayList();
		Iterator iter = rp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			result = findResourceByNotinEveryThing((ResourceList) entry.getValue());
			if (result != null && result.size() > 0) {
				finallResult.addAll(result);
			}
		}
		return finallResult;
	}
	
	/**
	 * 按全部字段匹配关键字的记录进行检索
	 * 
	 * @param rp
	 * @return
	 */
	private List findResourceByEveryThing(ResourcePool rp) {
		// Resolves lists and concatenates results the same way as the 1004 pool search, but
		// delegates to the keyword match.
		String listName = (String) query.get("name");
		List result;
		if (listName != null) {
			ResourceList list = rp.get(listName);
			if (list != null) {
				return findResourceByEveryThing(list);
			}
			return null;
		}
		if(rp.keySet().isEmpty()) {
			return null;
		}
		List finallResult = new ArrayList();
		Iterator iter = rp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			result = findResourceByEveryThing((ResourceList) entry.getValue());
			if (result != null && result.size() > 0) {
				finallResult.addAll(result);
			}
		}
		return finallResult;
	}

	/**
	 * Unlike the keyword searches, the walk stops at the first list that holds the bank code. When
	 * several lists contain it, only the entry from the first list in the pool's iteration order
	 * is returned.
	 */
	private List findResourceByDNorBankCode(ResourcePool rp) {
		String listName = (String) query.get("name");
		List result;
		if (listName != null) {
			ResourceList list = rp.get(listName);
			if (list != null) {
				return findResourceByDNorBankCode(list);
			}
			return null;
		}
		if(rp.entrySet().isEmpty()) {
			return null;
		}
		
		Iterator iter = rp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			result = findResourceByDNorBankCode((ResourceList) entry
					.getValue());
			if (result != null && result.size() > 0) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Deletes resource.
	 * 
	 * @param rs
	 *            the resource.
	 * @return boolean
	 */
	public boolean delete(ResourceList rs) throws ResourceException {
		// Type 4001 removes the whole entry, while 4002 removes only its certificate and keeps the
		// bank information.
		switch (type) {
		case 4001:
			return deleteResourceBySubjectOrBankcode(rs);
		case 4002:
			return deleteCertInfoBySubjectOrBankcode(rs);
		default:
			return false;
		}
	}

	/**
	 * The entry is found by the "subjectorbankcode" condition, through the same type 1001 lookup
	 * used when setting.
	 */
	private boolean deleteResourceBySubjectOrBankcode(ResourceList rs) throws ResourceException {
		String str = (String) this.query.get("subjectorbankcode");
		if (str == null) {
			return false;
		}
		PBCRAWCertProxy rcp = new PBCRAWCertProxy();
		rcp.setType(1001);
		rcp.addCondition("subjectorbankcode", str);
		List result = rs.getResource(rcp);
		PBCRAWCertResourceList prs = (PBCRAWCertResourceList) rs;
		if (result != null && result.size() > 0) {
			PBCRAWCert cert = (PBCRAWCert) result.get(0);
			if (cert.getCert() == null) {//有机构信息，但无证书
				// An entry without a certificate needs no deleteAndSaveAs call, so it is removed
				// straight from the list and the bank code map, and the detail is rewritten.
				prs.remove(cert);
				prs.getBankCodeCertMap().remove(cert.getBankCode());
				prs.saveDetail();
				prs.log(new StringBuffer("Delete certificate [").append(str)
						.append("] from [").append(prs.getName()).append("] successed.")
						.toString());
				return true;
			} else {
				// The entry and both of its map keys are removed only after deleteAndSaveAs
				// succeeds; on failure the list is left unchanged and false is returned.
				if (cert.deleteAndSaveAs()) {
					prs.remove(cert);
					prs.getBankCodeCertMap().remove(cert.getBankCode());
					prs.getDnCertMap().remove(cert.getCertDN());
					prs.saveDetail();
					prs.log(new StringBuffer("Delete certificate [").append(cert.getCertDN())
									.append("] [").append(cert.getBankCode()).append("] from [")
									.append(prs.getName()).append("] successed.").toString());
					return true;
				} else {
					prs.log(new StringBuffer("Delete certificate [").append(cert.getCertDN())
							.append("] [").append(cert.getBankCode()).append("] from [")
							.append(prs.getName()).append("] failed.").toString());
					return false;
				}
			}
		}
		rs.log(new StringBuffer("Delete certificate from [").append(rs.getName()).append(
						"] failed resource [").append(str).append("] not exists.").toString());
		return false;
	}

	/**
	 * Removes the certificate of an entry and keeps its bank information.
	 * @param rs
	 * @return
	 * @throws cn.com.brivotia.netsign.resources.ResourceException
	 */
	private synchronized boolean deleteCertInfoBySubjectOrBankcode(ResourceList rs) throws ResourceException {
		// Here the lookup key is the DN of the "resource" entry, passed under the same
		// "subjectorbankcode" condition used for bank codes. The matched entry stays in the list
		// and in the bank code map. Only its DN key is dropped and its certificate fields cleared,
		// then the upload's modify times are copied and the detail is saved.
		PBCRAWCert rawcert = (PBCRAWCert) this.query.get("resource");
		String str = rawcert.getCertDN();
		if (str == null) {
			return false;
		}
		PBCRAWCertProxy rcp = new PBCRAWCertProxy();
		rcp.setType(1001);
		rcp.addCondition("subjectorbankcode", str);
		List result = rs.getResource(rcp);
		PBCRAWCertResourceList prs = (PBCRAWCertResourceList) rs;
		if (result != null && result.size() > 0) {
			PBCRAWCert cert = (PBCRAWCert) result.get(0);
			// An entry without a DN holds no certificate to remove, so this case fails and nothing
			// is changed.
			if (cert.getCertDN() == null) {
				prs.log(new StringBuffer("Delete certificate [").append(str)
						.append("] from [").append(prs.getName())
						.append("] failed no certificate entry exists.").toString());
				return false;
			}
			
			prs.getDnCertMap().remove(cert.getCertDN());
			cert.deleteAndSaveAs();
			cert.clearCertificateInfo();
			cert.setUpdateTimes((ArrayList) rawcert.getModifyTimes());
			prs.saveDetail();
			prs.log(new StringBuffer("Delete certificate [").append(cert.getBankCode())
					.append("] from [").append(prs.getName())
					.append("] successed.").toString());
			return true;
		}
		prs
				.log(new StringBuffer("Delete certificate from [").append(prs.getName())
						.append("] failed resource [").append(str).append("] not exists.")
						.toString());
		return false;
	}



	/**
	 * Deletes resource from resource pool.
	 * 
	 * @param rp
	 *            the resource pool.
	 * @return boolean
	 */
	public boolean delete(ResourcePool rp) throws ResourceException {
		// Pool form of delete, using the same type codes as the list form.
		switch (type) {
		case 4001:
			return deleteResourceBySubjectOrBankcode(rp);
		case 4002:
			return deleteCertInfoBySubjectOrBankcode(rp);
		default:
			return false;
		}
	}

	/**
	 * With a "name" condition, only that list is tried. Otherwise lists are tried in iteration
	 * order and the first successful deletion ends the walk, so at most one list is changed.
	 */
	private boolean deleteResourceBySubjectOrBankcode(ResourcePool rp) throws ResourceException {
		String listName = (String) query.get("name");
		ResourceList list = null;
		if (listName != null) {
			list = rp.get(listName);
			if (list != null) {
				return this.deleteResourceBySubjectOrBankcode(list);
			}
			return false;
		}
		if(rp.entrySet().isEmpty()) {
			return false;
		}
		Iterator iter = rp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (this.deleteResourceBySubjectOrBankcode((ResourceList) entry.getValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the list the same way as the 4001 pool form, but removes only the certificate from
	 * the first list where that succeeds.
	 */
	private boolean deleteCertInfoBySubjectOrBankcode(ResourcePool rp) throws ResourceException {
		String listName = (String) query.get("name");
		ResourceList list = null;
		if (listName != null) {
			list = rp.get(listName);
			if (list != null) {
				return this.deleteCertInfoBySubjectOrBankcode(list);
			}
			return false;
		}
		if(rp.entrySet().isEmpty()) {
			return false;
		}
		Iterator iter = rp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (this.deleteCertInfoBySubjectOrBankcode((ResourceList) entry.getValue())) {
				return true;
			}
		}
		return false;
	}
}
