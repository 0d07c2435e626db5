/*
 * Marker type with no members.
 */
package cn.com.brivotia.netsign.base;

public interface PDFObject
{

}
