/*
 * A single shared index of cached HTTP resources on disk, where each resource directory under the
 * root mirrors its URL path and holds a cache.info file of "key: value" lines plus "<offset>.part"
 * files. setRootDir scans the tree and fills the index. writeInfo writes a cache.info file and
 * registers it, after which openCacheWriter adds a part record to that entry and returns a writer
 * that grows the record as bytes are written. getRecordsInRange splits a requested byte range into
 * cached pieces and gaps, and getTracks lists the track numbers of entries that name a parent.
 */
package com.evvavo.proxy.cache;

import com.evvavo.proxy.http.HttpMessage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class CacheManager {


	/**
	 * Records are keyed by start offset, so the TreeMap iterates them in ascending offset order,
	 * which getRecordsInRange relies on.
	 */
	public static class CacheInfo {
		public Map<String, String> headers;
		public TreeMap<Long, CacheFileRecord> records;

		public CacheInfo() {
			records = new TreeMap<>();
		}
	}

	private static volatile CacheManager instance = null;

	/**
	 * Synchronized, so concurrent first calls still create one instance.
	 */
	public synchronized static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	/**
	 * Entries are keyed by path, and children maps a parent path to the entries whose "parent"
	 * header names it.
	 */
	private class CacheIndex {
		HashMap<String, CacheInfo> entries = new HashMap<>();
		HashMap<String, ArrayList<CacheInfo>> children = new HashMap<>();

		public boolean containsPath(String path) {
			return entries.containsKey(path);
		}

		/**
		 * An entry without a "parent" header registers an empty child list under its own path, so
		 * getChildren returns an empty list rather than null for it. Putting the same path twice
		 * replaces the entry but appends the info to its parent's list a second time.
		 */
		public void putEntry(String path, CacheInfo info) {
			entries.put(path, info);
			boolean hasParent = true;
			String parent = info.headers.get("parent");
			if (parent == null) {
				hasParent = false;
				parent = info.headers.get("path");
			}
			ArrayList<CacheInfo> myChildren = null;
			if (!children.containsKey(parent)) {
				myChildren = new ArrayList<CacheInfo>();
				children.put(parent, myChildren);
			} else {
				myChildren = children.get(parent);
			}
			if (hasParent) {
				myChildren.add(info);
			}
		}

		public CacheInfo getEntry(String path) {
			return entries.get(path);
		}

		public ArrayList<CacheInfo> getChildren(String parent) {
			return children.get(parent);
		}

		public void clear() {
			entries.clear();
			children.clear();
		}
	}

	private File rootDir = null;
	private CacheIndex index = new CacheIndex();

	private CacheManager() {
	}

	/**
	 * rootDir is assigned before the check, so it stays set even when the exception is thrown.
	 */
	public void setRootDir(File dir) throws Exception {
		rootDir = dir;
		if (rootDir.isDirectory() || rootDir.canWrite()) {
			scanRoot(rootDir.getAbsolutePath());
		} else {
			throw new Exception("Root of cache directory is invalid");
		}
	}

	private void scanRoot(String rootPath) {
		scanDirectory(rootPath, "");
	}

	/**
	 * Subdirectory paths are built by prefixing the separator, so nested paths look like "/a/b".
	 * Loaded entries are indexed under their "path" header, not under the directory path.
	 */
	private void scanDirectory(String rootPath, String dirPath) {
		File dir = new File(rootPath, dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanDirectory(rootPath, dirPath + File.separator + file.getName());
			} else if (file.getName().equals("cache.info")) {
				if (!index.containsPath(dirPath)) {
					CacheInfo info = loadEntry(file);
					if (info != null) {
						index.putEntry(info.headers.get("path"), info);
					}
				}
			}
		}
	}

	/**
	 * The result is null if cache.info cannot be opened or its directory cannot be listed. Every
	 * file ending in ".part" becomes a record: "4096.part" with 1000 bytes gives start 4096,
	 * length 1000 and end 5095.
	 */
	private CacheInfo loadEntry(File file) { // 读取cache.info文件，并解析part文件
		CacheInfo result = new CacheInfo();
		try {
			result.headers = readInfo(file);
		} catch (FileNotFoundException e) {
			return null;
		}

		File[] listFiles = new File(file.getParent()).listFiles();
		if (listFiles == null) {
			return null;
		}

		for (File part : listFiles) {
			if (!part.isFile()) {
				continue;
			}
			if (part.getName().endsWith(".part")) { // 读出所有part文件
				CacheFileRecord record = new CacheFileRecord();
				String fileName = part.getName();
				record.setFileName(fileName);
				long start = Long.parseLong(fileName.substring(0, fileName.length() - ".part".length()));
				// The start is set before the length because setLength derives the end from the
				// current start.
				record.setStart(start);
				long length = part.length();
				record.setLength(length);
				result.records.put(record.getStart(), record); // 会根据起始位置排序
			}
		}
		return result;
	}

	/**
	 * Expects writeInfo or the root scan to have registered the URL path first, since the new
	 * record is added to that entry. The start string serves both as the offset and as the part
	 * file name. The record begins with length 0, and the writer grows it.
	 */
	public CacheWriter openCacheWriter(URL url, String start) throws FileNotFoundException {
		File dir = getCacheDir(url.getPath(), true);
		if (dir == null) {
			return null;
		}
		CacheInfo info = findInfo(url);
		long st = Long.parseLong(start);
		File file = getPartFile(dir.getAbsolutePath(), start);
		CacheFileRecord record = new CacheFileRecord();
		record.setStart(st);
		record.setFileName(file.getName());
		info.records.put(st, record);
		return new CacheWriter(file, "rw", record);
	}

	public CacheInfo findInfo(URL url) { // 判断cache文件是否存在
		String path = url.getPath();
		return index.getEntry(path);
	}

	/**
	 * The result is null when there is no root, when the resolved path falls outside the root (for
	 * example through ".."), or when the directory is missing or cannot be created.
	 */
	private File getCacheDir(String urlPath, boolean create) {
		File dir = null;
		if (rootDir != null) {
			dir = new File(rootDir, urlPath);
			if (!isInsideRoot(dir)) {
				return null;
			}
			if (create) {
				dir.mkdirs();
			}
			if (!dir.exists() || !dir.isDirectory()) {
				dir = null;
			}
		}
		return dir;
	}

	private boolean isInsideRoot(File dir) {
		try {
			String root = rootDir.getCanonicalPath();
			String target = dir.getCanonicalPath();
			// The separator is appended so that a root of "/cache" does not accept "/cache2/x" as
			// being inside it.
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.equals(root) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private File getPartFile(String cacheDir, String fileName) {
		return new File(cacheDir, String.format("%s%s", fileName, ".part"));
	}

	private Map<String, String> readInfo(File file) throws FileNotFoundException {
		Map<String, String> headers = new HashMap<>();
		Scanner scanner = new Scanner(file); // 读取cache.info文件的每一行
		try {
			while (scanner.hasNextLine()) {
				// Each line must contain ": ", and only the text before the first one and between
				// the first and second one is kept.
				String[] header = scanner.nextLine().split(": ");
				headers.put(header[0], header[1]);
			}
		} finally {
			scanner.close();
		}
		return headers;
	}

	/**
	 * The lines are written as "key: value\r\n", and Scanner.nextLine in readInfo strips the
	 * "\r\n". A missing response header is written as the text "null".
	 */
	public CacheInfo writeInfo(HttpMessage request, Map<String, Object> headers) {
		Map<String, String> reqHeaders = request.getHeaders();
		String path = reqHeaders.get("Request-URI");
		String parentPath = reqHeaders.get("X-PARENT");
		boolean hasParent = (path.equals(parentPath) ? false : true);

		Map<String, String> fields = new HashMap<>();
		fields.put("path", path);
		if (hasParent)
			fields.put("parent", parentPath);
		fields.put("type", (String) headers.get("Content-Type"));
		fields.put("length", String.valueOf(headers.get("Content-Length")));
		fields.put("etag", (String) headers.get("ETag"));

		if (hasParent) {
			fields.put("track", extractTrack(path));
		}
		StringBuilder sb = new StringBuilder(512);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			sb.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		byte[] header = sb.toString().getBytes();

		File dir = getCacheDir(path, true); // 内部cache文件来生成外部存储路径
		if (dir == null) {
			return null;
		}
		try {
			File infoFile = new File(dir, "cache.info");
			// "rw" does not truncate, so the file is cut to the new header's length after
			// writing.
			RandomAccessFile file = new RandomAccessFile(infoFile, "rw");
			file.getChannel().write(ByteBuffer.wrap(header));
			// This is done after the write so that a shorter header leaves no bytes from an older
			// file.
			file.setLength(header.length);
			file.close();
		} catch (IOException e) {
			return null;
		}

		CacheInfo info = new CacheInfo();
		info.headers = fields;
		// The entry is indexed only once the file has been written, so a failed write leaves the
		// index unchanged.
		index.putEntry(path, info);
		return info;
	}

	/**
	 * The result is the five characters that begin eight from the end, read as a decimal number,
	 * so a path ending "00042abc" yields "42" with its leading zeros dropped.
	 */
	private String extractTrack(String path) {
		int length = path.length();
		int start = length - 8; // start and end are the index of the digits of
								// track number
		String strTrack = path.substring(start, start + 5);
		int track = Integer.parseInt(strTrack, 10);
		return String.valueOf(track);
	}

	/**
	 * Returns null for an unknown path. A cached piece carries a start relative to its part file
	 * and the file's name, and a gap carries an absolute start and a null name. With records at 0
	 * (end 99) and 200 (end 299) and a range of 50 to 250, remaining is 200. The result is a piece
	 * (50, 50, first file), a gap (100, 100), and a piece (0, 50, second file).
	 */
	public List<CacheFileRecord> getRecordsInRange(String path, long rangeStart, long rangeEnd) {
		CacheInfo info = index.getEntry(path);
		if (info == null) { // 如果cache文件不存在，返回null
			return null;
		}
		List<CacheFileRecord> segments = new ArrayList<>();
		CacheFileRecord last = null;

		Iterator<Map.Entry<Long, CacheFileRecord>> iter = info.records.entrySet().iterator();
		long remaining = rangeEnd - rangeStart;
		long curStart = rangeStart;
		while (iter.hasNext()) {
			Map.Entry<Long, CacheFileRecord> next = iter.next();
			CacheFileRecord crec = next.getValue();
			long nextRecEnd = crec.getEnd();
			// A record is skipped when curStart is at or past both its start and its end, that is,
			// when it lies entirely behind the current position.
			if (curStart < crec.getStart() || curStart < nextRecEnd) {
				if (curStart >= crec.getStart()) { // cache过已开始，且在本区间中，因为跳转过来的
					long usefulLength = nextRecEnd - curStart + 1;
					long reqLength = Math.min(remaining, usefulLength);
					CacheFileRecord rec = new CacheFileRecord(curStart - crec.getStart(), reqLength, crec.getFileName());
					segments.add(rec);
					last = rec;
					remaining -= reqLength;
					curStart += usefulLength;
					if (remaining <= 0) {
						break;
					}
				} else { // curStart < crec.getStart() 缺少一段
					long usefulLength = crec.getStart() - curStart;
					long reqLength = Math.min(remaining, usefulLength);
					CacheFileRecord rec = new CacheFileRecord(curStart, reqLength, null);
					segments.add(rec);
					last = rec;
					remaining -= reqLength;
					curStart += reqLength;
					if (remaining <= 0) {
						break;
					}
					// 接着读取本record中已缓存的部分
					usefulLength = nextRecEnd - curStart + 1;
					reqLength = Math.min(remaining, usefulLength);
					// Offset 0 is used because the gap just filled ends exactly where this
					// record's file begins.
					rec = new CacheFileRecord(0, reqLength, crec.getFileName());
					segments.add(rec);
					last = rec;
					remaining -= reqLength;
					curStart += reqLength;
					if (remaining <= 0) {
						break;
					}
				}
			}
		}
		// This also covers a path with no records at all, in which case the whole range becomes
		// one gap.
		if (last == null) { // request range after all records
			segments.add(new CacheFileRecord(rangeStart, remaining, null));
		} else {
			// Any bytes still needed past the last matching record become a trailing gap.
			if (remaining > 0) {
				segments.add(new CacheFileRecord(curStart, remaining, null));
			}
		}
		return segments;
	}

	/**
	 * Each write adds its byte count to the shared record, so the record's end follows the data as
	 * it is written and getRecordsInRange sees it.
	 */
	public class CacheWriter extends RandomAccessFile {
		CacheFileRecord record = null;

		public CacheWriter(File file, String mode, CacheFileRecord record) throws FileNotFoundException {
			super(file, mode);
			this.record = record;
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			super.write(buffer);
			record.addLength(buffer.length);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			super.write(buffer, offset, count);
			record.addLength(count);
		}

		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
			record.addLength(1);
		}

		@Override
		public void close() throws IOException {
			super.close();
		}
	}

	public File getRootDir() {
		return rootDir;
	}

	/**
	 * The index is cleared first. The root's contents are deleted, but the root itself is kept.
	 * The result is false if the root cannot be listed or any delete fails.
	 */
	public boolean clearAll() {
		index.clear();
		if (rootDir == null) {
			return true;
		}
		return deleteRecursive(rootDir);
	}

	private boolean deleteRecursive(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File file : files) {
			if (file.isFile()) {
				ok &= file.delete();
			} else {
				// A failure inside a subdirectory shows up only when that directory's own delete
				// fails.
				deleteRecursive(file);
				ok &= file.delete();
			}
		}
		return ok;
	}

	/**
	 * Returns null for an unknown parent, and an empty list for a parent that has no children.
	 * Each child needs a numeric "track" header.
	 */
	public ArrayList<Integer> getTracks(String parentPath) {
		ArrayList<CacheInfo> list = index.getChildren(parentPath);
		if (list == null) {
			return null;
		} else {
			ArrayList<Integer> tracks = new ArrayList<>();
			for (CacheInfo info : list) {
				tracks.add(Integer.parseInt(info.headers.get("track")));
			}
			return tracks;
		}
	}
}
