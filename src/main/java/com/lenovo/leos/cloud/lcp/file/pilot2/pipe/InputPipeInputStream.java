package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the slice off..off+len of a pipe as a stream.
 */
class InputPipeInputStream extends InputStream {
	private final InputPipe pipe;
	private final long end;
	private long position;

	InputPipeInputStream(InputPipe pipe, long off, long len) {
		this.pipe = pipe;
		this.position = off;
		this.end = off + len;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n <= 0 ? -1 : (one[0] & 0xff);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		long left = end - position;
		if (left <= 0) {
			return -1;
		}
		int want = (int) Math.min(len, left);
		byte[] buf = off == 0 ? b : new byte[want];
		int n = pipe.read(buf, position, want);
		if (n <= 0) {
			return -1;
		}
		if (buf != b) {
			System.arraycopy(buf, 0, b, off, n);
		}
		position += n;
		return n;
	}

	@Override
	public int available() {
		return (int) Math.min(Integer.MAX_VALUE, Math.max(0, end - position));
	}
}
