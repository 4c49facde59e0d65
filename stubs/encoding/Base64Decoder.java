// Stand-in for the encoding.Base64Decoder library class, which is not in the tree: Base64 over
// java.util.Base64 (the MIME decoder, which skips line breaks).
package encoding;

import java.util.Base64;

public class Base64Decoder {
    public byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
