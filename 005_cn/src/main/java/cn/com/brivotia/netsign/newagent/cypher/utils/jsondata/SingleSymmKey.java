package cn.com.brivotia.netsign.newagent.cypher.utils.jsondata;

/**
 * One symmetric key entry of a key list: its label.
 */
public class SingleSymmKey {
    /**
     * This entry carries only the label, with no key algorithm or key data.
     */
    private String keyLabel;

    public String getKeyLabel() {
        return keyLabel;
    }

    public void setKeyLabel(String keyLabel) {
        this.keyLabel = keyLabel;
    }
}
