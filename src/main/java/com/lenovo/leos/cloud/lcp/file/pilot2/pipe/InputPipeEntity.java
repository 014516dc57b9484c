package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * The request body of one part upload: the slice off..off+len of a pipe, repeatable so a retry
 * sends the same bytes again.
 */
public class InputPipeEntity extends AbstractHttpEntity {
	private final InputPipeWriteToSupport support;

	public InputPipeEntity(InputPipe inputPipe, long off, long len) {
		this.support = new InputPipeWriteToSupport(inputPipe, off, len);
		String type = inputPipe.contentType();
		setContentType(type == null ? "application/octet-stream" : type);
	}

	@Override
	public boolean isRepeatable() {
		return support.isRepeatable();
	}

	@Override
	public long getContentLength() {
		return support.getContentLength();
	}

	@Override
	public InputStream getContent() throws IOException {
		return support.getContent();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		support.writeTo(outstream);
		outstream.flush();
	}

	@Override
	public boolean isStreaming() {
		return support.isStreaming();
	}
}
