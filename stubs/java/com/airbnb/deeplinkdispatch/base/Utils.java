// Stand-in for DeepLinkDispatch's index reader: the match index is the bytes of the given strings
// joined (this stand-in matches through the registry's entries, not the index).
package com.airbnb.deeplinkdispatch.base;

import java.nio.charset.StandardCharsets;

public final class Utils {

    private Utils() {
    }

    public static byte[] readMatchIndexFromStrings(String[] strings) {
        return String.join("", strings).getBytes(StandardCharsets.ISO_8859_1);
    }
}
