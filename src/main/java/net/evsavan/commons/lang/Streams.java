/*
 * Moves bytes between files, streams and memory in 10240-byte chunks: transfer copies a file into
 * a stream the caller supplies, optionally stopping at the file's size as measured when the call
 * starts, and toByteArray and toString read a whole InputStream into memory.
 */
package net.evsavan.commons.lang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {
	
	private Streams() {
	}
	
	/**
	 * 输出到指定的输出流，checkLength 为 true 时最多只读取调用时的文件长度
	 * @param file 输入文件
	 * @param out 输出流
	 * @param checkLength 是否按调用时的文件长度停止读取
	 * @throws Exception 异常
	 */
	public static void transfer(File file, OutputStream out, boolean checkLength) throws Exception {
		byte[] buffer = new byte[10240];
		// The size is read once, before opening, so with checkLength true bytes appended during
		// the copy are left out; a 25000-byte file is copied as 10240, 10240, then 4520 bytes
		// before the loop breaks.
		long length = file.length();
		long current = 0;
		// Only the file stream is closed here; out belongs to the caller, and Zips keeps writing
		// further entries to it.
		try (FileInputStream fis = new FileInputStream(file)) {
			int len;
			while((len = fis.read(buffer)) != -1) {
				if (checkLength && current + len > length) {
					len = (int) (length - current);
				}
				out.write(buffer, 0, len);
				if (checkLength) {
					current += len;
					if (current >= length) {
						break;
					}
				}
			}
		}
	}
	
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[10240];
		int len;
		// Reads until end of stream and never closes in, which stays with the caller.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
	
	public static String toString(InputStream in, String charset) throws IOException {
		return new String(toByteArray(in), charset);
	}
	
}
