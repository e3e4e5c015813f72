/*
 * Describes one cached byte range: its start offset, its length, its inclusive end and the part
 * file holding it, and lets Android parcel it. The three-argument constructor, setLength and
 * addLength recompute the end as start + length - 1, but setStart does not, so a caller sets the
 * start before the length.
 */
package com.evvavo.proxy.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheFileRecord implements Parcelable { // 用户保存每个cache文件的信息
	private long start = 0;
	private long length = 0;
	private long end = 0;
	private String fileName = null;

	public CacheFileRecord() {

	}

	public CacheFileRecord(long start, long len, String fName) {
		this.start = start;
		length = len;
		// A record starting at 100 with length 50 ends at 149, and a zero length gives an end of
		// start - 1, which is how an empty record reads.
		end = start + length - 1;
		fileName = fName;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, so the two methods must change
	 * together.
	 */
	protected CacheFileRecord(Parcel in) {
		start = in.readLong();
		length = in.readLong();
		end = in.readLong();
		fileName = in.readString();
	}

	public long getStart() {
		return start;
	}

	/**
	 * The end is left as it was, so it is stale until setLength or addLength runs.
	 */
	public void setStart(long start) {
		this.start = start;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
		end = start + this.length - 1;
	}

	public void addLength(long length) {
		this.length += length;
		end = start + this.length - 1;
	}

	public long getEnd() {
		return end;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(start);
		dest.writeLong(length);
		dest.writeLong(end);
		dest.writeString(fileName);
	}

	public static final Parcelable.Creator<CacheFileRecord> CREATOR = new Parcelable.Creator<CacheFileRecord>() {

		@Override
		public CacheFileRecord[] newArray(int size) {
			return new CacheFileRecord[size];
		}

		@Override
		public CacheFileRecord createFromParcel(Parcel source) {
			return new CacheFileRecord(source);
		}
	};
}
