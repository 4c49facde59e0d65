/*
 * Holds a multipart boundary and the ASCII byte forms of its opening and closing delimiter lines,
 * built once in the constructor; a null or empty boundary argument gets a random one.
 */
package com.teltedor.measure.service.avatar;

import android.text.TextUtils;

import java.util.Random;

import org.apache.http.util.EncodingUtils;

/**
 * multipart request 的分界线及首尾字节
 */
public class MultipartBody {

	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final byte[] beginBytes, endBytes;
	private final String boundary;
	MultipartBody(String personalBoundary) {
		boundary = TextUtils.isEmpty(personalBoundary) ? generateBoundary() : personalBoundary;
		String beginText = "--" + boundary + "\r\n";
		// The closing line differs from the opening one by the trailing "--": for boundary B,
		// "--B\r\n" opens a part and "--B--\r\n" ends the body.
		String endText = "--" + boundary + "--" + "\r\n";
		beginBytes = EncodingUtils.getAsciiBytes(beginText);
		endBytes = EncodingUtils.getAsciiBytes(endText);
	}
	
	String getBoundary() {
		return boundary;
	}
	
	byte[] getBeginBytes() {
		return beginBytes;
	}
	
	byte[] getEndBytes() {
		return endBytes;
	}
	
	/**
	 * 产生分界线
	 */
	private static String generateBoundary() {
		Random rand = new Random();
		// nextInt(11) yields 0 to 10, so the boundary has 30 to 40 characters, each drawn from
		// BOUNDARY_CHARS.
		int len = rand.nextInt(11) + 30;// a random size from 30 to 40
		StringBuilder builder = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			builder.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		return builder.toString();
	}
}
