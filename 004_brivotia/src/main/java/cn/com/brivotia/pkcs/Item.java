package cn.com.brivotia.pkcs;

/**
 * Item in the pkcs7.
 */
public class Item {
  /**
   * offset.
   **/
  public int offset;
  /**
   * length.
   **/
  public int length;
  /**
   * tag size.
   */
  public int tagsize;

  /**
   * Item construct without parameter.
   *
   */
  public Item() {
    this.offset = 0;
    this.length = 0;
    this.tagsize = 0;
  }

  /**
   * Item construct with parameter.
   *
   * @param offset  offset
   * @param length  length
   * @param tagsize tagsize
   */
  public Item(int offset, int length, int tagsize) {
    // Values are stored unchecked. offset and length are byte positions in the buffer the Item was
    // read from. tagsize is what FX509Certificate subtracts from offset to reach the start of an
    // element.
    this.offset = offset;
    this.length = length;
    this.tagsize = tagsize;
  }

  /**
   * Item construct with item.
   *
   * @param i item
   */
  public Item(Item i) {
    // A null source gives an all-zero Item instead of throwing, the same state parsers keep for an
    // absent field.
    if (i != null) {
      this.offset = i.offset;
      this.length = i.length;
      this.tagsize = i.tagsize;
    } else {
      this.offset = 0;
      this.length = 0;
      this.tagsize = 0;
    }
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public final int getTagsize() {
    return tagsize;
  }

  public final void setTagsize(int tagsize) {
    this.tagsize = tagsize;
  }

  @Override
  public String toString() {
    return new StringBuffer("Offset=")
            .append(offset).append(",Length=")
            .append(length).append(",TagSize=")
            .append(tagsize).toString();
  }
}
