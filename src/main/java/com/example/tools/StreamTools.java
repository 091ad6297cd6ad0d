/*
 * Two helpers read an InputStream to its end and return the text. One decodes UTF-8 through a
 * reader and leaves closing the stream to the caller. The other buffers the raw bytes, decodes
 * them with a named charset and closes the input stream itself.
 */
package com.example.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//工具类
public class StreamTools {
    //从输入流中将数据读出来，返回一个字符串
    public static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
        StringBuilder html = new StringBuilder();
        char[] tmp = new char[1024];
        // num is how many chars the read filled, so only that part of tmp is appended; an empty
        // stream gives "".
        int num = -1;
        while ((num = isr.read(tmp)) != -1) {
            html.append(new String(tmp, 0, num));
        }
        return html.toString();
    }
    //根据指定编码方式将输入流返回为字符串
    public static String readStream(InputStream inputStream,String charsetName) throws IOException {
        // Collects all bytes before decoding, so characters split between reads decode whole. An
        // unknown charsetName throws UnsupportedEncodingException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        // The stream is closed here, so the caller must not read from it again.
        inputStream.close();
        String html = baos.toString(charsetName);// 按指定编码把流中的数据转换成字符串
        baos.close();
        return html;
    }
}
