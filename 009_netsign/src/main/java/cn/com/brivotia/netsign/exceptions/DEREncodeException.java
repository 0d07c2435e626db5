/*
 * Checked exception that carries an optional detail message.
 */
package cn.com.brivotia.netsign.exceptions;

public class DEREncodeException extends Exception
{
  /**
   * Leaves the detail message null.
   */
  public DEREncodeException()
  {
  }

  public DEREncodeException(String msg)
  {
    super(msg);
  }
}
