/*
 * Mutable holder describing one list by a type and a name, plus three raw, untyped ArrayLists of
 * expected asymmetric keys, symmetric keys and certs.
 */
package cn.com.brivotia.netsign.newagent.cypher.utils.jsondata;

import java.util.ArrayList;

public class SingleList {
    private String listType;
    private String listName;
    /**
     * The lists start empty rather than null, so getters return a usable list unless a setter
     * replaces it.
     */
    private ArrayList expectedAsymmKey = new ArrayList();
    private ArrayList expectedSymmKey = new ArrayList();
    private ArrayList expectedCert = new ArrayList();

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    /**
     * Returns the stored list itself, so callers adding elements change this object directly.
     */
    public ArrayList getExpectedAsymmKey() {
        return expectedAsymmKey;
    }

    public void setExpectedAsymmKey(ArrayList expectedAsymmKey) {
        this.expectedAsymmKey = expectedAsymmKey;
    }

    public ArrayList getExpectedSymmKey() {
        return expectedSymmKey;
    }

    public void setExpectedSymmKey(ArrayList expectedSymmKey) {
        this.expectedSymmKey = expectedSymmKey;
    }

    public ArrayList getExpectedCert() {
        return expectedCert;
    }

    public void setExpectedCert(ArrayList expectedCert) {
        this.expectedCert = expectedCert;
    }

}
