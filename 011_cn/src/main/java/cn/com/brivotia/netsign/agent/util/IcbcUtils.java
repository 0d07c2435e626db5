package cn.com.brivotia.netsign.agent.util;

import cn.com.brivotia.util.AgentUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Stream and temp-file helpers for the ICBC advanced-key package parsers (com.brivotia
 * AdvanceKeyVerifyData and PackageOfAdvancedKey).
 */
public class IcbcUtils {

	/**
	 * 64 KiB per copy buffer, allocated on each call.
	 */
	private static final int BUF_SIZE = 64 * 1024;

	public static FileInputStream createInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}

	public static FileOutputStream createOutputStream(String path) throws FileNotFoundException {
		return new FileOutputStream(path);
	}

	/**
	 * Closes the given stream and opens the file again from its start.
	 */
	public static InputStream reopen(InputStream in, String path) throws FileNotFoundException {
		// The caller must switch to the returned stream; the old one is closed even when reopening
		// fails.
		closeQuiet(in);
		return createInputStream(path);
	}

	/**
	 * Copies everything left in in to out.
	 */
	public static void input2Output(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[BUF_SIZE];
		int read;
		while ((read = in.read(buf)) != -1) {
			out.write(buf, 0, read);
		}
		out.flush();
	}

	/**
	 * Copies length bytes of in to out; stops early at the end of in.
	 */
	public static void input2Output(InputStream in, OutputStream out, int length) throws IOException {
		byte[] buf = new byte[BUF_SIZE];
		int left = length;
		while (left > 0) {
			// Never reads past length, so the bytes after it stay in in. A length of zero or less
			// copies nothing.
			int read = in.read(buf, 0, Math.min(buf.length, left));
			if (read == -1) {
				break;
			}
			out.write(buf, 0, read);
			left -= read;
		}
		out.flush();
	}

	public static void closeQuiet(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignore) {
		}
	}

	public static String makeRandomPath(String flag) {
		return AgentUtils.makeRandomPath(flag);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File f = new File(path);
		if (f.exists()) {
			// The result of delete is not checked, so a file that cannot be deleted stays without
			// notice.
			f.delete();
		}
	}

	/**
	 * Base64-decodes the file at path (line breaks allowed) into a new temp file named after
	 * flag, deletes the encoded file and returns the new path.
	 */
	public static String fileBase64Decode(String path, String flag) throws IOException {
		String outPath = makeRandomPath(flag);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = Base64.getMimeDecoder().wrap(createInputStream(path));
			out = createOutputStream(outPath);
			input2Output(in, out);
		} finally {
			closeQuiet(in);
			closeQuiet(out);
		}
		// Reached only after a successful copy. On failure the encoded file stays, and a partial
		// output file may be left at outPath.
		deleteFile(path);
		return outPath;
	}

	/**
	 * Looks for &lt;tag&gt;...&lt;/tag&gt; in the data made of cache from offset pos followed by
	 * the rest of input, and writes the text between the two tags to out. Returns the offset
	 * (counted from the start of cache) just after the closing tag, or -1 when the tag is not
	 * found or not closed.
	 */
	public static int searchTagValueFromStream(InputStream input, byte[] cache, String tag,
			OutputStream out, int pos) throws IOException {
		// getBytes uses the platform charset, and the tags are matched as raw bytes.
		byte[] open = ("<" + tag + ">").getBytes();
		byte[] close = ("</" + tag + ">").getBytes();
		// Prefix tables let the stream be read once, with no stepping back after a partial match.
		int[] openFail = failure(open);
		int[] closeFail = failure(close);
		// A negative pos is treated as 0.
		int offset = pos < 0 ? 0 : pos;
		int matched = 0;
		boolean inValue = false;
		while (true) {
			int b;
			// The cache is read first, then input. offset keeps counting past cache.length, so the
			// returned offset can be larger than the cache.
			if (offset < cache.length) {
				b = cache[offset] & 0xff;
			} else {
				b = input.read();
				if (b == -1) {
					// If input ends before the closing tag, part of the value may already have
					// been written to out.
					return -1;
				}
			}
			offset++;
			byte[] pattern = inValue ? close : open;
			int[] fail = inValue ? closeFail : openFail;
			// On a mismatch, fall back along the prefix table. Inside the value, the bytes dropped
			// from the partial match are value text. With close "</a>" and data "<</a>", the first
			// "<" is written out, and the second one starts the match.
			while (matched > 0 && pattern[matched] != (byte) b) {
				if (inValue) {
					// bytes that no longer belong to a possible closing tag are value bytes
					out.write(pattern, 0, matched - fail[matched - 1]);
				}
				matched = fail[matched - 1];
			}
			if (pattern[matched] == (byte) b) {
				matched++;
			} else if (inValue) {
				out.write(b);
			}
			if (matched == pattern.length) {
				if (inValue) {
					out.flush();
					return offset;
				}
				// Once the opening tag has matched, the search moves on to the closing tag,
				// starting from zero.
				inValue = true;
				matched = 0;
			}
		}
	}

	/**
	 * f[i] is the length of the longest proper prefix of p[0..i] that is also its suffix. "abab"
	 * gives [0, 0, 1, 2]; "</a>" gives all zeros.
	 */
	private static int[] failure(byte[] p) {
		int[] f = new int[p.length];
		int k = 0;
		for (int i = 1; i < p.length; i++) {
			while (k > 0 && p[k] != p[i]) {
				k = f[k - 1];
			}
			if (p[k] == p[i]) {
				k++;
			}
			f[i] = k;
		}
		return f;
	}
}
