/*
 * A setter contract for a cover flag, attribute map and list name.
 */
package cn.com.brivotia.netsign.pojo.param;

import java.util.Map;

public interface Resource {

    void setCover(boolean isCover);

    void setAttributes(Map attributes);

    void setListName(String listName);
}
