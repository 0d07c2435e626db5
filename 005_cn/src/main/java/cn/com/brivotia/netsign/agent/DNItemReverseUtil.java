package cn.com.brivotia.netsign.agent;

/**
 * DN order for orderdn = 1: a DN written from the country down (C=..., O=..., CN=...) is turned round so that it
 * starts with its most specific item, as X509Certificate.getSubjectDN() writes it.
 */
public class DNItemReverseUtil {
    /**
     * The index is the rank; a type not listed ranks after all of these.
     */
    private static final String[] GENERAL_TO_SPECIFIC = { "C", "ST", "S", "L", "O", "OU", "CN", "E", "EMAILADDRESS" };

    /** Whether the first item of the DN is more general than its last. */
    public static boolean isDNReversed(String dn) {
        String[] items = split(dn);
        if (items.length < 2) {
            return false;
        }
        // Only the first and last items are compared, e.g. "C=x,CN=a" counts as reversed and
        // "CN=a,C=x" does not.
        return rank(items[0]) < rank(items[items.length - 1]);
    }

    /** The items of the DN in the opposite order, joined with the separator the DN uses. */
    public static String reverse(String dn) {
        // If ", " occurs anywhere in the DN, every item is joined with ", ".
        String sep = dn.indexOf(", ") > -1 ? ", " : ",";
        String[] items = split(dn);
        StringBuffer buf = new StringBuffer();
        for (int i = items.length - 1; i >= 0; i--) {
            buf.append(items[i]);
            if (i != 0) {
                buf.append(sep);
            }
        }
        return buf.toString();
    }

    private static String[] split(String dn) {
        String[] items = dn.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    private static int rank(String item) {
        int eq = item.indexOf('=');
        // An item without '=' is ranked by its whole text.
        String type = (eq < 0 ? item : item.substring(0, eq)).trim().toUpperCase();
        for (int i = 0; i < GENERAL_TO_SPECIFIC.length; i++) {
            if (GENERAL_TO_SPECIFIC[i].equals(type)) {
                return i;
            }
        }
        return GENERAL_TO_SPECIFIC.length;
    }
}
