// Stand-in for BGA QRCode's cn.bingoogolapple.qrcode.zxing.ZXingView (not on Maven Central): the
// ZXing-decoding scan view; without a camera here, see QRCodeView.
package cn.bingoogolapple.qrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
