/*
 * Describes one named root certificate entry: its trust store list plus optional OCSP and CRL
 * settings, rendered as a root-certificate XML element. trustStores must be set before
 * getXMLDescription because it is iterated without a null check. ocsp and crl may be null, and
 * they are then left out.
 */
package cn.com.brivotia.netsign.base.config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class RootCertConfig implements Serializable
{
    private String name;

    // StoreContent内容:String类型，xml格式内容
    private List trustStores;

    private AttachedContent ocsp;

    private AttachedContent crl;

    public RootCertConfig()
    {
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public List getTrustStores()
    {
        return trustStores;
    }

    public void setTrustStores(List trustStores)
    {
        this.trustStores = trustStores;
    }

    public AttachedContent getOcsp()
    {
        return ocsp;
    }

    public void setOcsp(AttachedContent ocsp)
    {
        this.ocsp = ocsp;
    }

    public AttachedContent getCrl()
    {
        return crl;
    }

    public void setCrl(AttachedContent crl)
    {
        this.crl = crl;
    }

    public String getXMLDescription()
    {
        StringBuffer desc = new StringBuffer();

        desc.append(new StringBuffer().append("<root-certificate name=\"").append(this.getName()).append("\">").toString());
        desc.append("\n");
        desc.append("<trust-store-list>");
        desc.append("\n");
        // An empty list still writes the open and close trust-store-list tags.
        Iterator trustStoreIterator = this.trustStores.iterator();
        while (trustStoreIterator.hasNext())
        {
            desc.append("<trust-store>");
            //此处内容直接追加
            desc.append(trustStoreIterator.next());
            desc.append("</trust-store>");
            desc.append("\n");
        }
        desc.append("</trust-store-list>");
        desc.append("\n");

        if (this.getOcsp() != null)
        {
            // The element name and enabled-attribute name are set on the AttachedContent just
            // before rendering, so this caller decides the tag it is written with. The crl block
            // below does the same.
            this.getOcsp().setHead("ocsp-config");
            this.getOcsp().setAttrEnabled("enabled");
            desc.append(this.getOcsp().getXMLDescription());
            desc.append("\n");
        }

        if (this.getCrl() != null)
        {
            this.getCrl().setHead("crl-config");
            this.getCrl().setAttrEnabled("enabled");
            desc.append(this.getCrl().getXMLDescription());
            desc.append("\n");
        }

        desc.append("</root-certificate>");

        return desc.toString();
    }
}
