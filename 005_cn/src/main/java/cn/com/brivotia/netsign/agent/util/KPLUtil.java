/*
 * Turns JSON text into Maps keyed by list name: parseCertInfoJson maps each name to a list of
 * GenericCertificate, and parseCountInfoJson maps each name to a two-element list of Integer
 * counts. Both parsers follow the same path. They parse the text with JsonParser, take the "info"
 * array through getJsonObjectArrayFromJsonObject, and read each entry's "listname" and inner array
 * through getStringFromJsonObject and the same array helper. An entry that lacks a name or a
 * non-empty inner array is skipped. All members are static and share no mutable state, and main
 * runs both parsers on sample strings.
 */
package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用层到端点输入层KPLJNI之间的数据结构格式转换工具类
 * 该类以JSON的格式对数据结构进行转换
 *=============================================补充协议说明===========================================
 * KPLService.listCertInfos/listCertInfos4GM/countCounter/countCounter4GM方法返回的JSON
 * 解析为java.util.Map，JSON的格式如下：
 10、对于解析多证书返回的JSON 字符串解析如下：
 listCertInfos 方法解析： （注：以下数据只是意思表达，不代表实际数据）
 JSON 字符串： {
 "info" : [ \\返回的列表信息
 { \\表明一个列表（一个keypair）的基本信息以及证书基本信息
 "listname" : "test10", \\证书集合的名字
 "certinfo" : [ \\证书基本信息
 { \\表明一个证书的基本信息
 "certdn" : "*****", \\证书的subject 信息
 "certsn" : "23432432fweffwefdfa", \\证书的sn 信息
 "keylabel" : "dfaf" \\证书关联的私钥名字
 } ,
 { \\表明另一个证书信息
 "certdn" : "*****", \\证书的subject 信息
 "certsn" : "23432432fweffwefdfa", \\证书的sn 信息
 "keylabel" : "dfafd" \\证书关联的私钥名字
 }
 ]
 } ,
 {
 “listname” : "test11",
 “certinfo” : [
 {
 "certdn" : "*****", \\证书的subject 信息
 "certsn" : "23432432fweffwefdfa", \\证书的sn 信息
 "keylabel" : "dfaf" \\证书关联的私钥名字
 } ,
 {
 "certdn" : "*****", \\证书的subject 信息
 "certsn" : "23432432fweffwefdfa", \\证书的sn 信息
 "keylabel" : "dfafd" \\证书关联的私钥名字
 }
 ]
 }
 ]
 }
 列表为空 JSON 字符串：{
 "info" : [
 {
 "listname" : "test12",
 “certinfo” : [ ]
 }
 ]
 }
 解析逻辑如下：见main 函数
 3、countcounter 方法的JSON 字符串解析如下：
 返回JSON串示例：{"info" : [{"listname":"list1","countinfo" : [{"keypaircount" : "0","certcount" : "0" }]},{"listname":"list2","countinfo" : [{"keypaircount" : "0","certcount" : "0"}]}]}

 解析逻辑如下：见main 函数
 *
 */
public class KPLUtil {
    /**
     * Key names read from the JSON; the two parsers and the helpers below look values up by
     * exactly these strings.
     */
    public static final String INFO_KEY = "info";
    public static final String LISTNAME_KEY = "listname";
    public static final String CERTINFO_KEY = "certinfo";
    public static final String KEYLABEL_KEY = "keylabel";
    public static final String CERTDN_KEY = "certdn";
    public static final String CERTSN_KEY = "certsn";

    /**
     * Keys for the count JSON, where each list holds a "countinfo" array whose first object
     * carries both counts as strings.
     */
    public static final String COUNTINFO_KEY = "countinfo";
    public static final String KEYPAIR_COUNT_KEY = "keypaircount";
    public static final String CERT_COUNT_KEY = "certcount";

    /**
     * 解析listCerts/ listCerts4GM/ listName/listName4GM方法返回的证书信息JSON
     * @param certInfoJson 证书信息JSON字符串
     * @return Map {key - listname, value - List<GenericCertificate>}
     */
    public static Map parseCertInfoJson(String certInfoJson) {
        // An empty map, never null, is returned for blank input, unparsable input or a missing or
        // empty "info" array, so callers can iterate without a null check.
        HashMap listCertInfoMap = new HashMap();
        if (DataUtils.isEmpty(certInfoJson)) {
            return listCertInfoMap;
        }

        // The parser is built with a null argument, and a null result is treated like empty input.
        JsonObject jo = new JsonParser(null).parse(certInfoJson.toCharArray());
        if (jo == null) {
            return listCertInfoMap;
        }

        ArrayList infoList = KPLUtil.getJsonObjectArrayFromJsonObject(jo,
                KPLUtil.INFO_KEY);
        if (infoList == null || infoList.size() == 0) {
            return listCertInfoMap;
        }

        // Each "info" element must be a JSON object, since the array helper casts every element to
        // one.
        for (int i = 0; i < infoList.size(); i++) {
            JsonObject infoListMember = (JsonObject) infoList.get(i);
            String listName = KPLUtil.getStringFromJsonObject(
                    infoListMember, KPLUtil.LISTNAME_KEY);
            // A list without a string "listname" cannot be a map key, so it is skipped rather than
            // stored under null.
            if (DataUtils.isEmpty(listName)) {
                continue;
            }

            ArrayList certInfoList = KPLUtil.getJsonObjectArrayFromJsonObject(
                    infoListMember, KPLUtil.CERTINFO_KEY);
            // A list whose "certinfo" array is absent or empty gets no map entry at all, so the
            // sample "test12" with "certinfo" : [ ] does not appear in the result.
            if (certInfoList == null || certInfoList.size() == 0) {
                continue;
            }

            ArrayList certInfos = new ArrayList();
            for (int j = 0; j < certInfoList.size(); j++) {
                JsonObject certInfoMember = (JsonObject) certInfoList.get(j);
                GenericCertificate certInfo = new GenericCertificate();
                // "keylabel" goes into setBankcode, "certdn" into setSubject and "certsn" into
                // setSer_number. A missing or non-string field leaves null in that setter.
                certInfo.setBankcode(KPLUtil.getStringFromJsonObject(
                        certInfoMember, KPLUtil.KEYLABEL_KEY));
                certInfo.setSubject(KPLUtil.getStringFromJsonObject(
                        certInfoMember, KPLUtil.CERTDN_KEY));
                certInfo.setSer_number(KPLUtil.getStringFromJsonObject(
                        certInfoMember, KPLUtil.CERTSN_KEY));
                certInfos.add(certInfo);
            }
            // If two entries share a listname, HashMap.put keeps only the later list.
            listCertInfoMap.put(listName, certInfos);
        }

        return listCertInfoMap;
    }

    /**
     * 解析countListCount/countListCount4GM方法返回的计数信息JSON
     * @param countInfoJson 计数信息JSON字符串
     * @return Map - {key - listname, value - List:{</BR>
     *                                      Integer keypaircount,</BR>
     *                                      Integer certcount</BR>
     *                                  }}
     */
    public static Map parseCountInfoJson(String countInfoJson) {
        // The empty-input and missing-array rules match parseCertInfoJson, and an empty map is
        // returned in those cases.
        HashMap countInfoMap = new HashMap();
        if (DataUtils.isEmpty(countInfoJson)) {
            return countInfoMap;
        }

        JsonObject jo = new JsonParser(null).parse(countInfoJson.toCharArray());
        if (jo == null) {
            return countInfoMap;
        }

        ArrayList infoList = KPLUtil.getJsonObjectArrayFromJsonObject(jo,
                KPLUtil.INFO_KEY);
        if (infoList == null || infoList.size() == 0) {
            return countInfoMap;
        }

        for (int i = 0; i < infoList.size(); i++) {
            JsonObject infoListMember = (JsonObject) infoList.get(i);
            String listName = KPLUtil.getStringFromJsonObject(
                    infoListMember, KPLUtil.LISTNAME_KEY);
            if (DataUtils.isEmpty(listName)) {
                continue;
            }

            ArrayList countInfoList = KPLUtil.getJsonObjectArrayFromJsonObject(
                    infoListMember, KPLUtil.COUNTINFO_KEY);
            if (countInfoList == null || countInfoList.size() == 0) {
                continue;
            }
            // Only the first "countinfo" object is read, and any further objects in that array are
            // ignored.
            JsonObject countInfoMember = (JsonObject) countInfoList.get(0);
            // Integer.valueOf throws NumberFormatException when the field is missing (null) or not
            // a decimal number, and that exception escapes this method. For example,
            // "keypaircount" : "2" becomes Integer 2.
            Integer keypaircount = Integer.valueOf(KPLUtil
                    .getStringFromJsonObject(countInfoMember,
                            KPLUtil.KEYPAIR_COUNT_KEY));
            Integer certcount = Integer.valueOf(KPLUtil
                    .getStringFromJsonObject(countInfoMember,
                            KPLUtil.CERT_COUNT_KEY));
            // The value list order is fixed: index 0 holds keypaircount and index 1 holds
            // certcount, so {"certcount":"0","keypaircount":"2"} yields [2, 0].
            ArrayList count = new ArrayList();
            count.add(keypaircount);
            count.add(certcount);
            countInfoMap.put(listName, count);
        }

        return countInfoMap;
    }

    /**
     * 根据JsonObject对象获取其中的key元素，每个元素为一个JsonObject
     * 如果jsonObject中不包含key元素，则返回null
     * @param jsonObject    JsonObject对象
     * @param key           键名
     * @return
     */
    public static ArrayList getJsonObjectArrayFromJsonObject(
            JsonObject jsonObject, String key) {
        // A null object or an empty key gives null. A null key passes this check and reaches
        // getValue.
        if (null == jsonObject || "".equals(key)) {
            return null;
        }

        // A missing key and a value of another JSON type both give null. The caller cannot tell
        // these two cases apart.
        if (!(jsonObject.getValue(key) instanceof JsonValueArray)) {
            return null;
        }

        JsonValueArray array = (JsonValueArray) jsonObject.getValue(key);
        ArrayList jsonObjects = new ArrayList();
        for (int i = 0; i < array.size(); i++) {
            // Each array element is cast to an object value, so an array holding strings or
            // numbers throws ClassCastException instead of returning null.
            JsonValueObject jsonValueObject = (JsonValueObject) array.get(i);
            JsonObject jo = (JsonObject) jsonValueObject.getValue();
            jsonObjects.add(jo);
        }
        return jsonObjects;
    }

    /**
     * 从jsonObject中获取key对应的元素
     * 如果key没有对应的元素，则返回null
     * @param jsonObject    JsonObject对象
     * @param key           键名
     * @return
     */
    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        // Uses the same null and empty-key guard as the array helper.
        if (null == jsonObject || "".equals(key)) {
            return null;
        }

        // Only string values are returned. A number such as "certcount" : 0 without quotes gives
        // null here, which then makes Integer.valueOf in parseCountInfoJson throw.
        if (!(jsonObject.getValue(key) instanceof JsonValueString)) {
            return null;
        }

        return (String) ((JsonValueString) jsonObject.getValue(key)).getValue();
    }

    /**
     * Sample run: each sample string has two lists, list1 and list2, with "listname" placed after
     * the inner array, showing that key order inside an object does not matter.
     */
    public static void main(String[] args) {
        String certInfo = "{\n" + "\"info\" : [\n" + " {\n"
                + "\"certinfo\" : [\n" + " {\n"
                + "\"keylabel\" :  \"asymmKey1\"  ,\n"
                + "\"certdn\" :  \"subject1\"  ,\n"
                + "\"certsn\" :  \"123456\"  \n" + "} ,\n" + " {\n"
                + "\"keylabel\" :  \"asymmKey2\"  ,\n"
                + "\"certdn\" :  \"subject2\"  ,\n"
                + "\"certsn\" :  \"123456\"  \n" + "} \n" + "] ,\n"
                + "\"listname\" :  \"list1\"  \n" + "} ,\n" + " {\n"
                + "\"certinfo\" : [\n" + " {\n"
                + "\"keylabel\" :  \"asymmKey1\"  ,\n"
                + "\"certdn\" :  \"subject1\"  ,\n"
                + "\"certsn\" :  \"123456\"  \n" + "} ,\n" + " {\n"
                + "\"keylabel\" :  \"asymmKey2\"  ,\n"
                + "\"certdn\" :  \"subject2\"  ,\n"
                + "\"certsn\" :  \"123456\"  \n" + "} \n" + "] ,\n"
                + "\"listname\" :  \"list2\"  \n" + "} \n" + "] \n" + "}";
        String countInfo = "{\n" + "\"info\" : [\n" + " {\n"
                + "\"countinfo\" : [\n" + " {\n"
                + "\"certcount\" :  \"0\"  ,\n"
                + "\"keypaircount\" :  \"2\"  \n" + "} \n" + "] ,\n"
                + "\"listname\" :  \"list1\"  \n" + "} ,\n" + " {\n"
                + "\"countinfo\" : [\n" + " {\n"
                + "\"certcount\" :  \"0\"  ,\n"
                + "\"keypaircount\" :  \"2\"  \n" + "} \n" + "] ,\n"
                + "\"listname\" :  \"list2\"  \n" + "} \n" + "] \n" + "}";

        // Prints a map with list1 and list2 each holding two certificates. HashMap iteration order
        // decides which list is printed first.
        System.out.println(parseCertInfoJson(certInfo));
        System.out
                .println("========================================================");
        // Prints list1 and list2 each mapped to [2, 0], keypaircount first, even though
        // "certcount" comes first in the text.
        System.out.println(parseCountInfoJson(countInfo));

        System.out.println(Integer.valueOf("10"));
    }
}
