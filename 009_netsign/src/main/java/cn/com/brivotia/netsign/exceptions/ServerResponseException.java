/*
 * Declares an empty class with no fields, methods or declared supertype.
 */
package cn.com.brivotia.netsign.exceptions;

public class ServerResponseException {
}
