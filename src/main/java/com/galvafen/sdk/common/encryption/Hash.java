package com.galvafen.sdk.common.encryption;

public class Hash {

    /**
     * A stable polynomial hash of the text (31-based, like String.hashCode); null gives 0.
     */
    public static int generateHashCode(String str) {
        if (str == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < str.length(); i++) {
            hash = 31 * hash + str.charAt(i);
        }
        return hash;
    }
}
