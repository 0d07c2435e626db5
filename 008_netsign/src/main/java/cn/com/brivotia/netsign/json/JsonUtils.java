/*
 * An empty helper class in the json package with no members.
 */
package cn.com.brivotia.netsign.json;

public class JsonUtils {
}
