package com.google.android.gms.fc.core.util.io;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.output.StringBuilderWriter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

public class IoUtils {
	
	public static void closeQuietly(InputStream input) {
		closeQuietly((Closeable) input);
	}
	
	public static void closeQuietly(OutputStream output) {
		closeQuietly((Closeable) output);
	}
	
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}
	
	// read
	// -----------------------------------------------------------------------
	public static String toString(InputStream input, Charset encoding) throws IOException {
		StringBuilderWriter sw = new StringBuilderWriter();
		copy(input, sw, encoding);
		return sw.toString();
	}
	
	/**
	 * Copy bytes from an <code>InputStream</code> to chars on a <code>Writer</code> using the specified character encoding.
	 * <p>This method buffers the input internally, so there is no need to use a <code>BufferedInputStream</code>.</p>
	 * <p>This method uses {@link InputStreamReader}.</p>
	 *
	 * @param input the <code>InputStream</code> to read from
	 * @param output the <code>Writer</code> to write to
	 * @param encoding the character encoding to use
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static void copy(InputStream input, Writer output, Charset encoding) throws IOException {
		InputStreamReader in = new InputStreamReader(input, Charsets.toCharset(encoding));
		copy(in, output);
	}
	
	/**
	 * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
	 * <p>This method buffers the input internally, so there is no need to use a <code>BufferedReader</code>.</p>
	 * <p>Large streams (over 2GB) will return a chars copied value of
	 * <code>-1</code> after the copy has completed since the correct
	 * number of chars cannot be returned as an int. For large streams
	 * use the <code>copyLarge(Reader, Writer)</code> method.</p>
	 *
	 * @param input the <code>Reader</code> to read from
	 * @param output the <code>Writer</code> to write to
	 * @return the number of characters copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static int copy(Reader input, Writer output) throws IOException {
		long count = copyLarge(input, output);
		if (count > Integer.MAX_VALUE) {
			return -1;
		}
		return (int) count;
	}
	
	/**
	 * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
	 * <p>This method buffers the input internally, so there is no need to use a <code>BufferedReader</code>.</p>
	 *
	 * @param input the <code>Reader</code> to read from
	 * @param output the <code>Writer</code> to write to
	 * @return the number of characters copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static long copyLarge(Reader input, Writer output) throws IOException {
		return copyLarge(input, output, new char[4*1024]);
	}
	
	/**
	 * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
	 * <p>This method uses the provided buffer, so there is no need to use a <code>BufferedReader</code>.</p>
	 *
	 * @param input the <code>Reader</code> to read from
	 * @param output the <code>Writer</code> to write to
	 * @param buffer the buffer to be used for the copy
	 * @return the number of characters copied
	 * @throws NullPointerException if the input or output is null
	 * @throws IOException if an I/O error occurs
	 */
	public static long copyLarge(Reader input, Writer output, char[] buffer) throws IOException {
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
	
	// line sep
	// -----------------------------------------------------------------------
	
	/**
	 * The system line separator string.
	 */
	public static final String lineSeparator;
	static {
		StringBuilderWriter buf = new StringBuilderWriter(4);
		PrintWriter out = new PrintWriter(buf);
		out.println();
		lineSeparator = buf.toString();
		out.close();
	}
	
	public static final char fileSeparator = File.separatorChar;
}
