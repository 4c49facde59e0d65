/*
 * Contract for reporting a MultipartBody's byte size and streaming its content to an output
 * stream.
 */
package com.teltedor.measure.service.avatar;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 计算并写出请求体内容
 */
public interface ImageWriter {
    long getSize(MultipartBody body);
    void writeTo(OutputStream outputStream,MultipartBody body) throws IOException;
}
