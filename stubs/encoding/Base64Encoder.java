// Stand-in for the encoding.Base64Encoder library class, which is not in the tree: Base64 over
// java.util.Base64.
package encoding;

import java.util.Base64;

public class Base64Encoder {
    public String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
