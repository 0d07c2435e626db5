/*
 * Parses a JSON text whose "list" array holds named lists of expected asymmetric keys, symmetric
 * keys or certificates, and reduces it to HashMaps keyed by list name. Each public method first
 * calls getList, which turns the JSON into SingleList objects filled according to each entry's
 * listType. The method then walks those objects and collects one field: key labels, certificate
 * DNs, or certificates keyed by label. Entries whose field is null are skipped, and a later list
 * with the same name replaces an earlier one in the result map. Parse and cast failures surface as
 * NetSignAgentException code -1014.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.newagent.NSABUtil;
import cn.com.brivotia.netsign.newagent.cypher.utils.jsondata.SingleAsymmKey;
import cn.com.brivotia.netsign.newagent.cypher.utils.jsondata.SingleCert;
import cn.com.brivotia.netsign.newagent.cypher.utils.jsondata.SingleList;
import cn.com.brivotia.netsign.newagent.cypher.utils.jsondata.SingleSymmKey;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDataUtil {
	
	/**
	 * Builds one SingleList per element of the top-level "list" array. Only the branch matching
	 * listType ("asymmKey", "symmKey" or "cert") fills an expected-item list, and items are added
	 * to the list returned by that SingleList getter. Null or empty data, a missing list, or any
	 * exception while parsing or casting is logged and rethrown as code -1014 with the original
	 * message.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList getList(String data) throws NetSignAgentException{
		try{
			if(data==null || data.length() == 0){
				throw new Exception("data is empty");
			}
			JsonParser parser = new JsonParser(null);
			JsonObject jo = parser.parse(data.toCharArray());
			
			// getValueFromJsonObject returns an ArrayList only for a JSON array, so a non-array
			// value under "list" comes back as null and is rejected here.
			ArrayList list = (ArrayList) NetSignJsonUtil.getValueFromJsonObject(jo, JsonKeyConstant.KEY_LIST);
			if(list == null) {
				throw new Exception("list is null in json");
			}
			ArrayList allList = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				// Each element must be a JSON object; a string element fails this cast and is
				// reported through the catch below.
				JsonObject jo1 = (JsonObject) list.get(i);
				
				SingleList singleList = new SingleList();
				String listType = (String) NetSignJsonUtil.getValueFromJsonObject(jo1, JsonKeyConstant.KEY_LIST_TYPE);
				String listName = (String) NetSignJsonUtil.getValueFromJsonObject(jo1, JsonKeyConstant.KEY_LIST_NAME);
				singleList.setListType(listType);
				singleList.setListName(listName);

				if ("asymmKey".equals(listType)) {
					ArrayList asymmKeyList = singleList.getExpectedAsymmKey();
					ArrayList expectedAsymmKey = (ArrayList) NetSignJsonUtil.getValueFromJsonObject(jo1, JsonKeyConstant.KEY_EXPECTED_ASYMMKEY);
					// Each item object supplies keyLabel, certDN and cert, and any of them is null
					// when its value is neither a string nor an array.
					for (int j = 0; j < expectedAsymmKey.size(); j++) {
						JsonObject jo2 = (JsonObject) expectedAsymmKey.get(j);
						
						String keyLabel=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_KEYLABEL);
						String certDN=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_CERTDN);
						String cert=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_CERT);
						
						SingleAsymmKey singleAsymmKey = new SingleAsymmKey();
						singleAsymmKey.setKeyLabel(keyLabel);
						singleAsymmKey.setCertDN(certDN);
						singleAsymmKey.setCert(cert);

						asymmKeyList.add(singleAsymmKey);
					}
				} else if ("symmKey".equals(listType)) {
					ArrayList symmKeyList = singleList.getExpectedSymmKey();
					ArrayList expectedSymmKey = (ArrayList) NetSignJsonUtil.getValueFromJsonObject(jo1, JsonKeyConstant.KEY_EXPECTED_SYMMKEY);
					for (int j = 0; j < expectedSymmKey.size(); j++) {
						JsonObject jo2 = (JsonObject) expectedSymmKey.get(j);
						
						String keyLabel=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_KEYLABEL);
						
						SingleSymmKey singleSymmKey = new SingleSymmKey();
						singleSymmKey.setKeyLabel(keyLabel);
						
						symmKeyList.add(singleSymmKey);
					}
				} else if ("cert".equals(listType)) {
					ArrayList certList = singleList.getExpectedCert();
					ArrayList expectedCert = (ArrayList) NetSignJsonUtil.getValueFromJsonObject(jo1, JsonKeyConstant.KEY_EXPECTED_CERT);
					for (int j = 0; j < expectedCert.size(); j++) {
						JsonObject jo2 = (JsonObject) expectedCert.get(j);
						
						String certDN=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_CERTDN);
						String cert=(String)NetSignJsonUtil.getValueFromJsonObject(jo2, JsonKeyConstant.KEY_CERT);
						
						SingleCert singleCert = new SingleCert();
						singleCert.setCert(cert);
						singleCert.setCertDN(certDN);
						
						certList.add(singleCert);
					}
				}

				// An element is kept even when its listType matched no branch, with only its type
				// and name set.
				allList.add(singleList);
			}
			return allList;
		}catch(Exception e){
			ConsoleLogger.logException(e);
			throw new NetSignAgentException(-1014,"getList failed: "+e.getMessage());
		}
	}
	/**
	 * list有N组List，每组List的不同type中有N组keyLabels或有N组CertDN，此处收集各MapKey值对应type的keyLabels或CertDN
	 * @param data:listData
	 * @param type:keyLabel, certDN
	 * @return HashMap<MapKey,ArrayList<String>>
	 * @throws NetSignAgentException
	 */
	public static HashMap getAsymmKeyLabelsOrCertDNs(String data,String type) throws NetSignAgentException {
		// Both the label list and the DN list are built for every SingleList, but only the one
		// named by type is stored, so any other type returns an empty map. Example: list "A"
		// holding {k1, no DN} and {k2, dn2} gives A→[k1, k2] for "keyLabel" and A→[dn2] for
		// "certDN".
		ArrayList allList=getList(data);
		if(allList != null){
			HashMap map = new HashMap();
			for (int i = 0; i < allList.size(); i++) {
				SingleList singleList = (SingleList) allList.get(i);
				ArrayList expectedAsymmKey = singleList.getExpectedAsymmKey();
				ArrayList keyLabelList=new ArrayList();
				ArrayList certDNList=new ArrayList();
				for (int j = 0; j < expectedAsymmKey.size(); j++) {
					SingleAsymmKey singleAsymmKey=(SingleAsymmKey)expectedAsymmKey.get(j);
					if(singleAsymmKey.getKeyLabel()!=null){
						keyLabelList.add(singleAsymmKey.getKeyLabel());
					}
					if(singleAsymmKey.getCertDN()!=null){
						certDNList.add(singleAsymmKey.getCertDN());
					}
				}
				if("keyLabel".equals(type)){
					// put replaces an earlier list with the same listName, so the last one in the
					// JSON wins.
					map.put(singleList.getListName(), keyLabelList);
				}else if("certDN".equals(type)){
					map.put(singleList.getListName(), certDNList);
				}
			}
			return map;
		}else{
			throw new NetSignAgentException(-1014,"getList failed: allList is empty");
		}
	}
	/**
	 * list有N组List，每组List中type=symmKey中有N组keyLabels，此处收集multiList各MapKey值对应List的keyLabels
	 * @param data:listData
	 * @return HashMap<MapKey,ArrayList<String>>
	 * @throws NetSignAgentException
	 */
	public static HashMap getSymmKeyLabels(String data) throws NetSignAgentException {
		// Every list gets a map entry, whatever its type, holding the non-null labels of its
		// symmetric-key list; a repeated name keeps the last list.
		ArrayList allList=getList(data);
		if(allList != null){
			HashMap map = new HashMap();
			for (int i = 0; i < allList.size(); i++) {
				SingleList singleList = (SingleList) allList.get(i);
				ArrayList expectedSymmKey = singleList.getExpectedSymmKey();
				ArrayList keyLabelList=new ArrayList();
					
				for (int j = 0; j < expectedSymmKey.size(); j++) {
					SingleSymmKey singleSymmKey=(SingleSymmKey)expectedSymmKey.get(j);
					if(singleSymmKey.getKeyLabel()!=null){
						keyLabelList.add(singleSymmKey.getKeyLabel());
					}
				}
				map.put(singleList.getListName(), keyLabelList);
			}
			return map;
		}else{
			throw new NetSignAgentException(-1014,"getList failed: allList is empty");
		}
	}
	/**
	 * list有N组List，每组List中type=cert中有N组certDN，此处收集multiList各MapKey值对应List的certDN
	 * @param data:listData
	 * @return HashMap<MapKey,ArrayList<certDN>>
	 * @throws NetSignAgentException
	 */
	public static HashMap getCertDNsInFICLList(String data) throws NetSignAgentException {
		// Takes only certDN from each cert item and ignores the cert body; each list name gets an
		// entry and a repeated name keeps the last list.
		ArrayList allList=getList(data);
		if(allList != null){
			HashMap map = new HashMap();
			for (int i = 0; i < allList.size(); i++) {
				SingleList singleList = (SingleList) allList.get(i);
				ArrayList expectedCert = singleList.getExpectedCert();
				ArrayList certList=new ArrayList();
				for (int j = 0; j < expectedCert.size(); j++) {
					SingleCert singleCert=(SingleCert)expectedCert.get(j);
					if(singleCert.getCertDN()!=null){
						certList.add(singleCert.getCertDN());
					}
				}
				map.put(singleList.getListName(), certList);
			}
			return map;
		}else{
			throw new NetSignAgentException(-1014,"getList failed: allList is empty");
		}
	}

	/**
	 * API:
	 * 数据列表中asymmkey里的cert提取
	 * @param data
	 * @return HashMap1(HashMap2)
	 * 			MAP1.key:listName
	 * 			MAP1.value:map2
	 * 				MAP2.key:keyLabel
	 * 				MAP2.value:cert（isNeedHeadAndTail为true时带有头尾）
	 */
	public static HashMap getCertInAsymmKeyList(String data,boolean isNeedHeadAndTail) throws NetSignAgentException {
		// Returns a two-level map from list name to a map of key label to certificate text. Keys
		// without a cert are left out, but a list with none still maps to an empty inner map.
		ArrayList allList=getList(data);
		if(allList != null){
			HashMap allListMap = new HashMap();
			for (int i = 0; i < allList.size(); i++) {
				HashMap singleListMap=new HashMap();
				SingleList singleList = (SingleList) allList.get(i);
				ArrayList expectedAsymmKey = singleList.getExpectedAsymmKey();
					
				for (int j = 0; j < expectedAsymmKey.size(); j++) {
					SingleAsymmKey singleAsymmKey=(SingleAsymmKey)expectedAsymmKey.get(j);
					if(singleAsymmKey.getCert()!=null){
						String cert = singleAsymmKey.getCert();
						if(isNeedHeadAndTail){
							// With isNeedHeadAndTail true the text passes through
							// NSABUtil.addCertHeadAndTail before it is stored; otherwise it is
							// stored as parsed.
							cert = NSABUtil.addCertHeadAndTail(cert);
						}
						// A repeated keyLabel within one list overwrites the earlier cert, and a
						// null keyLabel is accepted as a HashMap key.
						singleListMap.put(singleAsymmKey.getKeyLabel(),cert);
					}
				}
				allListMap.put(singleList.getListName(), singleListMap);
			}
			return allListMap;
		}else{
			throw new NetSignAgentException(-1014,"getList failed: allList is empty");
		}
	}
}
