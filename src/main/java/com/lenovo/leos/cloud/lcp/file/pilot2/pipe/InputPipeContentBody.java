package com.lenovo.leos.cloud.lcp.file.pilot2.pipe;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * A whole pipe as one binary part of a multipart batch upload, named by the object key.
 */
public class InputPipeContentBody extends AbstractContentBody {
	private final InputPipe inputPipe;
	private final String filename;
	private final InputPipeWriteToSupport support;

	public InputPipeContentBody(InputPipe inputPipe, String filename) {
		super(inputPipe.contentType() == null ? "application/octet-stream" : inputPipe.contentType());
		this.inputPipe = inputPipe;
		this.filename = filename;
		this.support = new InputPipeWriteToSupport(inputPipe, 0, Math.max(1, inputPipe.contentLength()));
	}

	@Override
	public String getFilename() {
		return filename;
	}

	public void writeTo(OutputStream out, int mode) throws IOException {
		writeTo(out);
	}

	public void writeTo(OutputStream out) throws IOException {
		if (inputPipe.contentLength() > 0) {
			support.writeTo(out);
		}
		out.flush();
	}

	@Override
	public String getCharset() {
		return null;
	}

	@Override
	public String getTransferEncoding() {
		return MIME.ENC_BINARY;
	}

	@Override
	public long getContentLength() {
		return inputPipe.contentLength();
	}
}
