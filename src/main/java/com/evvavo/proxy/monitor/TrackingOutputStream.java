/*
 * Passes every byte straight through to a wrapped stream and, on request, writes an HTTP response
 * header built by HttpMessage.buildResponse from the MIME type, the chunked flag, the range and
 * the total length. The setters must run before writeHeader, since the header is built from the
 * values current at that moment. getHeaderWritten lets callers check whether the header has
 * already been sent.
 */
package com.evvavo.proxy.monitor;

import com.evvavo.proxy.http.HttpMessage;
import java.io.IOException;
import java.io.OutputStream;

//header写入outputstream
public class TrackingOutputStream extends OutputStream {

	private final OutputStream target;
	private boolean headerWritten = false;
	private String mimeType = null;
	private boolean chunked = false;
	private long rangeStart = 0;

	private long rangeEnd = 0;
	private long totalLength = 0;

	public TrackingOutputStream(OutputStream out) {
		target = out;
	}

	@Override
	public void write(int oneByte) throws IOException {
		target.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		target.write(buffer, offset, count);
	}

	/**
	 * This goes through the three-argument write, so an override of that method also covers
	 * whole-array writes.
	 */
	@Override
	public void write(byte[] oneBuffer) throws IOException {
		write(oneBuffer, 0, oneBuffer.length);
	}

	/**
	 * Nothing prevents a second call, which would write a second header.
	 */
	public void writeHeader() throws IOException {
		byte[] totalHeader = HttpMessage.buildResponse(mimeType, chunked, rangeStart, rangeEnd, totalLength);
		target.write(totalHeader);
		headerWritten = true;
	}

	public boolean getHeaderWritten() {
		return headerWritten;
	}

	public void setMimeType(String mime) {
		mimeType = mime;
	}

	public void setChunked(boolean chunked) {
		this.chunked = chunked;
	}

	public void setRangeStart(long rangeStart) {
		this.rangeStart = rangeStart;
	}

	public void setRangeEnd(long rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}
}
