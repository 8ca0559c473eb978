package printing.codec

import android.graphics.Bitmap

import printing.util.ByteArrayUtils

/**
 * 图片栅格化工具
 */
object ImageRasterizer {

    /**
     * 将 Bitmap 转换为 Raster Bitmap 命令数据
     *
     * 处理流程：
     * 1. 宽度向上取整至8的倍数，高度等比例计算
     * 2. 宽度不一致时调整图片尺寸
     * 3. 灰度化处理
     * 4. 压缩为位数据
     *
     * @param mBitmap 图片
     * @param widthPx 期望宽度
     * @param labelWidth 传给位数据压缩的参数
     * @return 图片转换后数据
     */
    fun toRasterBytes(mBitmap: Bitmap, widthPx: Int, labelWidth: Int): ByteArray {
        // 计算宽度
        var bitmapWidth = ((widthPx + 8 - 1) / 8) * 8
        // 图片高度等比例转换
        var bitmapHeight = (mBitmap.height * bitmapWidth / mBitmap.width + 8 - 1) / 8 * 8
        // 宽度不一致时调整图片尺寸
        var bitmap = if (mBitmap.width != bitmapWidth) {
            ByteArrayUtils.padBitmap(mBitmap, bitmapWidth, bitmapHeight)
        } else {
            mBitmap
        }
        // 灰度化
        bitmap = GrayscaleConverter.toGrayscale(bitmap)
        // 图片字节流
        var data = ByteArrayUtils.toByteArray(bitmap)
        var out = ByteArrayUtils.packBits(data, bitmapWidth, labelWidth)
        // 收集指令
        return out
    }
}
